package com.valrovan.official.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;
import com.valrovan.sdk.open.CallbackHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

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
        PlayGames.addTestAchievement("first", "First", 0, false);
        PlayGames.addTestAchievement("steps", "Steps", 10, false);
        PlayGames.addTestAchievement("secret", "Secret", 0, true);
        CallbackHandler.setCompatListener(key -> loaded = key);
    }

    @After
    public void reset() {
        PlayGames.setTestAccount(null);
        CallbackHandler.setCompatListener(null);
    }

    /** The loaded list as "id:state:steps" entries. */
    private String load() throws Exception {
        loaded = null;
        manager.load(activity);
        ShadowLooper.idleMainLooper();
        JSONObject key = new JSONObject(loaded);
        assertEquals(GoogleAchievementsManager.METHOD_KEY_LOAD, key.getString("method"));
        JSONArray list = key.getJSONObject("data").getJSONArray("achievementList");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            out.append(a.getString("id")).append(':').append(a.getInt("state")).append(':').append(a.optInt("currentSteps")).append(' ');
        }
        return out.toString();
    }

    @Test
    public void actionsQueuedDuringSignInAllRunOnceItSucceeds() throws Exception {
        PlayGames.setTestAccount("player-1");
        manager.unlock(activity, "first");
        manager.increment(activity, "steps", 3);
        manager.increment(activity, "steps", 4);
        manager.reveal(activity, "secret");
        manager.show(activity);
        ShadowLooper.idleMainLooper();
        assertEquals("first:0:0 steps:1:7 secret:1:0 ", load());
        manager.setSteps(activity, "steps", 10);
        assertEquals("first:0:0 steps:0:10 secret:1:0 ", load());
        ShadowActivity.IntentForResult shown = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
    }

    @Test
    public void actionsQueuedDuringFailedSignInAreDropped() throws Exception {
        manager.unlock(activity, "first");
        manager.load(activity);
        ShadowLooper.idleMainLooper();
        assertNull(loaded);
        PlayGames.setTestAccount("player-1");
        assertEquals("first:1:0 steps:1:0 secret:2:0 ", load());
    }
}
