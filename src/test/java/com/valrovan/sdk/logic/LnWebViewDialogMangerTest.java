/*
 * Opens the SDK web dialog with showLnWebView and checks the WebView left in RxUtil: URL loaded,
 * adapter registered under JS_NAME, JavaScript on and portrait sensor orientation. It then calls
 * the adapter's invoke as the page would, with a method name and a JSON array of arguments. The
 * cases are a marked method with a callback, an unmarked method, a wrong argument count, openUrl
 * and the file chooser.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.jsbridge.logic.CallJsHandler;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LnWebViewDialogMangerTest {

    /**
     * A parameter of this annotated type is filled from a callback name in the argument array;
     * postCallback then calls that function in the page.
     */
    @ValroVanJavascriptCallback
    public static class Answer extends CallJsHandler {
    }

    public static class Adapter extends BaseSdkApiAdapter {
        Adapter(Activity activity) {
            super(activity);
        }

        @ValroVanJavascriptInterface
        public String greet(String name, Answer answer) {
            answer.postCallback(1);
            return "hi " + name;
        }

        public String hidden(String name) {
            return name;
        }
    }

    @Test
    public void pageCallsAMarkedMethodAndGetsItsCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Adapter adapter = new Adapter(activity);
        LnWebViewDialogManger.getInstance().showLnWebView(activity, adapter, new ChooseFileManager(activity), "http://127.0.0.1:1/page?a=1", "1");
        WebView webView = RxUtil.get().getWebView();
        ShadowWebView page = shadowOf(webView);
        assertEquals("http://127.0.0.1:1/page?a=1", page.getLastLoadedUrl());
        assertSame(adapter, page.getJavascriptInterface(LnWebViewDialogManger.JS_NAME));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        // The array fills greet's parameters in order: "ann" becomes name and "onSdkResult"
        // becomes the Answer, so postCallback(1) leads to loading javascript:onSdkResult(1);.
        assertEquals("hi ann", adapter.invoke("greet", "[\"ann\",\"onSdkResult\"]"));
        // The callback reaches the page only after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:onSdkResult(1);", page.getLastLoadedUrl());
        assertNull("unmarked", adapter.invoke("hidden", "[\"x\"]"));
        // One entry for a two-parameter method yields null instead of a call.
        assertNull("wrong count", adapter.invoke("greet", "[\"x\"]"));

        // openUrl is not declared in Adapter; the call starts an activity whose data is the given
        // URL.
        adapter.invoke("openUrl", "[\"https://example.com/rebate\"]");
        assertEquals("https://example.com/rebate", shadowOf(activity).getNextStartedActivity().getDataString());

        // the page's file input opens the picture picker
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // With READ_MEDIA_IMAGES granted, onShowFileChooser returns true and starts an ACTION_PICK
        // activity for result.
        assertTrue(page.getWebChromeClient().onShowFileChooser(webView, value -> { }, null));
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
