// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): records what it is given and answers its listeners.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** What the SDK was given, for tests to read; logged events keep their names and values in step. */
    public static String devKey;
    public static String customerUserId;
    public static boolean debugLog;
    public static int starts;
    public static final List<String> eventNames = new ArrayList<>();
    public static final List<Map<String, Object>> eventValues = new ArrayList<>();
    private static AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() { return INSTANCE; }

    /** For tests: delivers conversion data to the listener init kept, on the main looper. */
    public static void testConversionSuccess(Map<String, Object> data) {
        final AppsFlyerConversionListener listener = conversionListener;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(data));
    }

    /** For tests: delivers a conversion failure to the listener init kept, on the main looper. */
    public static void testConversionFail(String error) {
        final AppsFlyerConversionListener listener = conversionListener;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataFail(error));
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void setCustomerUserId(String id) { customerUserId = id; }

    public void setDebugLog(boolean flag) { debugLog = flag; }

    /** Answers the listener with success on the main looper. */
    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        devKey = key;
        starts++;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        eventNames.add(eventName);
        AppsFlyerLib.eventValues.add(eventValues);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }
    }

    /** Made once per install, in the real SDK's "millis-random" form, and kept in preferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + (new Random().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }
}
