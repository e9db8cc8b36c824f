/*
 * Gives the app one shared loader that serves pictures by URL: each request runs on a pool of two
 * threads and looks in ImageCacheManager first, and on a miss it downloads with OkHttp, saves the
 * bytes to the cache and reads them back. Results and errors go to the main thread through
 * mMainHandler. mTasks keeps the futures of submitted work so cancelAllTasks can interrupt it, and
 * release also shuts the pool and clears the singleton.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;

import com.valrovan.sdk.logic.ImageCacheManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads pictures by URL through ImageCacheManager: a cache miss is downloaded on a worker thread and
 * cached. Callbacks arrive on the main thread; a GIF comes as a Movie.
 */
public class NetworkImageLoader {
    private static final String TAG = "NetworkImageLoader";
    /**
     * Guarded by the class lock, because getInstance is static synchronized and release
     * synchronizes on the same class object.
     */
    private static NetworkImageLoader sInstance;

    private final Context mContext;
    private final OkHttpClient mClient = new OkHttpClient();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Future<?>> mTasks = new ArrayList<>();

    public interface ImageLoadCallback {
        void onStart();

        void onSuccess(Bitmap bitmap, Movie movie, boolean isGif);

        void onError(String error);
    }

    private NetworkImageLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized NetworkImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkImageLoader(context);
        }
        return sInstance;
    }

    /** onStart at once, then onSuccess with the cached or downloaded picture, or onError. */
    public void loadImage(final String url, final ImageLoadCallback callback) {
        // onStart runs on the caller's thread, before the work is queued.
        callback.onStart();
        submit(new Runnable() {
            @Override
            public void run() {
                final ImageCacheManager.CacheItem item;
                try {
                    item = fetch(url);
                } catch (Exception e) {
                    postError(callback, url + ": " + e.getMessage());
                    return;
                }
                // cancelAllTasks interrupts running tasks through cancel(true); a task that
                // finished fetching after that returns here without posting a result.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                // The Movie is decoded on the worker thread from the raw GIF bytes; for other
                // pictures only the Bitmap is passed on.
                final Movie movie = item.isGif ? ImageCacheManager.getInstance(mContext).createGifMovie(item.gifData) : null;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(item.bitmap, movie, item.isGif);
                    }
                });
            }
        });
    }

    /** Downloads into the cache, without a callback. */
    public void preloadImage(final String url) {
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url);
                } catch (Exception e) {
                    LogUtil.Info.w(TAG, "preload " + url + " failed: " + e.getMessage());
                }
            }
        });
    }

    /** Stops the loads in progress; their callbacks are not called. */
    public synchronized void cancelAllTasks() {
        for (Future<?> task : mTasks) {
            task.cancel(true);
        }
        mTasks.clear();
        // Drops results and errors already posted but not yet run on the main thread; null removes
        // every callback of this handler.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /** Stops everything; the next getInstance makes a new loader. */
    public void release() {
        cancelAllTasks();
        // After shutdownNow the pool takes no new tasks, so a released instance cannot load again.
        mExecutor.shutdownNow();
        synchronized (NetworkImageLoader.class) {
            // The singleton is cleared only if it is still this object, so releasing an older
            // loader never discards a newer one.
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    private synchronized void submit(Runnable task) {
        // Finished futures are pruned on each submit, so the list holds only tasks still queued or
        // running plus the new one.
        for (Iterator<Future<?>> it = mTasks.iterator(); it.hasNext(); ) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        mTasks.add(mExecutor.submit(task));
    }

    /** The cached item, downloading and caching it first on a miss. */
    private ImageCacheManager.CacheItem fetch(String url) throws Exception {
        ImageCacheManager cache = ImageCacheManager.getInstance(mContext);
        ImageCacheManager.CacheItem item = cache.getFromCache(url);
        if (item != null) {
            return item;
        }
        try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status fails the load; a 404, for example, reaches onError as the URL
                // followed by ": HTTP 404".
                throw new Exception("HTTP " + response.code());
            }
            // The bytes go to the cache as they are, and reading them back below decides whether
            // they make a usable picture.
            cache.saveToCache(url, response.body().bytes());
        }
        item = cache.getFromCache(url);
        if (item == null) {
            throw new Exception("not a picture");
        }
        return item;
    }

    private void postError(final ImageLoadCallback callback, final String error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
