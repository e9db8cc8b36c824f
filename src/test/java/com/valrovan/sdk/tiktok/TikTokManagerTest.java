package com.valrovan.sdk.tiktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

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
        manager.customEvent("level_up", "e1");
        manager.trackEvent(TikTokManager.Event.LOGIN, null);
        manager.purchaseEvent(TikTokManager.Currency.USD, 4.99);
        manager.checkoutEvent();
        manager.checkoutEventValue(TikTokManager.Currency.CNY, 30);
    }

    @Test
    public void nothingIsSentWithoutBothIds() {
        settings.setProperty("tiktok_appId", "com.game");
        manager.init(RuntimeEnvironment.getApplication());
        sendAll();
        assertTrue(TikTokBusinessSdk.events.isEmpty());
    }

    @Test
    public void eventsAreSentWithBothIds() throws Exception {
        settings.setProperty("tiktok_appId", "com.game");
        settings.setProperty("tiktok_ttAppId", "7001");
        manager.init(RuntimeEnvironment.getApplication());
        assertEquals("7001", TikTokBusinessSdk.config.ttAppId);
        assertTrue(TikTokBusinessSdk.trackStarted);
        sendAll();
        StringBuilder sent = new StringBuilder();
        for (TTBaseEvent e : TikTokBusinessSdk.events) {
            sent.append(e.getEventName()).append(e.getEventId() == null ? "" : "/" + e.getEventId())
                    .append(e.getProperties().length() == 0 ? "" : e.getProperties().toString()).append(' ');
        }
        assertEquals("level_up/e1 Login Purchase{\"currency\":\"USD\",\"value\":4.99} Checkout "
                + "Checkout{\"currency\":\"CNY\",\"value\":30} ", sent.toString());
    }
}
