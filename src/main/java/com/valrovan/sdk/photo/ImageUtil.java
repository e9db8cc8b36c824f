package com.valrovan.sdk.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/** The picker and camera intents and reading their results. */
public class ImageUtil {

    /** Picks one picture from the gallery. */
    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /** The camera writes its picture to uri (a FileProvider URI the camera app may write). */
    public static void takePicture(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The picked picture: the result's data URI, else the output URI the launched intent named.
     */
    public static Uri getPickImageUri(Intent data, Intent pickIntent) {
        if (data != null && data.getData() != null) {
            return data.getData();
        }
        return pickIntent == null ? null : (Uri) pickIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
