/*
 * Shows a web page in a full-screen dialog over the game's Activity. showLnWebView builds a fresh
 * WebView on each call, exposes the adapter to the page, routes file inputs to the
 * ChooseFileManager and registers the view with RxUtil so that CallJsHandler answers reach it. The
 * Activity's orientation is switched for the page; when the dialog is dismissed, that orientation
 * is put back and the view is destroyed.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;

/**
 * The SDK web view: a full-screen dialog with the page, the JS bridge (window.ValroVanBridge) and a
 * close button. The page's file input is answered by the ChooseFileManager.
 */
public class LnWebViewDialogManger {
    /** The name the page calls the adapter by. */
    public static final String JS_NAME = "ValroVanBridge";
    private static LnWebViewDialogManger sInstance;

    public static LnWebViewDialogManger getInstance() {
        if (sInstance == null) {
            sInstance = new LnWebViewDialogManger();
        }
        return sInstance;
    }

    /**
     * isVerticalOpen "1" shows the page in portrait, anything else in landscape; the Activity's
     * orientation comes back when the page closes.
     */
    public void showLnWebView(final Activity activity, BaseSdkApiAdapter adapter, final ChooseFileManager chooseFileManager,
                              String url, String isVerticalOpen) {
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (adapter != null) {
            // The interface is added before loadUrl so the first page load already sees
            // window.ValroVanBridge; with no adapter the page gets no bridge.
            webView.addJavascriptInterface(adapter, JS_NAME);
        }
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // Returning false when there is no ChooseFileManager tells the WebView the
                // callback will not be used, so the file input gets the default handling.
                return chooseFileManager != null && chooseFileManager.onShowFileChooser(filePathCallback);
            }
        });
        // Set before loading so answers posted by CallJsHandler go to this view; opening a second
        // page replaces it.
        RxUtil.get().setWebView(webView);

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextSize(22);
        close.setTextColor(Color.WHITE);
        // A semi-transparent black behind the close mark keeps it visible over any page.
        close.setBackgroundColor(0x80000000);
        close.setPadding(24, 8, 24, 8);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);

        // Saved before the switch so onDismiss can restore it: a page opened with "1" turns a
        // landscape game to sensor portrait, and closing it gives the game its own setting back.
        final int orientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation("1".equals(isVerticalOpen)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                activity.setRequestedOrientation(orientation);
                // RxUtil keeps the destroyed view until the next page: a late answer is dropped there.
                webView.destroy();
            }
        });
        webView.loadUrl(url);
        // The dialog closes from the close button or the dialog's back handling, and both paths
        // run onDismiss.
        dialog.show();
    }
}
