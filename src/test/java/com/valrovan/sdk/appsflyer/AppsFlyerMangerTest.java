/*
 * Exercises AppsFlyerManger with AppsFlyerLib and the shared SdkServer, counting afReport method
 * reports by their af_init_type. Type "1" follows a conversion success, "0" follows each
 * conversion failure and "2" follows start. Each test takes the count before acting, then waits
 * for it to grow by an exact amount, so reports earlier tests left on the shared server do not
 * matter. setUp fixes ANDROID_ID, and reset blanks af_appToken after every test.
 */
package com.valrovan.sdk.appsflyer;

import static org.junit.Assert.*;

import android.content.Context;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.oknet.OkHttpAsyncTaskTest;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.stubserver.SdkServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerMangerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppsFlyerManger manager = AppsFlyerManger.getInstance();

    @Before
    public void setUp() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
    }

    @After
    public void reset() {
        ConfigWrapper.getInstance().getProperties().setProperty("af_appToken", "");
    }

    /**
     * Matches the params JSON by substring: initType "1" looks for "af_init_type":"1" inside it.
     */
    private static long reports(SdkServer server, String initType) {
        return server.received("/sdk/report/method").stream().filter(form ->
                "afReport".equals(form.get("method")) && form.get("params").contains("\"af_init_type\":\"" + initType + "\""))
                .count();
    }

    /** Waits until count more reports of initType than before reached the server. */
    private static void awaitReports(SdkServer server, String initType, long before, long count) throws Exception {
        OkHttpAsyncTaskTest.await(() -> reports(server, initType) == before + count);
    }

    @Test
    public void conversions() throws Exception {
        SdkServer server = OkHttpAsyncTaskTest.server();
        ConfigWrapper.getInstance().getProperties().setProperty("af_appToken", "afk");
        long successes = reports(server, "1");
        long failures = reports(server, "0");
        manager.init(app);
        assertEquals("afk", AppsFlyerLib.devKey);
        AppsFlyerLib.testConversionSuccess(Collections.singletonMap("af_status", "Organic"));
        awaitReports(server, "1", successes, 1);
        String retried = "";
        // Each round clears devKey, triggers a failure and advances the main looper one second;
        // devKey being set again means the manager initialised once more. "truetruetruefalse"
        // means three retries and no fourth, while all four failures are still reported.
        for (int i = 0; i < 4; i++) {
            AppsFlyerLib.devKey = null;
            AppsFlyerLib.testConversionFail("e");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            retried += AppsFlyerLib.devKey != null;
        }
        assertEquals("truetruetruefalse", retried);
        awaitReports(server, "0", failures, 4);
    }

    @Test
    public void start() throws Exception {
        SdkServer server = OkHttpAsyncTaskTest.server();
        long starts = reports(server, "2");
        manager.start(app, false);
        // The customer user id is compared with AndroidUtil.getUniqueID, computed for the same
        // application after setUp fixed ANDROID_ID.
        assertEquals(AndroidUtil.getUniqueID(app), AppsFlyerLib.customerUserId);
        assertTrue(AppsFlyerLib.eventNames.contains("launch"));
        awaitReports(server, "2", starts, 1);
    }
}
