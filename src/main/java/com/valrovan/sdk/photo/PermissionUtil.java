package com.valrovan.sdk.photo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/** Runtime permissions: granted below API 23, else asked of the Activity. */
public class PermissionUtil {

    public static boolean isPermissionValid(Activity activity, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The answer comes to the Activity's onRequestPermissionsResult with requestCode. */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
