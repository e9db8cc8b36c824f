package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * Reports SDK method calls (a name and its params as JSON text) to the server. The official
 * ReflexUtil reaches it by reflection: keep getInstance(Context) and reportMethod(Activity, String,
 * String) public with these exact parameter types.
 */
public class AssistSdkManager {
    private static AssistSdkManager sInstance;

    private AssistSdkManager() {
    }

    public static synchronized AssistSdkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AssistSdkManager();
        }
        return sInstance;
    }

    /** Reports a call made from a screen. */
    public void reportMethod(Activity activity, String method, String params) {
        report(activity, method, params);
    }

    /** Reports a call made with no screen at hand (application context). */
    public void applicationReportMethod(Context context, String method, String params) {
        report(context.getApplicationContext(), method, params);
    }

    private void report(Context context, String method, String params) {
        OkHttpAsyncTask.report(context, NetMsgHandler.createReportMethodRequest(method, params));
    }
}
