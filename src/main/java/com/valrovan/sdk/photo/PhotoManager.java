/*
 * Lets a host Activity get a picked image, a camera capture or a file chosen through a content
 * chooser, copy its bytes into app-specific storage, and receive the local path and name through a
 * one-shot callback. getPhotoUris either opens the picker or asks for a permission, and the flow
 * then continues in onRequestPermissionsResult and onActivityResult, which the host must forward
 * here. saveImg does the copy on a shared background thread and posts the result back to the main
 * thread. mPhotoCallback is the shared state: it is set when a request starts and cleared once a
 * result, or a null result for failure, is delivered. The host calls onDestroy to drop its
 * references.
 */
package com.valrovan.sdk.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds one pending request at a time; a second getPhotoUris call replaces the callback, so the
 * result of an earlier copy still in flight is dropped by the identity check in saveImg.
 */
public class PhotoManager {
    private static final String TAG = "PhotoManager";
    /**
     * Set just before the camera is launched and read back for REQUEST_CODE_TAKE_PHOTO, because
     * the camera writes into this uri and the result intent is not consulted.
     */
    private Uri captureImageUri;    //记录图片路径
    private PhotoCallback mPhotoCallback;
    private Activity mActivity;
    /**
     * Activity-result codes and permission-request codes use separate values, so one instance can
     * tell each callback apart when the host forwards both kinds.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;
    private static final int REQUEST_CODE_PICK_FILE = 3;
    private static final int REQUEST_PERMISSIONS_ALBUM = 1052945;
    private static final int REQUEST_PERMISSIONS_CAMERA = 1057314;
    private static final int REQUEST_PERMISSIONS_FILE = 1061683;

    /**
     * Kept after launch because ImageUtil.getPickImageUri is given this intent along with the
     * result data.
     */
    private Intent pickImageIntent;
    /**
     * Callbacks are always delivered through this handler, so PhotoCallback.result runs on the
     * main thread even after a background copy.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so one pool is shared by every PhotoManager instance. One copy runs at a time, in
     * request order, since every copy goes through the same temp and target files.
     */
    private static final ExecutorService sIOExecutor = Executors.newSingleThreadExecutor();

