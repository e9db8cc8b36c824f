/*
 * Sends requests through OkHttpAsyncTask to the shared SdkServer and checks both the parsed
 * answers and the forms the server received. server registers app g1 with key s1 and is also used
 * by other test classes, as is await. send runs one request and returns the response object or the
 * ValroVanFusionException, whichever reaches the callback. The cases are a signed request parsed
 * into Total, a wrong key answered with ret 1002 and an unreachable sdk_url giving NETWORK_ERROR.
 */
package com.valrovan.sdk.oknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.stubserver.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OkHttpAsyncTaskTest {
    /**
     * Adds a data map to BaseResponse so a data object such as {"total":5} parses into
     * name-to-number pairs.
     */
    public static class Total extends BaseResponse {
        public Map<String, Long> data;
    }

    /** The game of every server test, registered on the shared stand-in. */
    public static SdkServer server() throws Exception {
        FusionSdkContext.fusionAppId = "g1";
        FusionSdkContext.fusionAppKey = "s1";
        SdkServer.shared().addApp("g1", "s1");
        return SdkServer.shared();
    }

    /** Idles the main looper until done holds (at most 10 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of looper idling and a 20 ms sleep, about 10 s. If done already holds,
        // no round runs.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    static Object send(BaseRequest request, Class<?> answer) throws InterruptedException {
        // A one-element array lets the anonymous callback hand back its result; onComplete or
        // onError fills it, and await stops at the first non-null value.
        Object[] out = new Object[1];
        new OkHttpAsyncTask<>(new IResponse<Object>() {
            public void onStart() {
            }

            public void onComplete(Object response) {
                out[0] = response;
            }

            public void onError(ValroVanFusionException exception) {
                out[0] = exception;
            }
        }, (Class<Object>) answer, RuntimeEnvironment.getApplication()).execute(request);
        await(() -> out[0] != null);
        return out[0];
    }

    @Before
    public void setUp() throws Exception {
        // Registers g1 and s1 again before each test, so a key changed by an earlier test is
        // undone.
        server();
    }

    @Test
    public void signedRequestIsAnsweredAndParsed() throws Exception {
        FusionSdkContext.initResult.access_token = "tok-net";
        // A report of 5 seconds comes back with data.total equal to 5.
        Total total = (Total) send(NetMsgHandler.createOnlineTimeRequest(5, null), Total.class);
        assertEquals(0, total.ret);
        assertEquals(5L, (long) total.data.get("total"));
        List<Map<String, String>> got = SdkServer.shared().received("/sdk/report/onlineTime");
        // Checks the newest form, because the shared server keeps forms from earlier requests.
        assertEquals("tok-net", got.get(got.size() - 1).get("access_token"));
    }

    @Test
    public void wrongSignIsRefusedAndUnreachableServerGivesError() throws Exception {
        FusionSdkContext.fusionAppKey = "not-the-secret";
        // A request signed with another key still gets an answer, not an error, with ret 1002.
        assertEquals(1002, ((BaseResponse) send(NetMsgHandler.createReportMethodRequest("m", null), BaseResponse.class)).ret);

        FusionSdkContext.fusionAppKey = "s1";
        Properties settings = ConfigWrapper.getInstance().getProperties();
        String url = settings.getProperty("sdk_url");
        // Points sdk_url at a port with no listener, so the call ends in onError with
        // NETWORK_ERROR; finally restores the URL for later tests.
        settings.setProperty("sdk_url", "http://127.0.0.1:1");
        try {
            ValroVanFusionException e = (ValroVanFusionException) send(NetMsgHandler.createReportMethodRequest("m", null), BaseResponse.class);
            assertEquals(ValroVanFusionException.NETWORK_ERROR, e.getErrorCode());
            assertNotNull(e.getMessage());
        } finally {
            settings.setProperty("sdk_url", url);
        }
    }
}
