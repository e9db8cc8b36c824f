// Stand-in for uCrop UCrop: crops the centre of the source at the aspect ratio, scales it down and writes a JPEG.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    /** The real library's default JPEG quality. */
    private static final int COMPRESS_QUALITY = 90;

    private final Uri source;
    private final Uri destination;
    private float aspectX;
    private float aspectY;
    private int maxWidth;
    private int maxHeight;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    /**
     * The options are ignored in this stub, unlike uCrop, which copies their bundle into the crop
     * request so the crop screen uses them.
     */
    public UCrop withOptions(Options options) {
        return this;
    }

    /**
     * Crops at once, then starts UCropActivity for result (REQUEST_CROP): it answers RESULT_OK with
     * EXTRA_OUTPUT_URI, or RESULT_ERROR when the source could not be cropped.
     */
    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        try {
            crop(activity);
            intent.putExtra(EXTRA_OUTPUT_URI, destination);
        } catch (IOException | RuntimeException e) {
            Log.e("UCrop", "crop failed: " + e);
        }
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    private void crop(Context context) throws IOException {
        Bitmap bitmap;
        try (InputStream in = open(context, source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            float ratio = aspectX / aspectY;
            if (width > height * ratio) {
                width = Math.max(1, Math.round(height * ratio));
            } else {
                height = Math.max(1, Math.round(width / ratio));
            }
        }
        // This always keeps the centred region, whereas uCrop lets the user move and resize the
        // crop area before saving.
        Bitmap result = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
            float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }
        try (OutputStream out = "file".equals(destination.getScheme())
                ? new FileOutputStream(destination.getPath())
                : context.getContentResolver().openOutputStream(destination)) {
            result.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
        }
    }

    /** A file Uri or bare path is read directly, anything else through the ContentResolver. */
    private static InputStream open(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    public static class Options {
        /**
         * This does nothing in this stub, unlike uCrop, which stores the flag in the options
         * bundle.
         */
        public void setHideBottomControls(boolean hide) {
        }
    }
}
