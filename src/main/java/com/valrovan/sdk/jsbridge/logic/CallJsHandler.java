package com.valrovan.sdk.jsbridge.logic;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.valrovan.sdk.jsbridge.reactive.RxUtil;

/**
 * Answers one call from the page: postCallback runs the page's callback function with the result.
 * Subclasses marked @ValroVanJavascriptCallback are built by BaseSdkApiAdapter.invoke.
 */
public class CallJsHandler {
    /** The page's callback function, from the call's arguments. */
    String mCallbackName;

    public void postCallback(final int result) {
        if (mCallbackName == null) {
            return;
        }
        final String url = "javascript:" + mCallbackName + "(" + result + ");";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebView webView = RxUtil.get().getWebView();
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        });
    }
}
