package com.valrovan.sdk.jsbridge.filechoose;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.valrovan.sdk.photo.PhotoManager;

import java.io.File;

/**
 * Answers the page's file input with a picture the player picks (through PhotoManager). The game's
 * Activity forwards onActivityResult and onRequestPermissionsResult here.
 */
public class ChooseFileManager {
    private final PhotoManager mPhotoManager;

    public ChooseFileManager(Activity activity) {
        mPhotoManager = new PhotoManager(activity);
    }

    /** Picks a picture; the page gets the copied file, or null when the player cancels. */
    public boolean onShowFileChooser(final ValueCallback<Uri[]> filePathCallback) {
        mPhotoManager.getPhotoUris(new PhotoManager.PhotoCallback() {
            @Override
            public void result(String path, String fileName) {
                filePathCallback.onReceiveValue(path == null ? null : new Uri[]{Uri.fromFile(new File(path))});
            }
        });
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPhotoManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPhotoManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onDestroy() {
        mPhotoManager.onDestroy();
    }
}
