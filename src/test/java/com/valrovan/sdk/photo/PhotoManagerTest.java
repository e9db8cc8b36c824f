/*
 * Checks PhotoManager's three outcomes under Robolectric. A picked gallery image is copied and its
 * path is reported, a cancelled pick reports nulls, and a granted camera permission starts a
 * capture intent whose output is a content URI. One three-slot array records what the callback
 * received across all three flows. Slot 2 is a marker that is set only when the callback actually
 * runs, so the test can wait on it or check it.
 */
package com.valrovan.sdk.photo;

import static com.valrovan.sdk.logic.WebTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoManagerTest {
    /**
     * Slot 0 holds the reported path, slot 1 the file name, and slot 2 becomes "answered" once the
     * callback has been called.
     */
    private final String[] got = new String[3];

    private PhotoManager.PhotoCallback callback() {
        // Only the marker is cleared, not the path and name. After the cancel, the nulls asserted
        // in slots 0 and 1 therefore prove that the callback itself overwrote the earlier pick's
        // values.
        got[2] = null;
        return (path, fileName) -> {
            got[0] = path;
            got[1] = fileName;
            got[2] = "answered";
        };
    }

    @Test
    public void pickCopiesThePictureCancelAnswersNullCameraGetsAFileProviderUri() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PhotoManager photos = new PhotoManager(activity);
        byte[] picture = {1, 2, 3, 4};
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), picture);

        // Starting the pick launches an ACTION_PICK for a result. The result is then fed back by
        // hand with a file URI pointing at the cached picture.
        photos.getPhotoUris(callback());
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        photos.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The copy is reported asynchronously, so the test polls the marker instead of asserting
        // straight away.
        waitFor(() -> got[2] != null);
        // The copy always gets the name photo_util.jpg, whatever the source was called. Equal
        // bytes show that the picture's content was copied.
        assertEquals("photo_util.jpg", got[1]);
        assertArrayEquals(picture, Files.readAllBytes(new File(got[0]).toPath()));

        photos.getPhotoUris(callback());
        // This is asserted with no wait, so a cancelled pick with null data is answered before
        // onActivityResult returns.
        photos.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("answered", got[2]);
        assertNull(got[0]);
        assertNull(got[1]);

        // camera: the camera app is given a FileProvider URI under the image cache path
        photos.getPhotoUris(callback());
        // Here the camera is launched by the permission result, not by a started activity. The
        // request code is passed as it stands.
        photos.onRequestPermissionsResult(1057314, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.valrovan.sdk.fileprovider", output.getAuthority());
        // The file name is generated, so it is checked only through the URI's last segment under
        // the /external_cache/images/ prefix.
        assertEquals("/external_cache/images/" + output.getLastPathSegment(), output.getPath());
    }
}
