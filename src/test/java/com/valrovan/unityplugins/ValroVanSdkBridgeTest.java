/*
 * Drives ValroVanSdkBridge's static entry points the way Unity calls them and reads the replies
 * UnityPlayer records in messages. Each message is a string array whose third element is JSON with
 * an action code under ACTION_CODE_KEY. These tests use the codes "1" init, "2" login, "3" logout,
 * "4" pay, "5" exit, "6" push token, "7" compat callback and "16" uuid. startGame registers the
 * app on the shared SdkServer, makes a fresh activity current and clears the messages and the test
 * store. Most tests call init() first, which asserts success and clears messages so that later
 * lookups see only replies to the test's own calls.
 */
package com.valrovan.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.PlayGames;
import com.unity3d.player.UnityPlayer;
import com.valrovan.official.activity.OverSeaValrovanLoginActivity;
import com.navercorp.nng.android.sdk.NNGLink;
import com.valrovan.official.aihelp.AiHelpManagerTest;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dao.UuidDaoDbImpl;
import com.valrovan.official.jsbridge.logic.HwLnSdkJsApiAdapter;
import com.valrovan.official.naver.NaverManager;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.push.ValroVanPush;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.logic.WebTests;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDKTest;
import com.valrovan.sdk.tracecheck.bean.TraceInfo;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.stubserver.AccountRoutes;
import com.valrovan.stubserver.InitRoutes;
import com.valrovan.stubserver.SdkServer;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Each job through the bridge, as Unity calls it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ValroVanSdkBridgeTest {
    private Activity game;
    private SdkServer server;

    @Before
    public void startGame() throws Exception {
        server = SdkServer.shared();
        server.addApp("hub-app", "hub-secret");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "hub-device");
        ConfigWrapper.getInstance().getProperties().setProperty("aihelp_app_id", "hub-aihelp");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge works in whatever activity UnityPlayer.currentActivity holds.
        UnityPlayer.currentActivity = game;
        UnityPlayer.messages.clear();
        BillingClient.resetTestStore();
    }

    /** The last message Unity got with that action code, waiting up to 10 s for it. */
    private static JSONObject message(String action) throws Exception {
        // Waits until a match exists, then looks again so the newest match is returned.
        await(() -> find(action) != null);
        return find(action);
    }

    private static JSONObject find(String action) {
        // Scans from newest to oldest. Messages that aren't JSON or lack the action key are
        // skipped by the catch.
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            try {
                JSONObject json = new JSONObject(UnityPlayer.messages.get(i)[2]);
                if (action.equals(json.getString(ValroVanSdkBridge.ACTION_CODE_KEY))) {
                    return json;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s, idling the main looper after each sleep so posted
        // replies get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private void init() throws Exception {
        ValroVanSdkBridge.init("{\"appId\":\"hub-app\",\"appSecret\":\"hub-secret\"}");
        assertEquals("0", message("1").getString("result_code"));
        UnityPlayer.messages.clear();
    }

    @Test
    public void initSucceedsAndFailsWithTheErrorOfNoAppInfoOrARefusal() throws Exception {
        // Input that isn't JSON fails with -1. An unknown app id is refused by the server with
        // error 1001 and "unknown app".
        ValroVanSdkBridge.init("not json");
        assertEquals("-1", message("1").getString("result_code"));
        UnityPlayer.messages.clear();
        ValroVanSdkBridge.init("{\"appId\":\"unknown-app\",\"appSecret\":\"x\"}");
        JSONObject refused = message("1");
        assertEquals("-1", refused.getString("result_code"));
        assertEquals(1001, refused.getInt("error_code"));
        assertEquals("unknown app", refused.getString("error_msg"));
        UnityPlayer.messages.clear();
        init();
    }

    @Test
    public void theSdkLanguageFollowsTheInitAnswer() throws Exception {
        try {
            for (String language : new String[]{"ko", "en"}) {
                // The init answer carries this language, and ResourcesUtil's locale must follow it
                // for both values.
                InitRoutes.language = language;
                init();
                assertEquals(language, ResourcesUtil.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
            }
        } finally {
            InitRoutes.language = "en";
        }
    }

    @Test
    public void loginOnTheScreenReachesUnityThenLogout() throws Exception {
        init();
        // The account is created on the server first so the login screen's submit succeeds.
        String token = AccountRoutes.addAccount("hubplayer", "secret123", 1);
        assertNotNull(token);
        ValroVanSdkBridge.login();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(OverSeaValrovanLoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(OverSeaValrovanLoginActivity.class, intent).setup().get();
        ResourcesUtil res = ResourcesUtil.get();
        ((EditText) screen.findViewById(res.getId("ln_ovs_login_account_edt"))).setText("hubplayer");
        ((EditText) screen.findViewById(res.getId("ln_ovs_login_account_psw_edt"))).setText("secret123");
        // Submitting the filled login screen sends Unity a code "2" reply with the account, a
        // union id and a token.
        screen.findViewById(res.getId("ln_ovs_account_login_submit_btn")).performClick();
        JSONObject login = message("2");
        assertEquals("hubplayer", login.getString("account"));
        assertFalse(login.getString("union_id").isEmpty());
        assertFalse(login.getString("token").isEmpty());
        ValroVanSdkBridge.logout();
        assertEquals("0", message("3").getString("result_code"));
    }

    @Test
    public void payWithAPurchaseSucceedsTheDefaultStoreFailsAndBadJsonFailsAtOnce() throws Exception {
        init();
        String pay = "{\"order_id\":\"g-1\",\"good_name\":\"gems\",\"amount\":600,\"server_id\":\"s1\","
                + "\"role_name\":\"Hero\",\"role_level\":\"3\",\"extension\":\"\"}";
        int orders = server.received("/sdk/pay/order").size();
        // JSON with only an order id fails with -1 before any order request reaches the server.
        ValroVanSdkBridge.pay("{\"order_id\":\"g-0\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(orders, server.received("/sdk/pay/order").size());
        assertEquals("-1", message("4").getString("result_code"));
        UnityPlayer.messages.clear();
        ValroVanSdkBridge.pay(pay);
        assertEquals("-1", message("4").getString("result_code"));
        UnityPlayer.messages.clear();
        // With a test purchase for "gems" the same pay succeeds. A new order id, g-2, is used for
        // the retry.
        BillingClient.setTestPurchase("gems");
        ValroVanSdkBridge.pay(pay.replace("g-1", "g-2"));
        assertEquals("0", message("4").getString("result_code"));
    }

    @Test
    public void enterGameFetchesPopupsRebateAndCertificationAndNoTypeDoesNothing() throws Exception {
        init();
        int roles = server.received("/sdk/role").size();
        // Role data without a type sends no role request.
        ValroVanSdkBridge.setRoleData("{\"role_id\":\"r1\",\"role_create_time\":\"1\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(roles, server.received("/sdk/role").size());
        // Type "3" triggers the popup list, rebate, certification and role requests. The server
        // stores role_create_time under the key "s1/r1".
        ValroVanSdkBridge.setRoleData("{\"type\":\"3\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"server_id\":\"s1\",\"role_create_time\":\"1700000001\"}");
        await(() -> !server.received("/sdk/popup/list").isEmpty() && !server.received("/sdk/rebate/act").isEmpty()
                && !server.received("/sdk/user/checkVnCert").isEmpty() && server.received("/sdk/role").size() > roles);
        assertEquals("1700000001", InitRoutes.createTimes.get("s1/r1"));
    }

    @Test
    public void deviceAnswers() throws Exception {
        init();
        // Clearing the UuidDaoDbImpl singleton by reflection makes the next getUuid start afresh.
        // Doing it twice shows that the uuid survives a restart.
        Field dao = UuidDaoDbImpl.class.getDeclaredField("sInstance");
        dao.setAccessible(true);
        dao.set(null, null);
        String uuid = ValroVanSdkBridge.getUuid();
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, message("16").getString("uuid"));
        dao.set(null, null);
        assertEquals("kept across restarts", uuid, ValroVanSdkBridge.getUuid());
        assertFalse(ValroVanSdkBridge.isEmulator() && ValroVanSdkBridge.isRoot());
        ValroVanSdkBridge.getPushToken();
        // The push token sent to Unity is the same id ValroVanPush gives for this activity.
        assertEquals(ValroVanPush.getPushId(game), message("6").getString("push_token"));
    }

    @Test
    public void invokeMethodOpensAiHelpAndACompatCallbackReachesUnity() throws Exception {
        init();
        AIHelpSupport.shown.clear();
        ValroVanSdkBridge.valrovanInvokeMethod("openAiHelp", "");
        await(() -> !AIHelpSupport.shown.isEmpty());
        // A Play Games account is set so loadAchievementsInfo answers through a code "7" compat
        // callback, whose key is spelled "campat_callback_key".
        PlayGames.setTestAccount("hub-player");
        ValroVanSdkBridge.valrovanInvokeMethod("loadAchievementsInfo", "");
        assertTrue(message("7").getString("campat_callback_key").contains("loadAchievementsInfo"));
        // The Naver home counter must rise by exactly one for this call.
        int homes = NNGLink.homeStarts;
        ValroVanSdkBridge.valrovanInvokeMethod(NaverManager.METHOD_KEY_START_HOME, "");
        assertEquals(homes + 1, NNGLink.homeStarts);
    }

    @Test
    public void aiHelpGetsThePushIdAndTheGameHearsTheUnreadCount() throws Exception {
        AiHelpManagerTest.fresh();
        // Three unread messages. After init, AIHelp must hold the push id, and entering the game
        // with type "3" must pass the count on to Unity.
        AIHelpSupport.unreadMessageCount = 3;
        try {
            init();
            assertEquals(ValroVanPush.getPushId(game), AIHelpSupport.pushToken);
            ValroVanSdkBridge.setRoleData("{\"type\":\"3\",\"role_id\":\"r2\",\"server_id\":\"s1\",\"role_create_time\":\"1\"}");
            // The count sits inside JSON nested as an escaped string, which is why the match
            // includes backslashes.
            await(() -> UnityPlayer.messages.stream().anyMatch(m -> m[2].contains(ValroVanSdk.METHOD_KEY_AIHELP_UNREAD)
                    && m[2].contains("\\\"count\\\":3")));
        } finally {
            // The unread count is static, so it is reset even if an assert fails.
            AIHelpSupport.unreadMessageCount = 0;
        }
    }

    @Test
    public void jsBridgeBindsGoogleAndEmailScanOpensThePageAndExit() throws Exception {
        init();
        Field adapter = HwLnSdkJsApiAdapter.class.getDeclaredField("sInstance");
        adapter.setAccessible(true);
        // Clearing the adapter singleton makes the next getInstance(game) call create it anew.
        adapter.set(null, null);
        String page = ValroVanContext.initResultBean.protocalUrl;
        // Scan loads the page into RxUtil's web view, and the page must have been served with
        // status 200.
        ValroVanSdkBridge.scan(page);
        assertEquals(page, shadowOf(RxUtil.get().getWebView()).getLastLoadedUrl());
        assertEquals(200, WebTests.served(page));
        GoogleSignIn.setTestAccount("google-id-token", "42");
        HwLnSdkJsApiAdapter.getInstance(game).bindThirdChannel("google");
        ShadowLooper.idleMainLooper();
        // bindThirdChannel starts a Google sign-in for a result. That result is fed back through
        // ValroVanSdk.onActivityResult, after which the web view loads a URL carrying the id
        // token.
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        ValroVanSdk.getInstance(game).onActivityResult(game, signIn.requestCode, Activity.RESULT_OK, signIn.intent);
        await(() -> String.valueOf(shadowOf(RxUtil.get().getWebView()).getLastLoadedUrl()).contains("google-id-token"));
        // An email bind answers Unity through a compat callback whose key contains jsBindCallback.
        HwLnSdkJsApiAdapter.getInstance(game).bindEmail("{}");
        assertTrue(message("7").getString("campat_callback_key").contains("jsBindCallback"));
        ValroVanSdkBridge.exit();
        // Exit replies with code "5" and exit_type 1.
        assertEquals(1, message("5").getInt("exit_type"));
    }

    /** Starts the trace check afresh (init is ignored until destroy), with collection on or off. */
    private static void restartTraceCheck(boolean on) throws Exception {
        LNTraceCheckSDK.destroy();
        // Only the setting changes here. The bridge init calls that follow in the test start
        // collection with it.
        ConfigWrapper.getInstance().getProperties().setProperty("trace_check", String.valueOf(on));
    }

    @Test
    public void withTraceOnTheGamesCallsAndHowTheyEndedAreRecorded() throws Exception {
        restartTraceCheck(true);
        try {
            ValroVanSdkBridge.init("{\"appId\":\"unknown-app\",\"appSecret\":\"x\"}");
            message("1");
            UnityPlayer.messages.clear();
            init();
            // Trace must record the failed init, the successful init, and this pay's call and
            // failure, with order id, goods name and amount.
            ValroVanSdkBridge.pay("{\"order_id\":\"t-1\",\"good_name\":\"gems\",\"amount\":600,\"server_id\":\"s1\","
                    + "\"role_name\":\"Hero\",\"role_level\":\"3\",\"extension\":\"\"}");
            message("4");
            StringBuilder all = new StringBuilder();
            // Waits for at least six SDK_LOG records, then joins each record's param and content
            // into one line so the calls and their outcomes can be searched.
            for (TraceInfo info : LNTraceCheckSDKTest.stored(TraceType.SDK_LOG, 6)) {
                all.append(info.getParam()).append(": ").append(info.getContent()).append('\n');
            }
            assertTrue(all.toString(), all.indexOf("init: failed: 1001 unknown app") >= 0 && all.indexOf("init: success") >= 0
                    && all.indexOf("pay: orderId=t-1, goodName=gems, amount=600") >= 0 && all.indexOf("pay: failed: ") >= 0);
        } finally {
            // Trace is switched off again so later tests run without it.
            restartTraceCheck(false);
        }
    }
}
