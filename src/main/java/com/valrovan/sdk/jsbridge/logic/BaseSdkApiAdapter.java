package com.valrovan.sdk.jsbridge.logic;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.sdk.util.AndroidUtil;

import org.json.JSONArray;

import java.lang.reflect.Method;

/**
 * The object the SDK web view gives the page (as window.ValroVanBridge). The page calls
 * invoke(method, args): args is a JSON array, one entry per parameter of the adapter's method marked
 * @ValroVanJavascriptInterface; for a parameter whose type is marked @ValroVanJavascriptCallback the
 * entry names the page's callback function.
 */
public class BaseSdkApiAdapter {
    private static final String TAG = "BaseSdkApiAdapter";
    protected Activity mActivity;

    public BaseSdkApiAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Runs the marked method of that name with as many parameters as args has entries. Returns its
     * result as text, or null for a void method, an unknown method or a failure.
     */
    @JavascriptInterface
    public String invoke(String method, String args) {
        try {
            JSONArray array = new JSONArray(args == null || args.isEmpty() ? "[]" : args);
            for (Method m : getClass().getMethods()) {
                Class<?>[] types = m.getParameterTypes();
                if (!m.getName().equals(method) || types.length != array.length()
                        || !m.isAnnotationPresent(ValroVanJavascriptInterface.class)) {
                    continue;
                }
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    if (types[i].isAnnotationPresent(ValroVanJavascriptCallback.class)) {
                        CallJsHandler handler = (CallJsHandler) types[i].getDeclaredConstructor().newInstance();
                        handler.mCallbackName = array.getString(i);
                        values[i] = handler;
                    } else {
                        values[i] = array.isNull(i) ? null : array.getString(i);
                    }
                }
                Object result = m.invoke(this, values);
                return result == null ? null : String.valueOf(result);
            }
            Log.w(TAG, "no bridge method " + method + " for " + array.length() + " arguments");
        } catch (Exception e) {
            Log.e(TAG, "invoke " + method + " failed", e);
        }
        return null;
    }

    /** Opens the address in the system browser. */
    @ValroVanJavascriptInterface
    public void openUrl(String url) {
        AndroidUtil.openExternalBrowser(mActivity, url);
    }
}
