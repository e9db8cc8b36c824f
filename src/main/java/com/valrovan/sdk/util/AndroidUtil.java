package com.valrovan.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

import app.device.info.DeviceIdProvider;
import app.device.info.ScreenInfo;

/** Device, app and screen facts the SDK reports or lays out with. */
public class AndroidUtil {

    public static String getApkName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getDeviceProduct(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** "wifi", "mobile", or "none" without a connection. */
    public static String getNetWorkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "none";
        }
    }

    public static String getUniqueID(Context context) {
        return new DeviceIdProvider(context.getApplicationContext()).getDeviceId();
    }

    public static long getSecondTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /** The installed APK's path, or null when it can't be had. */
    public static String getSourceDir(Context context) {
        try {
            return context.getApplicationInfo().sourceDir;
        } catch (Exception e) {
            return null;
        }
    }

    public static int getStatusBarHeight(Context context) {
        return new ScreenInfo(context).getStatusBarHeight();
    }

    /** The whole display's width in px. */
    public static int getScreenPixWidth(Context context) {
        return new ScreenInfo(context).getRealScreenSize().x;
    }

    /** The whole display's height in px, status bar included. */
    public static int getScreenPixHeight(Context context) {
        return new ScreenInfo(context).getRealScreenSize().y;
    }

    /** The device language, as an HTTP Accept-Language code ("vi", "in", "en" ...). */
    public static String getHttpAcceptLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void openExternalBrowser(Context context, String url) {
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
