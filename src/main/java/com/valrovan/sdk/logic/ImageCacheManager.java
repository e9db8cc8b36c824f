/*
 * Caches downloaded images by URL in two tiers: an in-memory LRU of decoded bitmaps or raw GIF
 * bytes, and a directory of raw files under the app cache directory. Keys are the MD5 hex of the
 * URL and serve as both memory keys and file names. Reads check memory first, then disk, promoting
 * disk hits into memory, and writes go to both. Disk access is serialized on one lock, and file
 * modification times stand in for access times. The directory is trimmed by age when the instance
 * is built and by size after each write.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.util.LruCache;

import com.valrovan.sdk.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Description: 图片缓存管理类 - 支持GIF动画
 */
public class ImageCacheManager {
    private static final String TAG = "ImageCacheManager";

    // 内存缓存大小 (字节)
    private static final int DEFAULT_MEMORY_CACHE_SIZE = 8 * 1024 * 1024; // 8MB

    // 磁盘缓存大小 (字节)
    private static final int DEFAULT_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

    private static final String CACHE_DIR_NAME = "valrovan_image_cache";

    /**
     * Sized through CacheItem.getSize, so its 8 MB limit bounds bitmap pixel bytes plus GIF file
     * bytes, not the number of items.
     */
    private LruCache<String, CacheItem> memoryCache;
    private File diskCacheDir;
    private long maxDiskCacheSize;
    /**
     * Guards reads, writes, trims and deletes in diskCacheDir; checkDiskCacheSize relies on its
     * caller already holding it.
     */
    private final Object diskCacheLock = new Object();

    // 单例实例
    private static volatile ImageCacheManager instance;

    /**
     * 获取单例实例
     */
    public static ImageCacheManager getInstance(Context context) {
        // Double-checked locking; the volatile field keeps other threads from seeing a partly
        // built instance. Only the first context passed in decides the cache directory.
        if (instance == null) {
            synchronized (ImageCacheManager.class) {
                if (instance == null) {
                    instance = new ImageCacheManager(context);
                }
            }
        }
        return instance;
    }

    private ImageCacheManager(Context context) {
        initMemoryCache();
        initDiskCache(context);
    }

