/*
 * Forwards a method name and parameter string to reportMethod on the class named by ASSIST_CLASS,
 * found by reflection at call time so that class need not be present. One shared instance keeps
 * the Activity given on first creation; any reflection failure is printed and ignored.
 */
package com.valrovan.official.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class ReflexUtil {
    private static final String TAG = "AssistSdkManager";
    private static final String ASSIST_CLASS = "com.valrovan.sdk.logic.AssistSdkManager";
    private static ReflexUtil sInstance;
    private Activity activity;

    public ReflexUtil(Context context) {
        // The cast requires an Activity; any other Context throws ClassCastException here.
        activity = (Activity) context;
    }

    /**
     * Only the first call's context is kept; later contexts are ignored.
     */
    public static ReflexUtil getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new ReflexUtil(context);
        }
        return sInstance;
    }

    public void reportMethod(String methodName,String parms) {
        try {
            Class clz = Class.forName(ASSIST_CLASS);
            Log.e(TAG, "reportMethod-" + clz.getSimpleName());
            Method getInstanceMethod = clz.getMethod("getInstance",Context.class);
            Object instance = getInstanceMethod.invoke(clz, activity);

            Method report = clz.getMethod("reportMethod",new Class[]{Activity.class, String.class, String.class});
            report.setAccessible(true);
            if (report != null) {
                report.invoke(instance, activity, methodName,parms);
                Log.e(TAG, "reportMethod-" + report.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
