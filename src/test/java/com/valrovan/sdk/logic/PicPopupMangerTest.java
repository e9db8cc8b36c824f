/*
 * Runs PicPopupManger's pop-up chain against PopupRoutes. setPopups gives an is_popup flag and
 * items that each carry a push_node delay, a picture, a rule id and a jump URL built from the
 * rule. getPicInfo fetches the list and shows a PicPopupDialog for each item in list order, none
 * before its delay. Actions are recorded in PopupRoutes.behaviors as code:rule: 4 exposure, 0
 * picture click, 1 "Not today", 3 close. shown waits for both a new dialog and its exposure, and
 * the closing callback runs after the last pop-up.
 */
package com.valrovan.sdk.logic;

import static com.valrovan.sdk.logic.WebTests.find;
import static com.valrovan.sdk.logic.WebTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrovan.sdk.view.PicPopupDialog;
import com.valrovan.stubserver.PopupRoutes;
import com.valrovan.stubserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PicPopupMangerTest {

    /**
     * push_node is the delay counted from the chain's start: "5" keeps r2 back five seconds, "0"
     * shows at once.
     */
    private static Map<String, String> item(String pushNode, String picture, String rule) {
        Map<String, String> item = new HashMap<>();
        item.put("push_node", pushNode);
        item.put("pic_url_v", picture);
        item.put("rule_id", rule);
        item.put("jump_url", "https://example.com/" + rule);
        return item;
    }

    /** The next pop-up once it is on screen, with its exposure reported. */
    private static Dialog shown(Dialog previous, String rule) throws Exception {
        // Requiring a dialog other than previous keeps the one still on screen from being taken as
        // the next.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && PopupRoutes.behaviors.contains("4:" + rule));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PicPopupDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void popupsShowInTurnAtTheirTimesAndReportEachAction() throws Exception {
        String picture = WebTests.serverWithPicture();
        PopupRoutes.setPopups(1, Arrays.asList(item("0", picture, "r1"), item("5", picture, "r2"), item("0", picture, "r3")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicPopupManger manager = PicPopupManger.getInstance();
        manager.register();
        boolean[] closed = {false};
        manager.getPicInfo(activity, "{}", "{}", () -> closed[0] = true);

        Dialog first = shown(null, "r1");
        ImageView picture1 = find(first.getWindow().getDecorView(), ImageView.class, null);
        waitFor(() -> picture1.getDrawable() != null);
        picture1.performClick();
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/r1", browser.getDataString());
        waitFor(() -> PopupRoutes.behaviors.contains("0:r1"));

        // r2 waits for its 5 s from the chain's start
        ShadowLooper.idleMainLooper();
        // Idling without moving the clock leaves r1's dialog latest, so r2 is not shown early.
        assertSame(first, ShadowDialog.getLatestDialog());
        // Moving five seconds on reaches r2's delay.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Dialog second = shown(first, "r2");
        find(second.getWindow().getDecorView(), TextView.class, "Not today").performClick();
        // r3's delay of 0 has already passed, so it follows r2 directly.
        Dialog third = shown(second, "r3");
        find(third.getWindow().getDecorView(), TextView.class, "\u2715").performClick();
        // Closing the last pop-up records "3:r3" and runs the closing callback.
        waitFor(() -> PopupRoutes.behaviors.contains("3:r3") && closed[0]);
        assertTrue(PopupRoutes.behaviors.contains("1:r2"));
        assertFalse("a jump's close is not reported", PopupRoutes.behaviors.contains("3:r1"));

        // is_popup 0 shows nothing and never closes
        closed[0] = false;
        PopupRoutes.setPopups(0, Arrays.asList(item("0", picture, "r4")));
        // The request count is taken first, so the wait below ends only when this new list request
        // has been received.
        int asked = SdkServer.shared().received("/sdk/popup/list").size();
        manager.getPicInfo(activity, "{}", "{}", () -> closed[0] = true);
        waitFor(() -> SdkServer.shared().received("/sdk/popup/list").size() > asked);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With is_popup 0 the latest dialog is still the third one a second later, and the closing
        // callback has not run.
        assertSame(third, ShadowDialog.getLatestDialog());
        assertFalse(closed[0]);
    }
}