    /**
     * 初始化内存缓存
     */
    private void initMemoryCache() {
        // sizeOf must report bytes to match the byte-based maximum; an item reporting 0 never
        // counts toward eviction.
        memoryCache = new LruCache<String, CacheItem>(DEFAULT_MEMORY_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, CacheItem item) {
                return item.getSize();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CacheItem oldValue, CacheItem newValue) {
                if (oldValue != null) {
                    LogUtil.Info.i(TAG, "缓存项被移除: " + key);
                }
            }
        };
    }

    /**
     * 初始化磁盘缓存
     */
    private void initDiskCache(Context context) {
        diskCacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
        maxDiskCacheSize = DEFAULT_DISK_CACHE_SIZE;

        // 清理过期缓存
        cleanOldCache();
    }

    /**
     * 从缓存中获取图片
     */
    public CacheItem getFromCache(String url) {
        // Returns null when neither tier has the URL or when the disk file no longer decodes.
        String key = generateKey(url);

        // 先从内存缓存获取
        CacheItem item = memoryCache.get(key);
        if (item != null) {
            LogUtil.Info.i(TAG, "从内存缓存获取图片: " + url);
            return item;
        }

        // 从磁盘缓存获取
        item = getFromDiskCache(key);
        if (item != null) {
            LogUtil.Info.i(TAG, "从磁盘缓存获取图片: " + url);
            // After promotion, the next lookup for this URL skips file I/O and decoding.
            memoryCache.put(key, item); // 放入内存缓存
            return item;
        }

        return null;
    }

    /**
     * 保存图片到缓存
     */
    public void saveToCache(String url, byte[] data) {
        String key = generateKey(url);
        try {
            // 判断是否为GIF并创建相应的缓存项
            boolean isGif = isGifData(data);
            CacheItem item;

            // GIFs are kept as raw bytes so they can later be played as a Movie; BitmapFactory
            // would keep only the first frame.
            if (isGif) {
                item = new CacheItem(data);
            } else {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Data that is neither a GIF nor decodable is rejected before either tier is
                // touched.
                if (bitmap == null) {
                    LogUtil.Info.e(TAG, "图片解码失败: " + url);
                    return;
                }
                item = new CacheItem(bitmap);
            }

            // 保存到内存缓存
            memoryCache.put(key, item);

            // 保存到磁盘缓存
            synchronized (diskCacheLock) {
                // The original bytes are written, not the decoded bitmap, so a disk read repeats
                // the same GIF check and decode.
                saveToDiskCache(key, data);
            }

            LogUtil.Info.i(TAG, "图片已保存到缓存: " + url + ", isGif: " + isGif);
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "保存图片到缓存失败: " + e.getMessage());
        }
    }

    /**
     * 从磁盘缓存获取
     */
    private CacheItem getFromDiskCache(String key) {
        synchronized (diskCacheLock) {
            File cacheFile = new File(diskCacheDir, key);
            if (cacheFile.exists()) {
                try (FileInputStream fis = new FileInputStream(cacheFile)) {
                    byte[] data = new byte[(int) cacheFile.length()];
                    fis.read(data);

                    // 更新文件访问时间
                    cacheFile.setLastModified(System.currentTimeMillis());

                    // 判断是否为GIF
                    if (isGifData(data)) {
                        return new CacheItem(data);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        // An undecodable file yields null, which getFromCache treats as a miss;
                        // the file itself stays on disk.
                        return bitmap != null ? new CacheItem(bitmap) : null;
                    }

                } catch (IOException e) {
                    LogUtil.Info.e(TAG, "从磁盘缓存读取失败: " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * 保存到磁盘缓存
     */
    private void saveToDiskCache(String key, byte[] data) {
        // Saving an existing key overwrites its file and gives it the newest modification time.
        File cacheFile = new File(diskCacheDir, key);
        try {
            try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                fos.write(data);
            }

            // 检查磁盘缓存大小
            checkDiskCacheSize();
        } catch (IOException e) {
            // A partly written file is no cache entry.
            cacheFile.delete();
            LogUtil.Info.e(TAG, "保存到磁盘缓存失败: " + e.getMessage());
        }
    }

    /**
     * 检查磁盘缓存大小
     */
    private void checkDiskCacheSize() {
        // The file just written has the newest time, so it sorts last and is the last candidate
        // for deletion.
        File[] files = diskCacheDir.listFiles();
        if (files == null)
            return;

        long totalSize = 0;
        for (File file : files) {
            totalSize += file.length();
        }

        if (totalSize > maxDiskCacheSize) {
            // 按最后访问时间排序，删除最旧的文件
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.compare(f1.lastModified(), f2.lastModified());
                }
            });

            for (File file : files) {
                // Deletion stops at 80% of the limit. With 50 MB, a directory at 52 MB loses its
                // oldest files until at most 41,943,040 bytes (40 MB) remain.
                if (totalSize <= maxDiskCacheSize * 0.8)
                    break;
                totalSize -= file.length();
                file.delete();
                LogUtil.Info.i(TAG, "删除旧缓存文件: " + file.getName());
            }
        }
    }

    /**
     * 清理过期缓存
     */
    private void cleanOldCache() {
        synchronized (diskCacheLock) {
            File[] files = diskCacheDir.listFiles();
            if (files == null)
                return;

            long currentTime = System.currentTimeMillis();
            // 7 days is 604,800,000 ms, which still fits in the int arithmetic before it is
            // widened to long.
            long expireTime = 7 * 24 * 60 * 60 * 1000; // 7天过期

            for (File file : files) {
                // This check runs only from initDiskCache, so files expire only when the singleton
                // is built again, for example after release.
                if (currentTime - file.lastModified() > expireTime) {
                    file.delete();
                    LogUtil.Info.i(TAG, "删除过期缓存文件: " + file.getName());
                }
            }
        }
    }

    /**
     * 生成缓存key
     */
    private String generateKey(String url) {
        try {
            // The MD5 digest formatted byte by byte gives 32 lowercase hex characters, usable as a
            // file name; the URL bytes use the platform default charset.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(url.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The fallback key is the decimal String.hashCode, which can carry a leading minus
            // sign.
            return String.valueOf(url.hashCode());
        }
    }

    /**
     * 判断是否为GIF图片
     */
    private boolean isGifData(byte[] data) {
        // Matches the six-byte signatures "GIF87a" and "GIF89a"; anything shorter than six bytes
        // is never treated as a GIF.
        if (data == null || data.length < 6)
            return false;
        // GIF文件头检测
        return (data[0] == 'G' && data[1] == 'I' && data[2] == 'F' &&
                (data[3] == '8') && (data[4] == '7' || data[4] == '9') && data[5] == 'a');
    }

    /**
     * 创建GIF Movie对象
     */
    public Movie createGifMovie(byte[] data) {
        // Returns null for non-GIF data without trying to decode it.
        if (data != null && isGifData(data)) {
            return Movie.decodeByteArray(data, 0, data.length);
        }
        return null;
    }

    /**
     * 清空所有缓存
     */
    public void clearCache() {
        memoryCache.evictAll();
        synchronized (diskCacheLock) {
            File[] files = diskCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        LogUtil.Info.i(TAG, "已清空所有缓存");
    }

    /**
     * 获取缓存信息
     */
    public String getCacheInfo() {
        // Because sizeOf reports bytes, size() here is the number of bytes in use, not an item
        // count.
        int memorySize = memoryCache.size();
        int maxMemorySize = memoryCache.maxSize();

        // The directory is read without diskCacheLock, so a concurrent write can change the totals
        // while they are summed.
        File[] diskFiles = diskCacheDir.listFiles();
        long diskSize = 0;
        if (diskFiles != null) {
            for (File file : diskFiles) {
                diskSize += file.length();
            }
        }

        return String.format("内存缓存: %d/%d bytes, 磁盘缓存: %d bytes (%d files)",
                memorySize, maxMemorySize, diskSize, diskFiles != null ? diskFiles.length : 0);
    }

    /**
     * 释放单例实例，清理所有资源
     */
    public static void release() {
        synchronized (ImageCacheManager.class) {
            if (instance != null) {
                // clearCache runs first because it needs memoryCache and diskCacheDir, which are
                // nulled right after. References still held to the old instance then no longer
                // work, while getInstance builds a fresh one.
                try {
                    // 清空所有缓存
                    instance.clearCache();

                    // 释放内存缓存
                    instance.memoryCache = null;

                    // 释放磁盘缓存目录引用
                    instance.diskCacheDir = null;

                    // 释放单例实例
                    instance = null;

                    LogUtil.Info.i(TAG, "ImageCacheManager单例已释放");
                } catch (Exception e) {
                    LogUtil.Info.e(TAG, "释放ImageCacheManager时发生异常: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 缓存项类 - 支持图片和GIF
     */
    public static class CacheItem {
        /**
         * The constructor sets exactly one of bitmap or gifData, and isGif tells which.
         */
        public Bitmap bitmap;
        public byte[] gifData;
        public boolean isGif;

        public CacheItem(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.isGif = false;
        }

        public CacheItem(byte[] gifData) {
            this.gifData = gifData;
            this.isGif = true;
        }

        /**
         * Bytes charged to the memory cache: the GIF file length or the bitmap's pixel byte count,
         * e.g. 4,000,000 for a 1000×1000 ARGB_8888 bitmap.
         */
        public int getSize() {
            if (isGif && gifData != null) {
                return gifData.length;
            } else if (bitmap != null) {
                return bitmap.getByteCount();
            }
            return 0;
        }
    }
}
