/*
 * Robolectric tests for the device helpers on an en-US device of 400x800 dp at xhdpi, which is
 * 800x1600 px at density 2. They cover where the country code comes from, how the device id is
 * formed, screen sizes and dp conversion, keyboard heights kept per orientation, and toasts raised
 * from any thread.
 */
package app.device.info;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.util.AndroidUtil;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w400dp-h800dp-xhdpi")
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void countryFromLocaleThenSimThenNetwork() {
        assertEquals("US", CountryInfo.getCountryCode(app));
        ShadowTelephonyManager tm = Shadows.shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setSimCountryIso("fr");
        tm.setNetworkCountryIso("de");
        // detectCountry runs again after each change so the new telephony values are read; the
        // SIM's "fr" comes back upper-cased and beats the network's "de".
        CountryInfo.INSTANCE.detectCountry(app);
        assertEquals("FR", CountryInfo.getCountryCode(app));
        // An empty SIM country falls through to the network country.
        tm.setSimCountryIso("");
        CountryInfo.INSTANCE.detectCountry(app);
        assertEquals("DE", CountryInfo.getCountryCode(app));
    }

    @Test
    public void deviceIdIsMd5OfProperties() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String pseudo = new DeviceIdProvider(app).getPseudoUniqueId();
        // The expected id is the MD5 of the pseudo id, Build.SERIAL and the Android ID, joined in
        // that order.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((pseudo + Build.SERIAL + "a1b2c3").getBytes());
        // %032X pads to 32 upper-case hex digits, restoring leading zeros that BigInteger drops,
        // so the id is "M_" plus 32 characters.
        assertEquals("M_" + String.format("%032X", new BigInteger(1, md5)), AndroidUtil.getUniqueID(app));
    }

    @Test
    public void screenSizesAndDpToPx() {
        ScreenInfo screen = new ScreenInfo(app);
        assertEquals(new Point(800, 1600), screen.getRealScreenSize());
        assertEquals(800, screen.getWindowSize().x);
        // 16 dp at density 2 is 32 px.
        assertEquals(32, screen.dpToPx(16f));
        RuntimeEnvironment.setQualifiers("w40dp-h80dp-mdpi");
        // A new ScreenInfo is built because the qualifiers changed after the first one was made.
        assertEquals(new Point(480, 800), new ScreenInfo(app).getWindowSize());
    }

    @Test
    public void keyboardHeightSavedPerOrientation() {
        ValroVanContext.context = app;
        ScreenInfo.Companion.setInstance(new ScreenInfo(app));
        // One-element array so the overridden View reads the current bottom on each layout pass.
        int[] bottom = {0};
        KeyboardDetector detector = new KeyboardDetector();
        detector.setContentView(new View(app) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect r) {
                r.set(0, 0, 800, bottom[0]);
            }
        });
        List<String> seen = new ArrayList<>();
        detector.setOnKeyBoardVisibilityChangeListener((visible, px, status, nav, extra) -> seen.add(visible + ":" + px));
        bottom[0] = 700;
        // Bottom 700 on a 1600 px screen: the keyboard is reported visible, and 1600 - 700 = 900
        // is kept as the portrait height.
        detector.getLayoutListener().onGlobalLayout();
        bottom[0] = 1600;
        detector.getLayoutListener().onGlobalLayout();
        assertEquals(Arrays.asList("true:700", "false:700"), seen);
        assertEquals(900, detector.getKeyboardHeight());

        RuntimeEnvironment.setQualifiers("+land");
        // Landscape keeps its own height, so portrait's 900 isn't returned here.
        assertEquals(400, detector.getKeyboardHeight());
        bottom[0] = 300;
        detector.getLayoutListener().onGlobalLayout();
        // Landscape height 800 minus bottom 300 gives 500, stored for landscape only; back in
        // portrait the 900 is still there.
        assertEquals(500, detector.getKeyboardHeight());
        RuntimeEnvironment.setQualifiers("+port");
        assertEquals(900, detector.getKeyboardHeight());
    }

    @Test
    public void toastShownFromAnyThread() throws Exception {
        ValroVanContext.context = app;
        ToastUtil.INSTANCE.showToast("saved", Toast.LENGTH_LONG);
        // The toast reaches the screen through the main looper, so it is idled before the text is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        Thread worker = new Thread(() -> ToastUtil.INSTANCE.showToast("from worker", Toast.LENGTH_SHORT));
        worker.start();
        // join() makes sure the worker made its call before the main looper is idled to show its
        // toast.
        worker.join();
        ShadowLooper.idleMainLooper();
        assertEquals("from worker", ShadowToast.getTextOfLatestToast());
    }
}
