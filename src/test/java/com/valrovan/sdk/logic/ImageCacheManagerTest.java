/*
 * Covers ImageCacheManager's memory and disk tiers. fresh clears the private static instance so
 * getInstance builds a new manager over the same cache directory: memory starts empty while files
 * on disk remain. The first test stores PNG and GIF bytes, then checks that memory hits return the
 * same item and disk reads build new ones. The second fills valrovan_image_cache with sized,
 * back-dated files to check expiry at start-up and trimming on save.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new manager over the same cache directory, as after a restart. */
    private ImageCacheManager fresh() throws Exception {
        Field instance = ImageCacheManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ImageCacheManager.getInstance(app);
    }

    private File bigFile(File dir, String name, long mb, long age) throws Exception {
        File f = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // setLength gives the file mb megabytes without writing data; the modification time is
            // then moved back by age milliseconds.
            raf.setLength(mb * 1024 * 1024);
        }
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    @Test
    public void imagesCachedInMemoryAndOnDisk() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] gif = "GIF89a-frames".getBytes();

        ImageCacheManager cache = fresh();
        cache.saveToCache("http://img/a.png", png.toByteArray());
        cache.saveToCache("http://img/b.gif", gif);
        // The bytes start "GIF89b", and the next assertion shows they are not treated as a GIF.
        cache.saveToCache("http://img/c.png", "GIF89b-other-header".getBytes());
        ImageCacheManager.CacheItem inMemory = cache.getFromCache("http://img/a.png");
        assertFalse(inMemory.isGif);
        // The same object on a second read shows the item came from memory.
        assertSame(inMemory, cache.getFromCache("http://img/a.png"));
        assertFalse(cache.getFromCache("http://img/c.png").isGif);

        cache = fresh();
        ImageCacheManager.CacheItem fromDisk = cache.getFromCache("http://img/a.png");
        // After fresh the item is rebuilt from disk: a decoded bitmap for the PNG, and the raw
        // bytes kept as gifData for the GIF.
        assertNotSame(inMemory, fromDisk);
        assertNotNull(fromDisk.bitmap);
        ImageCacheManager.CacheItem gifItem = cache.getFromCache("http://img/b.gif");
        assertTrue(gifItem.isGif);
        assertArrayEquals(gif, gifItem.gifData);
    }

    @Test
    public void diskCacheTrimmedOldestFirstAndExpired() throws Exception {
        File dir = new File(app.getCacheDir(), "valrovan_image_cache");
        dir.mkdirs();
        // Eight days old, this file is gone once the manager is built. The 30 MB and 25 MB files
        // survive construction, but one more save removes the 30 MB file, three seconds old, and
        // keeps the 25 MB one, two seconds old.
        File expired = bigFile(dir, "expired", 0, 8L * 24 * 3600 * 1000);
        File oldest = bigFile(dir, "oldest", 30, 3000);
        File older = bigFile(dir, "older", 25, 2000);
        ImageCacheManager cache = fresh();
        assertFalse(expired.exists());
        assertTrue(oldest.exists());

        cache.saveToCache("http://img/d.gif", "GIF87a".getBytes());
        assertFalse(oldest.exists());
        assertTrue(older.exists());
        assertNotNull(cache.getFromCache("http://img/d.gif"));
    }
}
