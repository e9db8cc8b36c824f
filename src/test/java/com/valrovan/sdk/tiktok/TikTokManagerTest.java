/*
 * Checks that TikTokManager sends events only once it has been initialised with both tiktok_appId
 * and tiktok_ttAppId. Sent events are read back from TikTokBusinessSdk.events. The manager and the
 * settings are shared singletons, so reset clears both IDs and the recorded events after each
 * test.
 */
package com.valrovan.sdk.tiktok;

import static org.junit.Assert.*;

import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TikTokManagerTest {
    private final Properties settings = ConfigWrapper.getInstance().getProperties();
    private final TikTokManager manager = TikTokManager.getInstance();

    @After
    public void reset() {
        settings.setProperty("tiktok_appId", "");
        settings.setProperty("tiktok_ttAppId", "");
        TikTokBusinessSdk.events.clear();
    }

    private void sendAll() {
        manager.customEvent("lvl", "e1");
        manager.trackEvent(TikTokManager.Event.LOGIN, null);
        manager.purchaseEvent(TikTokManager.Currency.USD, 4.99);
        manager.checkoutEvent();
        manager.checkoutEventValue(TikTokManager.Currency.CNY, 30);
    }

    @Test
    public void eventsNeedBothIds() {
        settings.setProperty("tiktok_appId", "cg");
        // With only the app id set, init leaves every later event unsent.
        manager.init(RuntimeEnvironment.getApplication());
        sendAll();
        assertTrue(TikTokBusinessSdk.events.isEmpty());
        settings.setProperty("tiktok_ttAppId", "7");
        manager.init(RuntimeEnvironment.getApplication());
        sendAll();
        String sent = "";
        for (TTBaseEvent e : TikTokBusinessSdk.events) {
            sent += e.getEventName() + "/" + e.getEventId() + e.getProperties() + " ";
        }
        // Each event appears as name, then id, then properties. Only customEvent sets an id
        // ("e1"), checkoutEvent without a value has empty properties, and the values come out as
        // given, 4.99 and 30.
        assertEquals("lvl/e1{} Login/null{} Purchase/null{\"currency\":\"USD\",\"value\":4.99} Checkout/null{} "
                + "Checkout/null{\"currency\":\"CNY\",\"value\":30} ", sent);
    }
}
