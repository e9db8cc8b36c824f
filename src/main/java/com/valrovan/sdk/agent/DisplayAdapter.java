/*
 * Detects a screen notch by asking four vendor-specific sources in turn and stopping at the first
 * one that reports a notch. Each check falls back to false on devices where the vendor class,
 * method or feature is absent. The combined answer is therefore false unless some vendor check
 * positively confirms a notch.
 */
package com.valrovan.sdk.agent;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayAdapter {
    /**
     * The order is Huawei, vivo, Oppo, then Xiaomi, and once one check returns true the later ones
     * are skipped.
     */
    public static boolean hasNotch(Context context) {
        boolean hasNotch = hasNotchInHuawei(context);
        if (!hasNotch) {
            hasNotch = hasNotchInVivo(context);
        }
        if (!hasNotch) {
            hasNotch = hasNotchInOppo(context);
        }
        if (!hasNotch) {
            hasNotch = hasNotchInXiaoMi();
        }
        return hasNotch;
    }

    /**
     * 判断 oppo 是否有刘海屏
     */
    private static boolean hasNotchInOppo(Context context) {
        // A plain package-manager feature query with no reflection, returning false when the
        // feature is not declared.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断 vivo 是否有刘海屏
     */
    private static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> figureCls = cl.loadClass("android.util.FtFeature");
            Method methodNotch = figureCls.getMethod("isFeatureSupport", int.class);
            // isFeatureSupport is invoked with the class object as receiver. Any exception here,
            // including a failed cast of the result, is caught and gives false, and the return in
            // finally ends the method with ret whatever happened in the try.
            ret = (boolean) methodNotch.invoke(figureCls, 0x20);
        } catch (Exception e) {
            ret = false;
        } finally {
            return ret;
        }
    }

    /**
     * 判断 huawei 是否有刘海屏
     */
    private static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The class object is passed as the receiver. The catch and the finally return mean
            // any failure to load, find or call the method yields false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            ret = false;
        } finally {
            return ret;
        }
    }

    /**
     * 判断 xiaomi 是否有刘海屏
     */
    private static boolean hasNotchInXiaoMi() {
        int result = 0;
        try {
            // 此处获取系统类型
            final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            // SystemProperties.getInt(String key, int def) 为静态方法
            final Method get = systemProperties.getMethod("getInt", String.class, int.class);
            // SystemProperties is reached through reflection and read with a default of 0, so a
            // device without the property counts as having no notch. Only the four reflection
            // exceptions listed below are caught.
            result = (int) get.invoke(null, "ro.miui.notch", 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }

        return result == 1;//result = 1，代表刘海屏，result = 0代表正常屏
    }
}
