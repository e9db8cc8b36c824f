/*
 * Checks OnlineTimeManager's play-time uploads to the onlineTime endpoint. With
 * online_time_interval 2 it uploads at start and after each interval, and stop uploads the seconds
 * counted since the last upload. uploads keeps only forms with this test's access token, so
 * reports from other tests are ignored. The second part pauses OnlineTimeTask before stop.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.oknet.OkHttpAsyncTaskTest;
import com.valrovan.stubserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnlineTimeManagerTest {

    private static List<String> uploads(SdkServer server) {
        List<String> seconds = new ArrayList<>();
        for (Map<String, String> form : server.received("/sdk/report/onlineTime")) {
            if ("tok-online".equals(form.get("access_token"))) {
                seconds.add(form.get("online_time"));
            }
        }
        return seconds;
    }

    @Test
    public void uploadsEachIntervalAndThePartialCountAtLogout() throws Exception {
        SdkServer server = OkHttpAsyncTaskTest.server();
        FusionSdkContext.initResult.access_token = "tok-online";
        FusionSdkContext.initResult.online_time_interval = 2;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long started = System.currentTimeMillis();
        OnlineTimeManager.getInstance().start(activity, null);
        // 1 at once, 2 after two seconds; stopped half way through the fourth second, one second counted.
        OkHttpAsyncTaskTest.await(() -> uploads(server).size() == 2);
        // Sleeps until 3.5 s after start: the uploads at 0 s and 2 s have happened, and the last
        // whole second is the one counted at stop.
        Thread.sleep(started + 3500 - System.currentTimeMillis());
        OnlineTimeManager.getInstance().stop();
        OkHttpAsyncTaskTest.await(() -> uploads(server).size() == 3);
        assertEquals(List.of("1", "2", "1"), uploads(server));

        // A logout while the game is in the background still ends the count: nothing was counted.
        OnlineTimeManager.getInstance().start(activity, null);
        // Pausing right after start leaves nothing counted, so stop uploads "0" after start's own
        // "1".
        OnlineTimeTask.pause();
        OnlineTimeManager.getInstance().stop();
        OkHttpAsyncTaskTest.await(() -> uploads(server).size() == 5);
        assertEquals(List.of("1", "2", "1", "1", "0"), uploads(server));
    }
}
