/*
 * Opens the system share sheet with a text message and, when possible, one image. share chooses a
 * path by the form of imgPath. An empty value sends text only. An http or https URL is fetched
 * with OkHttp on a new thread into the external cache, and the chooser then opens on the UI
 * thread. Any other value is read as a local file path. launchChooser exposes each attached image
 * through a FileProvider content URI, and every path then logs one trace entry through
 * LNTraceCheckSDK, even when the image was dropped.
 */
package com.valrovan.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 系统分享工具类。
 * <p>
 * 使用系统ACTION_SEND拉起分享面板。
 */
public final class ShareUtil {

    private static final String TAG = "ShareUtil";

    private ShareUtil() {
    }

    /**
     * 打开系统分享面板
     *
     * @param activity 当前Activity
     * @param title    分享文字标题
     * @param imgPath  分享图片路径（本地文件路径或网络URL），可为空
     */
    public static void share(Activity activity, String title, String imgPath) {
        if (imgPath == null || imgPath.isEmpty()) {
            launchChooser(activity, title, null);
            trace(activity, title, null);
            return;
        }

        // 网络图片需要先下载到本地缓存
        if (imgPath.startsWith("http://") || imgPath.startsWith("https://")) {
            // The blocking download runs off the calling thread, so the chooser and the trace both
            // wait for it to finish and are then posted back to the UI thread.
            new Thread(() -> {
                File downloadedFile = downloadToCache(activity, imgPath);
                activity.runOnUiThread(() -> {
                    launchChooser(activity, title, downloadedFile);
                    // The trace records the URL, not the cached file path, and it is logged even
                    // when the download returned null and only text was shared.
                    trace(activity, title, imgPath);
                });
            }).start();
        } else {
            File file = new File(imgPath);
            if (!file.exists()) {
                LogUtil.Info.i(TAG, "Share image file not found: " + imgPath);
                launchChooser(activity, title, null);
            } else {
                launchChooser(activity, title, file);
            }
            trace(activity, title, imgPath);
        }
    }

    private static void launchChooser(Activity activity, String text, File imageFile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        if (imageFile != null && imageFile.exists()) {
            intent.setType("image/*");
            // The authority is the package name plus ".fileprovider", so the app must declare a
            // matching provider. The file must also lie under one of that provider's configured
            // paths, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileprovider",
                    imageFile
            );
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this grant the receiving app cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Intent chooser = Intent.createChooser(intent, "Share to");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(chooser);
    }

    /**
     * 下载网络图片到缓存目录（应用外部缓存，FileProvider共享）
     */
    private static File downloadToCache(Activity activity, String url) {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            // Closing the response releases its body and connection on every path.
            try (response) {
                if (!response.isSuccessful()) {
                    LogUtil.Info.i(TAG, "Download share image failed, http code: " + response.code());
                    return null;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    LogUtil.Info.i(TAG, "Download share image failed, body is null");
                    return null;
                }

                // Each download gets a new name built from the current time in milliseconds, so
                // earlier shares are not overwritten.
                String fileName = "share_" + System.currentTimeMillis() + ".jpg";
                File file = new File(activity.getExternalCacheDir(), fileName);

                try (InputStream input = body.byteStream();
                     FileOutputStream output = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                }
                return file;
            }
        } catch (Exception e) {
            // Any failure, including network, file creation or write errors, is logged and
            // returned as null rather than thrown, which makes share fall back to text only.
            LogUtil.Info.i(TAG, "Download share image error: " + e.getMessage());
            return null;
        }
    }

    private static void trace(Activity activity, String title, String imgPath) {
        String param = imgPath != null
                ? "System share succeeded, title: " + title + ", image: " + imgPath
                : "System share succeeded, title: " + title;
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "openSystemShareView", param);
    }
}
