/*
 * Writes a temporary APK with a channel trailer at its end, points the application's sourceDir at
 * it and builds a new CommentManager that reads the comment from that trailer. read clears the
 * private sInstance first, so getInstance builds a manager for each new file. The test covers a
 * valid trailer, a wrong tag and a wrong size.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentManagerTest {

    /** An APK whose end holds [size, 0] 0 "@ln{" content "}" length "@ln", with the given tag. */
    private CommentManager read(String content, int sizeDelta, String tag) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("PK-apk-body".getBytes());
        // The size byte and the following 0 form the 16-bit little-endian length of what follows:
        // 0, "@ln{", content, "}", a length byte and a three-byte tag, which is 10 bytes plus the
        // content. For "channel_42" that is 20. Only the low byte of each int is written, so one
        // byte caps these values.
        out.write(content.length() + 10 + sizeDelta);
        out.write(0);
        out.write(0);
        out.write("@ln{".getBytes());
        out.write(content.getBytes());
        out.write('}');
        // Content length as one byte, 10 for "channel_42".
        out.write(content.length());
        out.write(tag.getBytes());
        File apk = File.createTempFile("base", ".apk");
        try (FileOutputStream f = new FileOutputStream(apk)) {
            f.write(out.toByteArray());
        }
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().sourceDir = apk.getPath();
        Field instance = CommentManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return CommentManager.getInstance(app);
    }

    @Test
    public void channelCommentReadFromApkEnd() throws Exception {
        CommentManager valid = read("channel_42", 0, "@ln");
        assertTrue(valid.isValid());
        assertEquals("channel_42", valid.getCommentContent());

        CommentManager wrongTag = read("channel_42", 0, "@xx");
        assertFalse(wrongTag.isValid());
        assertEquals("", wrongTag.getCommentContent());

        // A size of 21 instead of 20 no longer matches the trailer, and the comment is rejected.
        assertFalse(read("channel_42", 1, "@ln").isValid());
    }
}
