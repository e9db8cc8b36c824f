package com.valrovan.sdk.util;

import android.text.TextUtils;

/** Text checks the SDK uses. */
public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
