/*
 * Drives GooglePlatform's Google Play purchase flow end to end. Each test orders through
 * PayManager against the shared SdkServer, hands the order answer to platform.pay, and then
 * watches what the charge listener, the PayRoutes records and BillingClient's test store saw.
 * setUp registers the app keys and access token, resets the test store and the goods-to-SKU
 * mapping, and builds a fresh activity and platform. Tests that act out an app restart call
 * start() again. Purchases still awaiting server confirmation sit in the "google_order" shared
 * preferences, read through pending(). FusionSdkContext and PayRoutes are static, so settings such
 * as pay_notice and sdk_log are put back in finally blocks.
 */
package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.ln.google.GoogleBillingManager;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.CommentManager;
import com.valrovan.sdk.logic.PayManager;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.valrovan.stubserver.PayRoutes;
import com.valrovan.stubserver.ReportRoutes;
import com.valrovan.stubserver.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GooglePlatformTest {
    /**
     * The goods name sent with each order. PayRoutes.setSku maps it to SKU, so the order answer's
     * config carries SKU, as the paid-order test checks.
     */
    private static final String GOODS = "60 gems";
    private static final String SKU = "com.valrovan.gems60";

    /**
     * Filled by the charge listener and read by await's polling loop. A copy-on-write list lets
     * both sides touch it without locking.
     */
    private final List<String> charges = new CopyOnWriteArrayList<>();
    private SdkServer server;
    private Activity activity;
    private GooglePlatform platform;
    /** Runs between the order answer and the platform's purchase. */
    private Runnable beforePay;

    @Before
    public void setUp() throws Exception {
        // These must match the pair registered with server.addApp below so the server recognises
        // the app.
        FusionSdkContext.fusionAppId = "pay-app";
        FusionSdkContext.fusionAppKey = "pay-secret";
        server = SdkServer.shared();
        server.addApp("pay-app", "pay-secret");
        FusionSdkContext.initResult.access_token = "token-1";
        // Clears any test purchase left by an earlier test. With an empty store, a charge ends in
        // USER_CANCELED, as the default-store test shows.
        BillingClient.resetTestStore();
        PayRoutes.setSku(GOODS, SKU);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        platform = start();
    }

    /** What the hub does at init: the platform with the settings, then onCreate. */
    private GooglePlatform start() {
        GooglePlatform p = new GooglePlatform();
        // Idling the main looper after onCreate runs whatever the platform posted during start-up
        // before a test goes on.
        p.init(activity, ConfigWrapper.getInstance().getProperties(), null);
        p.onCreate(activity);
        ShadowLooper.idleMainLooper();
        return p;
    }

    /** What the hub does for a charge: the order, then its answer's data to the platform. */
    private void order() {
        // onComplete runs beforePay first and only then hands response.data to platform.pay. This
        // lets a test change settings after the order is placed but before the purchase reports
        // back.
        PayManager.getInstance(activity).order(activity, 600, "ext-1", "12", "cp-1", GOODS, "r1", "hero", "s1",
                "http://game.example/notify", "0", new IResponse<OrderResponse>() {
                    public void onStart() {
                    }

                    public void onComplete(OrderResponse response) {
                        if (beforePay != null) {
                            beforePay.run();
                        }
                        platform.pay(activity, response.data, new CallbackHandler.OnChargeListener() {
                            public void onSuccess(PayResult payResult) {
                                charges.add("success " + payResult.getPayIdentify());
                            }

                            public void onFailure(int errorCode, String errorMsg) {
                                charges.add("failure " + errorCode + " " + errorMsg);
                            }
                        });
                    }

                    // Order errors are recorded too, so a wait for a non-empty charges list ends
                    // either way.
                    public void onError(ValroVanFusionException exception) {
                        charges.add("order error");
                    }
                }, false, CommentManager.getInstance(activity).getCommentContent(), "0");
    }

    /**
     * Polls up to 500 rounds of 20 ms, about 10 s, idling the main looper each round so posted
     * callbacks run. The final assert turns a timeout into a failure instead of a silent pass.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Every purchase kept for a later resend, keyed as the platform stored it. An empty map means
     * each purchase was confirmed and removed.
     */
    private Map<String, ?> pending() {
        return activity.getSharedPreferences("google_order", Context.MODE_PRIVATE).getAll();
    }

    @Test
    public void paidOrderIsNotifiedConfirmedAndConsumed() throws Exception {
        // With a test purchase for SKU, the store reports the purchase as bought rather than
        // cancelled.
        BillingClient.setTestPurchase(SKU);
        order();
        await(() -> !charges.isEmpty());
        assertEquals("[success googleplay]", charges.toString());
        List<Map<String, String>> notifies = server.received(PayRoutes.NOTIFY);
        // The server and its request history are shared across tests, so the last notify is the
        // one from this test.
        Map<String, String> notify = notifies.get(notifies.size() - 1);
        // The notify's ext field carries the order id. The order's config must name SKU, and
        // credited must map the purchase token back to that same order.
        String orderId = notify.get("ext");
        assertEquals(SKU, ((Map<?, ?>) PayRoutes.orders.get(orderId).get("config")).get("sku"));
        assertEquals(orderId, PayRoutes.credited.get(notify.get("pay_token")));
        // Consuming happens after the server's confirmation, so it is awaited separately. Only
        // then is the pending map expected to be empty.
        await(() -> BillingClient.consumedTokens.contains(notify.get("pay_token")));
        assertTrue(pending().isEmpty());
    }

    @Test
    public void defaultStoreFailsTheChargeAndNotifiesNothing() throws Exception {
        // The notify count is taken first because the history is shared. An equal count afterwards
        // means the failed charge sent no notify.
        int notified = server.received(PayRoutes.NOTIFY).size();
        order();
        await(() -> !charges.isEmpty());
        assertEquals("[failure 1 USER_CANCELED]", charges.toString());
        assertEquals(notified, server.received(PayRoutes.NOTIFY).size());
    }

    @Test
    public void payNoticeIsShownFirstAndTheOrderSentWhenClosed() throws Exception {
        // With a pay notice set, the order is held back until the notice screen is closed.
        FusionSdkContext.initResult.pay_notice = "Double gems today";
        int ordered = server.received(PayRoutes.ORDER).size();
        try {
            order();
            // The first activity started is the notice dialog, not a purchase.
            Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(FusionNoticeDialogActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<FusionNoticeDialogActivity> notice =
                    Robolectric.buildActivity(FusionNoticeDialogActivity.class, intent).setup();
            // The content's first child is the dialog layout. Child 0 shows the notice text and
            // child 1 is clicked to close it.
            ViewGroup layout = (ViewGroup) ((ViewGroup) notice.get().findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("Double gems today", ((TextView) layout.getChildAt(0)).getText().toString());
            // The 300 ms pause gives any early order time to reach the server before its count is
            // checked as unchanged.
            Thread.sleep(300);
            assertEquals(ordered, server.received(PayRoutes.ORDER).size());
            layout.getChildAt(1).performClick();
            // The order count rises by one only after the notice has been clicked and torn down.
            notice.pause().stop().destroy();
            await(() -> !charges.isEmpty());
            assertEquals(ordered + 1, server.received(PayRoutes.ORDER).size());
        } finally {
            // The notice is static, so it is cleared even when an assert fails.
            FusionSdkContext.initResult.pay_notice = null;
        }
    }

    @Test
    public void unconfirmedPurchasesAreKeptAndSentAgain() throws Exception {
        // ret 1: kept under the order id, resent by the next init's checkOrder, removed once confirmed.
        BillingClient.setTestPurchase(SKU);
        // With a resend asked of the server, the first notify is not confirmed and the purchase
        // stays in pending under its order id.
        PayRoutes.askResend(1);
        order();
        await(() -> pending().size() == 1);
        String orderId = pending().keySet().iterator().next();
        // A new platform instance acts out the next launch, whose init resends the kept purchase.
        platform = start();
        // Moves the main looper's clock forward 6 s, so delayed work posted by that init runs
        // without real waiting.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        await(() -> pending().isEmpty() && PayRoutes.credited.containsValue(orderId));
        // Neither the kept purchase nor its resend reached the game's charge listener.
        assertTrue(charges.isEmpty());

        // A network error: the game hears it, the purchase stays owned; role type "3" reports it again.
        Properties settings = ConfigWrapper.getInstance().getProperties();
        String url = settings.getProperty("sdk_url");
        // Right before the purchase, the SDK URL is pointed at a local port where no server is
        // expected to listen. The notify that follows the purchase therefore fails with a network
        // error.
        beforePay = () -> settings.setProperty("sdk_url", "http://127.0.0.1:9");
        try {
            order();
            await(() -> pending().size() == 1);
        } finally {
            // Both the hook and the URL are restored so later tests reach the server again.
            beforePay = null;
            settings.setProperty("sdk_url", url);
        }
        // Charges was empty before this order, so the first entry is this order's failure, with
        // code -1.
        assertTrue(charges.get(0).startsWith("failure -1"));
        GameRoleBean role = new GameRoleBean();
        role.setType("3");
        // Role type "3" sends the kept purchase again. Two consumed tokens in all means both
        // tests' purchases were consumed.
        platform.setRoleData(activity, role);
        await(() -> pending().isEmpty() && BillingClient.consumedTokens.size() == 2);
        // The resend on role type "3" does not call the listener again, so only the network
        // failure was heard.
        assertEquals(1, charges.size());
    }

    @Test
    public void purchaseWithoutOrderIdIsAPreRegistrationReward() throws Exception {
        GameRoleBean role = new GameRoleBean();
        role.setType("1");
        role.setRoleid("r7");
        role.setLevel("3");
        role.setRolename("hero");
        role.setServer_id("s2");
        // A role is set before buying so the purchase can be tied to a role.
        platform.setRoleData(activity, role);
        BillingClient.setTestPurchase("com.kr.lfhsgp.666");
        PayRoutes.askResend(1);
        // Paying with an empty order id outside the order flow is what makes this purchase a
        // reward rather than a charge.
        GoogleBillingManager.getInstance().pay(activity, "com.kr.lfhsgp.666", "");
        await(() -> pending().size() == 1);
        platform = start();
        // The rebuilt platform has no role yet, so it is given again before the delayed resend.
        // The reward then records roleid r7.
        platform.setRoleData(activity, role);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        await(() -> pending().isEmpty());
        Map<String, String> reward = server.received(PayRoutes.REWARD).get(0);
        assertEquals("r7", PayRoutes.rewards.get(reward.get("pay_token")).get("roleid"));
        assertTrue(charges.isEmpty());
    }

    @Test
    public void billingStepsReachTheSdkLogWhenEnabled() throws Exception {
        // Logging is switched on before start() rebuilds the platform, so its launch and init
        // steps are logged.
        FusionSdkContext.initResult.sdk_log = 1;
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        try {
            platform = start();
            order();
            await(() -> !charges.isEmpty());
        } finally {
            FusionSdkContext.initResult.sdk_log = 0;
        }
        // Log entries arrive asynchronously and may come after the charge ends, so they are
        // awaited separately.
        await(() -> PayRoutes.logs.toString().contains("type=LAUNCH"));
        assertTrue(PayRoutes.logs.toString().contains("type=INIT"));
    }

    @Test
    public void invokeMethods() throws Exception {
        // Game-log steps go to the log centre once the game sent its device uuid.
        ReportRoutes.of(server).setLogKey("valrovan-log-key");
        // The device uuid is sent first. The report that follows must carry it as rd_device_id.
        platform.invokeMethod(activity, "sendGameDeviceUuid", "{\"uuid\":\"dev-9\"}");
        ReportGameLogManager.getInstance().report(3, "login shown");
        await(() -> ReportRoutes.of(server).logSteps.toString().contains("rd_device_id=dev-9"));

        // The review flow runs on the first call and answers through compatCallback.
        List<String> compat = new CopyOnWriteArrayList<>();
        // Records each compat callback key; returning null is all the platform needs from the
        // listener.
        CallbackHandler.setCompatListener(key -> {
            compat.add(key);
            return null;
        });
        platform.invokeMethod(activity, "openGoogleGrade", "");
        await(() -> compat.size() == 1);
        assertTrue(compat.get(0).contains("openGoogleGrade"));
        // ReviewManagerFactory.calls shows that the review flow was actually launched.
        assertTrue(ReviewManagerFactory.calls.contains("launchReviewFlow"));

        // doCrop writes the centre square, at most 100x100.
        File source = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // A 300x200 source has a 200x200 centre square, taken from x 50 to 250, which is then
            // scaled down to 100x100.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        platform.invokeMethod(activity, "doCrop", "{\"cropUriStr\":\"" + Uri.fromFile(source) + "\"}");
        // The crop is written as icon.jpg in the app's external files directory.
        Bitmap icon = BitmapFactory.decodeFile(new File(activity.getExternalFilesDir(null), "icon.jpg").getPath());
        assertEquals(100, icon.getWidth());
        assertEquals(100, icon.getHeight());
    }
}
