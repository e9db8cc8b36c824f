/*
 * Checks that ShareUtil wraps a send intent carrying the text in a chooser, for four cases: text
 * only, a local image, a downloaded image and a failed download. shared() waits for the next
 * chooser and unwraps it, because after a download the chooser is started later, off the test's
 * call.
 */
package com.valrovan.sdk.share;

import static com.valrovan.sdk.logic.WebTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valrovan.sdk.logic.WebTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
    private Activity activity;

    /** The shared intent inside the chooser that was started. */
    private Intent shared() throws Exception {
        // Peeking waits without consuming. The get that follows removes the chooser, so the next
        // shared() call sees the next share.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    @Test
    public void sharesTextALocalImageAndADownloadedOne() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtil.share(activity, "hello", null);
        Intent text = shared();
        assertEquals("text/plain", text.getType());
        // With no image path the intent is plain text with no stream.
        assertNull(text.getParcelableExtra(Intent.EXTRA_STREAM));

        File local = new File(activity.getExternalCacheDir(), "local.png");
        Files.write(local.toPath(), new byte[]{1, 2});
        ShareUtil.share(activity, "hello", local.getPath());
        Uri stream = shared().getParcelableExtra(Intent.EXTRA_STREAM);
        // A file under the external cache is shared through the FileProvider as a content URI
        // under external_cache.
        assertEquals("content://com.valrovan.sdk.fileprovider/external_cache/local.png", stream.toString());

        // The served picture is named p.png, which lets a later step swap in a name the server
        // doesn't have.
        String url = WebTests.serverWithPicture();
        ShareUtil.share(activity, "hello", url);
        Uri downloaded = shared().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.valrovan.sdk.fileprovider", downloaded.getAuthority());

        // A failed download still shares the text, just with no stream.
        ShareUtil.share(activity, "hello", url.replace("p.png", "missing.png"));
        assertNull(shared().getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
