/*
 * Checks that ReflexUtil.reportMethod reaches the shared SdkServer as a report-method form
 * carrying the method name and its JSON params unchanged.
 */
package com.valrovan.official.util;

import android.app.Activity;

import com.valrovan.sdk.oknet.OkHttpAsyncTaskTest;
import com.valrovan.stubserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflexUtilTest {

    @Test
    public void reportMethodReachesServerThroughAssistSdkManager() throws Exception {
        SdkServer server = OkHttpAsyncTaskTest.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReflexUtil.getInstance(activity).reportMethod("registerOptIn", "{\"email\":\"a@b.c\"}");
        // Polls the server's received forms until one matches both fields; await fails the test if
        // none arrives within its ten-second limit.
        OkHttpAsyncTaskTest.await(() -> server.received("/sdk/report/method").stream().anyMatch(form ->
                "registerOptIn".equals(form.get("method")) && "{\"email\":\"a@b.c\"}".equals(form.get("params"))));
    }
}
