/*
 * Tests AiHelpManager through the static state that AIHelpSupport exposes: appId, language, the
 * entrances shown, the push token, the login config and the unread count. Settings live in the
 * Properties object of ConfigWrapper, which AIHelpConfig.fromSettings reads when init is called.
 * fresh nulls the private INSTANCE by reflection so each test gets a new manager. The @After
 * method blanks both settings and AIHelpSupport's fields because they outlive a test. Callback
 * calls are recorded as strings such as "init:true".
 */
package com.valrovan.official.aihelp;

import static org.junit.Assert.*;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;

import net.aihelp.init.AIHelpSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AiHelpManagerTest {
    /**
     * This Properties object is shared by the whole process, so values set here are what
     * fromSettings reads and also what later tests would see.
     */
    private final Properties settings = ConfigWrapper.getInstance().getProperties();
    private final List<String> calls = new ArrayList<>();
    private AiHelpManager manager;

    @Before
    public void setUp() throws Exception {
        manager = fresh();
        settings.setProperty("aihelp_app_id", "app1");
        settings.setProperty("aihelp_entry_id", "E001");
    }

    @After
    public void reset() {
        settings.setProperty("aihelp_app_id", "");
        settings.setProperty("aihelp_entry_id", "");
        AIHelpSupport.pushToken = null;
        AIHelpSupport.shown.clear();
        AIHelpSupport.unreadMessageCount = 0;
    }

    /** A new AiHelpManager in place of the process's one. */
    public static AiHelpManager fresh() throws Exception {
        // Nulling the private singleton field makes getInstance build a new manager with no state
        // from earlier tests.
        Field instance = AiHelpManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        return AiHelpManager.getInstance();
    }

    private void init() {
        // The config is built from the settings at this call, so properties must be set before
        // init.
        manager.init(RuntimeEnvironment.getApplication(), AIHelpConfig.fromSettings(), new AiHelpManager.AiHelpCallback() {
            public void initResult(boolean ok, String message) { calls.add("init:" + ok); }
            public void loginResult(boolean ok, String message) { calls.add("login:" + ok); }
            public void unreadCount(int count) { calls.add("unread:" + count); }
        });
        // Callbacks are posted to the main looper, so idling delivers them before the asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void noAppId() {
        settings.setProperty("aihelp_app_id", "");
        init();
        // With an empty app id, init reports failure once and nothing else is called.
        assertEquals("[init:false]", calls.toString());
    }

    @Test
    public void initLoginShowUnread() {
        init();
        manager.show("hi");
        manager.setLanguage("ko");
        // The entrance id E001 comes from aihelp_entry_id, and the language set after show is also
        // passed through.
        assertEquals("app1 ko E001", AIHelpSupport.appId + " " + AIHelpSupport.language + " "
                + AIHelpSupport.shown.get(0).getEntranceId());
        AIHelpSupport.unreadMessageCount = 2;
        manager.login("u1", "Hero", "google");
        // Idling 5 and then 10 more minutes of looper time lets delayed work run; across both
        // windows exactly two unread:2 reports arrive after login:true.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals("u1", AIHelpSupport.loginConfig.getUserId());
        manager.logout();
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertEquals("[init:true, login:true, unread:2, unread:2]", calls.toString());
    }

    @Test
    public void pushToken() throws Exception {
        manager.setPushToken("early");
        // A token set before init is not passed on at once; init hands it over, as the next assert
        // shows.
        assertNull(AIHelpSupport.pushToken);
        init();
        assertEquals("early", AIHelpSupport.pushToken);
        manager = fresh();
        init();
        // Once initialised, a new token goes straight through.
        manager.setPushToken("late");
        assertEquals("late", AIHelpSupport.pushToken);
    }
}
