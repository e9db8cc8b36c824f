package com.valrovan.sdk.tracecheck.utils;

import android.util.Log;

/**
 * The SDK's one LogUtils: d and i print only in debug mode, w and e always.
 */
public class LogUtils {

    private static final String TAG = "ValroVanSDK";

    /**
     * 是否输出调试日志
     */
    public static boolean isDebug = false;

    public static void init(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
