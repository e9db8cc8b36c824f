package com.valrovan.official.aihelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;

import net.aihelp.init.AIHelpSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AiHelpManagerTest {
    private final Properties settings = ConfigWrapper.getInstance().getProperties();
    private final List<String> calls = new ArrayList<>();
    private final AiHelpManager.AiHelpCallback callback = new AiHelpManager.AiHelpCallback() {
        public void initResult(boolean ok, String message) { calls.add("init:" + ok); }
        public void loginResult(boolean ok, String message) { calls.add("login:" + ok); }
        public void unreadCount(int count) { calls.add("unread:" + count); }
    };
    private AiHelpManager manager;

    @Before
    public void setUp() throws Exception {
        manager = fresh();
        settings.setProperty("aihelp_app_id", "game_app_id");
        settings.setProperty("aihelp_domain", "game.aihelp.net");
        settings.setProperty("aihelp_entry_id", "E001");
    }

    @After
    public void reset() {
        settings.setProperty("aihelp_app_id", "");
        settings.setProperty("aihelp_domain", "");
        settings.setProperty("aihelp_entry_id", "");
        AIHelpSupport.pushToken = null;
        AIHelpSupport.shown.clear();
        AIHelpSupport.unreadMessageCount = 0;
    }

    private static AiHelpManager fresh() throws Exception {
        Field instance = AiHelpManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        return AiHelpManager.getInstance();
    }

    private void init() {
        manager.init(RuntimeEnvironment.getApplication(), AIHelpConfig.fromSettings(), callback);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void initWithoutAppIdFails() {
        settings.setProperty("aihelp_app_id", "");
        init();
        assertEquals(Arrays.asList("init:false"), calls);
    }

    @Test
    public void initShowAndLanguage() {
        init();
        assertEquals("game_app_id/game.aihelp.net/en", AIHelpSupport.appId + "/" + AIHelpSupport.domain + "/" + AIHelpSupport.language);
        manager.show("hello");
        manager.setLanguage("ko");
        assertEquals("E001/hello/ko", AIHelpSupport.shown.get(0).getEntranceId() + "/"
                + AIHelpSupport.shown.get(0).getWelcomeMessage() + "/" + AIHelpSupport.language);
        assertEquals(Arrays.asList("init:true"), calls);
    }

    @Test
    public void pushTokenBeforeAndAfterInit() throws Exception {
        manager.setPushToken("early");
        assertNull(AIHelpSupport.pushToken);
        init();
        assertEquals("early", AIHelpSupport.pushToken);
        manager = fresh();
        init();
        manager.setPushToken("late");
        assertEquals("late", AIHelpSupport.pushToken);
    }

    @Test
    public void loginStartsUnreadPollUntilLogout() {
        init();
        AIHelpSupport.unreadMessageCount = 2;
        manager.login("10001", "Hero", "google");
        ShadowLooper.idleMainLooper();
        assertEquals("10001", AIHelpSupport.loginConfig.getUserId());
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        manager.logout();
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertEquals(Arrays.asList("init:true", "login:true", "unread:2", "unread:2"), calls);
    }
}
