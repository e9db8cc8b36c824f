package com.valrovan.sdk.photo;

import android.content.Context;

import java.io.File;

/** Where camera pictures are written: under the cache the FileProvider paths expose. */
public class FileUtil {

    public static String getImageCachePath(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(base, "images").getAbsolutePath();
    }
}
