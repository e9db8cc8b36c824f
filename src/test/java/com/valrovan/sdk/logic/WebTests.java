package com.valrovan.sdk.logic;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.stubserver.PopupRoutes;
import com.valrovan.stubserver.SdkServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** What the web, pop-up and rebate tests share: the server, a served picture, waiting, finding views. */
public class WebTests {

    /** Signs in app "web9" on the stand-in and serves a small PNG; returns its URL. */
    public static String serverWithPicture() throws Exception {
        FusionSdkContext.fusionAppId = "web9";
        FusionSdkContext.fusionAppKey = "web9-secret";
        FusionSdkContext.initResult.access_token = "token-web9";
        SdkServer.shared().addApp("web9", "web9-secret");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        PopupRoutes.putImage("p.png", png.toByteArray());
        return NetMsgHandler.getBaseUrl() + "/sdk/img/p.png";
    }

    /** The status the stand-in answers a GET of that page with. */
    public static int served(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** The first view of that type (and text, when given) under root. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
