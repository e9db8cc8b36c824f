package com.valrovan.sdk.jsbridge.reactive;

import android.webkit.WebView;

/** Holds the SDK web view on screen, so answers to the page can reach it. */
public class RxUtil {
    private static final RxUtil sInstance = new RxUtil();
    private WebView mWebView;

    public static RxUtil get() {
        return sInstance;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }
}
