/*
 * Tests how GoogleAchievementsManager unlocks, increments, reveals, sets steps and lists
 * achievements against PlayGames accounts. load sends its result as JSON text through the compat
 * listener of CallbackHandler, and the helper load parses data.achievementList into
 * "id:state:steps " entries. Setup builds a new singleton by reflection and registers three
 * achievements: a and c with no steps, b with 10 steps, and c hidden. States follow Play Games
 * values: 0 unlocked, 1 revealed, 2 hidden.
 */
package com.valrovan.official.google;

import static org.junit.Assert.*;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;
import com.valrovan.sdk.open.CallbackHandler;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GoogleAchievementsManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private GoogleAchievementsManager manager;
    private String loaded;

    @Before
    public void setUp() throws Exception {
        Field instance = GoogleAchievementsManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = GoogleAchievementsManager.getInstance();
        PlayGames.addTestAchievement("a", "First", 0, false);
        PlayGames.addTestAchievement("b", "Steps", 10, false);
        PlayGames.addTestAchievement("c", "Secret", 0, true);
        // The listener's argument is the JSON text that load() parses.
        CallbackHandler.setCompatListener(key -> loaded = key);
    }

    @After
    public void reset() {
        PlayGames.setTestAccount(null);
        CallbackHandler.setCompatListener(null);
    }

    private String load() throws Exception {
        loaded = null;
        manager.load(activity);
        ShadowLooper.idleMainLooper();
        JSONArray list = new JSONObject(loaded).getJSONObject("data").getJSONArray("achievementList");
        String out = "";
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            // optInt gives 0 when an entry has no currentSteps field.
            out += a.get("id") + ":" + a.get("state") + ":" + a.optInt("currentSteps") + " ";
        }
        return out;
    }

    @Test
    public void queuedActionsRun() throws Exception {
        PlayGames.setTestAccount("p1");
        manager.unlock(activity, "a");
        manager.increment(activity, "b", 3);
        manager.reveal(activity, "c");
        manager.show(activity);
        ShadowLooper.idleMainLooper();
        // a is unlocked, b is revealed with 3 steps, and c is revealed.
        assertEquals("a:0:0 b:1:3 c:1:0 ", load());
        manager.setSteps(activity, "b", 10);
        // Setting b to 10 steps, its full count, unlocks it.
        assertEquals("a:0:0 b:0:10 c:1:0 ", load());
        // show started the VIEW_ACHIEVEMENTS screen for a result.
        ShadowActivity.IntentForResult shown = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
    }

    @Test
    public void queuedActionsDropped() throws Exception {
        // Without an account, load sends nothing, and the unlock is dropped: after sign-in a is
        // still state 1.
        manager.unlock(activity, "a");
        manager.load(activity);
        ShadowLooper.idleMainLooper();
        assertNull(loaded);
        PlayGames.setTestAccount("p1");
        assertEquals("a:1:0 b:1:0 c:2:0 ", load());
    }
}
