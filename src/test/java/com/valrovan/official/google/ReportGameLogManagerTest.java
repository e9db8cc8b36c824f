/*
 * Sends one game-log step through ReportGameLogManager.reportLog to the log_url from
 * ConfigWrapper, and reads what ReportRoutes recorded on the shared SdkServer. It checks the
 * step_name that arrived and that no app_id field is sent. It then points reportLog at a route
 * that answers 200 with an HTML body and expects ParseJsonException. Both calls are synchronous:
 * the record is read right after return, and the exception reaches the caller.
 */
package com.valrovan.official.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.util.Md5Util;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.oknet.OkHttpAsyncTaskTest;
import com.valrovan.stubserver.ReportRoutes;
import com.valrovan.stubserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportGameLogManagerTest {

    @Test
    public void stepReachesLogCentreAndNonJsonAnswerFails() throws Exception {
        SdkServer server = OkHttpAsyncTaskTest.server();
        String key = ConfigWrapper.getInstance().get("log_key", null);
        // The route gets the configured log_key, the same key the request's sign is built from.
        ReportRoutes.of(server).setLogKey(key);
        // Built as GooglePlatform.createRequest builds it.
        ReportGameLogManager.ReportLogRequest request = new ReportGameLogManager.ReportLogRequest();
        request.setTime("1700000000");
        // The sign is the MD5 of "time=<time>&key=<key>", with the time matching setTime.
        request.setSign(Md5Util.getMd5("time=1700000000&key=" + key));
        request.setStep("3");
        request.setStep_name("sdk_game email login");
        ReportGameLogManager.getInstance().reportLog(RuntimeEnvironment.getApplication(),
                ConfigWrapper.getInstance().get("log_url", null), request);
        List<Map<String, String>> steps = ReportRoutes.of(server).logSteps;
        // Steps build up on the shared server, so the newest entry is the one this call added.
        assertEquals("sdk_game email login", steps.get(steps.size() - 1).get("step_name"));
        assertNull(steps.get(steps.size() - 1).get("app_id"));

        server.raw("/not-json", exchange -> SdkServer.send(exchange, 200, "<html>busy</html>"));
        try {
            ReportGameLogManager.getInstance().reportLog(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:18480/not-json", request);
            // Reached only if the non-JSON answer does not throw.
            fail();
        } catch (ParseJsonException expected) {
        }
    }
}