    public PhotoManager(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * result(null, null) signals cancellation or failure; otherwise path is the absolute path of
     * the local copy and fileName its name.
     */
    public interface PhotoCallback {
        void result(String path, String fileName);
    }

    /**
     * The permission checked depends on the API level: READ_MEDIA_IMAGES from 33,
     * READ_EXTERNAL_STORAGE from 26 to 32, and none below 26. When the permission is missing, the
     * pick resumes in onRequestPermissionsResult. The callback is stored first so that path can
     * find it.
     */
    public void getPhotoUris(PhotoCallback callback) {
        mPhotoCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_MEDIA_IMAGES)) {
                try {
                    pickImageIntent = ImageUtil.choosePicture();
                    mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, e.getLocalizedMessage());
                    // A failure to launch the picker reports nulls to the caller instead of
                    // leaving the request hanging.
                    restoreUploadMsg();
                }
            } else {
                PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_ALBUM, Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                try {
                    pickImageIntent = ImageUtil.choosePicture();
                    mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, e.getLocalizedMessage());
                    restoreUploadMsg();
                }
            } else {
                PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_ALBUM, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            try {
                pickImageIntent = ImageUtil.choosePicture();
                mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, e.getLocalizedMessage());
                restoreUploadMsg();
            }
        }
    }

    /**
     * Reports failure at most once: the callback is cleared after the call, so later failure paths
     * find it null and do nothing.
     */
    private void restoreUploadMsg() {
        if (mPhotoCallback != null) {
            mPhotoCallback.result(null, null);
            mPhotoCallback = null;
        }
    }

    /**
     * Each branch acts only while a callback is still pending; with none it just logs. Any
     * Throwable is caught and printed, and the callback is not told in that case.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            Log.i(TAG, "onRequestPermissionsResult: " + requestCode);
            if (requestCode == REQUEST_PERMISSIONS_ALBUM) {
                Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_ALBUM");
                if (mPhotoCallback != null) {
                    try {
                        pickImageIntent = ImageUtil.choosePicture();
                        mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, e.getLocalizedMessage());
                        Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                } else {
                    Log.i(TAG, "requestPermissions null");
                }
            } else if (requestCode == REQUEST_PERMISSIONS_CAMERA) {
                Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_CAMERA");
                if (mPhotoCallback != null) {
                    try {
                        // The cache directory is created on demand; if mkdirs fails, the caller
                        // gets a null result rather than a camera launch.
                        final String path = FileUtil.getImageCachePath(mActivity);
                        File directory = new File(path);
                        boolean isSuccess = true;
                        if (!directory.exists()) {
                            isSuccess = directory.mkdirs();
                        }
                        if (isSuccess) {
                            // 创建File对象，用于存储拍照后的图片
                            File captureImageFile = new File(path, System.currentTimeMillis() + ".jpg");
                            Log.i(TAG, "captureImageFile path: " + captureImageFile.getAbsolutePath());
                            // A FileProvider content uri lets the external camera app write into
                            // this app's file; the authority comes from Configs.
                            captureImageUri = FileProvider.getUriForFile(mActivity, Configs.getFileProvider(mActivity), captureImageFile);
                            //执行拍照
                            ImageUtil.takePicture(mActivity, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
                        } else {
                            restoreUploadMsg();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, e.getLocalizedMessage());
                        restoreUploadMsg();
                    }
                } else {
                    Log.i(TAG, "requestPermissions null");
                }
            } else if (requestCode == REQUEST_PERMISSIONS_FILE) {
                Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_FILE");
                if (mPhotoCallback != null) {
                    // CATEGORY_OPENABLE limits the chooser to content that can be opened as a
                    // stream, which copyUriToFile needs.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
                } else {
                    Log.i(TAG, "requestPermissions null");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        try {
            // Any result other than RESULT_OK, for any request code, ends the request with nulls.
            if (resultCode != Activity.RESULT_OK) {
                restoreUploadMsg();
                return;
            }
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                Uri uri = ImageUtil.getPickImageUri(data, pickImageIntent);

                if (uri != null) {
                    Log.i(TAG, "mPhotoCallback.result.REQUEST_CODE_PICK_IMAGE");
                    saveImg(uri);
                } else {
                    Toast.makeText(mActivity, "Failed to get image.", Toast.LENGTH_SHORT).show();
                    restoreUploadMsg();
                }
            } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                Log.i(TAG, "mPhotoCallback.result.REQUEST_CODE_TAKE_PHOTO");
                // The camera branch reuses the uri stored before launch; data is not read here.
                saveImg(captureImageUri);
            } else if (requestCode == REQUEST_CODE_PICK_FILE) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Log.i(TAG, "Uri path: " + uri.getPath());
                        Log.i(TAG, "mPhotoCallback.result.REQUEST_CODE_PICK_FILE");
                        saveImg(uri);
                    } else {
                        restoreUploadMsg();
                    }
                } else {
                    restoreUploadMsg();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Activity and callback are copied into locals so the background task keeps working with them
     * even if onDestroy or a new request clears the fields. If either is already null, nothing is
     * delivered.
     */
    private void saveImg(Uri uri) {
        Activity activity = mActivity;
        PhotoCallback callback = mPhotoCallback;
        if (activity == null || callback == null) return;

        // The base name is fixed, so each copy overwrites the previous one with the same
        // extension; for example a MIME type of image/png gives photo_util.png.
        String fileName = "photo_util" + resolveExtension(activity, uri);

        sIOExecutor.execute(() -> {
            // path is null when the copy fails, and the callback then receives (null, fileName).
            String path = copyUriToFile(activity, uri, fileName);

            // For a finishing or destroyed activity the result is discarded and mPhotoCallback is
            // left unchanged.
            if (activity.isFinishing() || activity.isDestroyed()) {
                Log.w(TAG, "Activity dead, discard callback");
                return;
            }

            // Deliver only if the callback has not been replaced or cleared meanwhile
            mMainHandler.post(() -> {
                // Reference comparison: if onDestroy or another getPhotoUris call changed the
                // field meanwhile, this stale result is not delivered.
                if (mPhotoCallback == callback) {
                    callback.result(path, fileName);
                    mPhotoCallback = null;
                }
            });
        });
    }

    /**
     * Writes to the app's external files directory, falling back to internal cache when that
     * returns null. Bytes go to a .tmp file first and are then renamed, so the target name only
     * ever holds a finished copy.
     */
    private String copyUriToFile(Activity activity, Uri uri, String fileName) {
        File externalDir = activity.getExternalFilesDir(null);
        if (externalDir == null) {
            externalDir = activity.getCacheDir();
        }

        File tempFile = new File(externalDir, fileName + ".tmp");
        File targetFile = new File(externalDir, fileName);

        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(tempFile)) {
            // A null stream from the resolver yields a null path.
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
            // The old target is removed first because File.renameTo onto an existing file is
            // platform dependent and may fail.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            boolean success = tempFile.renameTo(targetFile);

            if (success) {
                return targetFile.getAbsolutePath();
            } else {
                Log.e(TAG, "Rename failed");
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Copy failed", e);
            // On a read or write error the partial temp file is removed and null is returned.
            tempFile.delete();
            return null;
        }
    }

    /**
     * Uses a substring match on the MIME type, so image/webp gives .webp; a null type, image/jpeg
     * or any other type falls back to .jpg.
     */
    private String resolveExtension(Activity activity, Uri uri) {
        String type = activity.getContentResolver().getType(uri);
        if (type != null) {
            if (type.contains("png")) return ".png";
            if (type.contains("webp")) return ".webp";
        }
        return ".jpg";
    }

    /**
     * A copy already running keeps its own activity and callback references, but its posted result
     * is dropped because mPhotoCallback no longer matches.
     */
    public void onDestroy() {
        mActivity = null;
        mPhotoCallback = null;
    }
}
