/*
 * Drives the SDK through the Unity bridge in the order a game calls it: init, login, role report
 * and payment, then device queries, a custom method, a scan, logout and exit. Between stages
 * settle() gives server answers time to arrive and runs the main looper, so callbacks reach
 * UnityPlayer.messages. The test only prints results and asserts nothing.
 */
package com.valrovan.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.stubserver.ReportRoutes;
import com.valrovan.stubserver.SdkServer;
import com.valrovan.unityplugins.ValroVanSdkBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the Unity game's part under Robolectric. It starts the SDK server stand-in, creates
 * the game Activity (which forwards its lifecycle to the hub), calls the bridge as Unity would, and
 * prints every message Unity receives. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    /**
     * The same id and secret are registered with the server and sent in the init JSON, so the pair
     * matches on both sides.
     */
    static final String APP_ID = "1001";
    static final String APP_SECRET = "example-secret";

    /** The game's Activity, as Unity's player Activity forwards its lifecycle. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Bridge methods take no Activity; this static field is where the current one is
            // published, as Unity's player does.
            UnityPlayer.currentActivity = this;
        }

        @Override
        protected void onResume() {
            super.onResume();
            // Forwarded after super on the way in and before super on the way out, as onDestroy
            // below does.
            ValroVanSdk.getInstance(this).onResume(this);
        }

        @Override
        protected void onPause() {
            ValroVanSdk.getInstance(this).onPause(this);
            super.onPause();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ValroVanSdk.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ValroVanSdk.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            ValroVanSdk.getInstance(this).onConfigurationChanged(this, newConfig);
        }

        @Override
        protected void onDestroy() {
            ValroVanSdk.getInstance(this).onDestroy(this);
            super.onDestroy();
        }
    }

    @Test
    public void play() throws Exception {
        SdkServer server = SdkServer.shared();
        server.addApp(APP_ID, APP_SECRET);
        // The server gets the same log_key the SDK reads from its config, or an empty one when
        // none is set.
        ReportRoutes.of(server).setLogKey(ConfigWrapper.getInstance().get("log_key", ""));
        // The emulated device's Android ID, as a phone has one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // setup() runs create, start and resume, so the hub already has the Activity before init.
        Robolectric.buildActivity(GameActivity.class).setup();

        ValroVanSdkBridge.init("{\"appId\":\"" + APP_ID + "\",\"appSecret\":\"" + APP_SECRET + "\"}");
        // One second for the init answer before login is called.
        settle(1);
        ValroVanSdkBridge.login();
        ValroVanSdkBridge.setRoleData("{\"type\":\"3\",\"role_create_time\":\"1700000000\",\"role_id\":\"r1\","
                + "\"role_name\":\"Hero\",\"role_level\":\"10\",\"server_id\":\"s1\",\"server_name\":\"One\"}");
        ValroVanSdkBridge.pay("{\"order_id\":\"game-order-1\",\"good_name\":\"gems\",\"amount\":600,\"server_id\":\"s1\","
                + "\"role_name\":\"Hero\",\"role_level\":\"10\",\"extension\":\"\"}");
        // Two seconds for the login, role and payment answers.
        settle(2);
        System.out.println("getUuid -> " + ValroVanSdkBridge.getUuid());
        System.out.println("isEmulator -> " + ValroVanSdkBridge.isEmulator());
        System.out.println("isRoot -> " + ValroVanSdkBridge.isRoot());
        ValroVanSdkBridge.getPushToken();
        ValroVanSdkBridge.valrovanInvokeMethod("loadAchievementsInfo", "");
        // The scanned URL points at the local server's protocol page on its default port.
        ValroVanSdkBridge.scan("http://127.0.0.1:" + SdkServer.DEFAULT_PORT + "/page/protocol");
        ValroVanSdkBridge.logout();
        ValroVanSdkBridge.exit();
        settle(1);
        System.out.println("Unity received " + UnityPlayer.messages.size() + " messages.");
    }

    /** Lets the server answers and the main looper run for a while. */
    private static void settle(int seconds) throws InterruptedException {
        // 20 rounds per second: each runs posted main-thread work, then sleeps 50 ms so the
        // server's threads can answer; settle(2) is 40 rounds, about 2 s.
        for (int i = 0; i < seconds * 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
