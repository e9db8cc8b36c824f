/*
 * Thin wrappers over android.util.Log with a tag the caller gives, printing at every level with no
 * debug switch. Info passes String.valueOf(msg), so a null message prints as "null"; Data prepends
 * "[data] ", and the string concatenation likewise turns null into "null".
 */
package com.valrovan.sdk.util;

import android.util.Log;

/**
 * The SDK log: {@code Info} for the flow, {@code Data} for stored data.
 */
public class LogUtil {

    public static class Info {
        public static void i(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public static void w(String tag, String msg) {
            Log.w(tag, String.valueOf(msg));
        }

        public static void e(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static class Data {
        public static void i(String tag, String msg) {
            Log.i(tag, "[data] " + msg);
        }

        public static void w(String tag, String msg) {
            Log.w(tag, "[data] " + msg);
        }

        public static void e(String tag, String msg) {
            Log.e(tag, "[data] " + msg);
        }
    }
}
