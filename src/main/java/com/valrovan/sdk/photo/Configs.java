package com.valrovan.sdk.photo;

import android.content.Context;

/** The FileProvider authority, as the manifest declares it. */
public class Configs {

    public static String getFileProvider(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
