/*
 * Base for the account screen tests: before each test it registers an app with the shared
 * SdkServer, gives the device an Android ID, points the protocol URL at the local server and
 * installs a login listener. The static helpers find views by resource name, type, click and poll
 * the main looper until a condition holds.
 */
package com.valrovan.official.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.widget.EditText;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.stubserver.SdkServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Drives the account screens against the server stand-in; logins the game heard land in logins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountScreenTest {
    /**
     * A copy-on-write list lets the polling loop read it while the listener appends.
     */
    protected final List<String> logins = new CopyOnWriteArrayList<>();

    @Before
    public void setUpServer() throws Exception {
        // The same id and key go to the SDK context and to the server, so both sides use one pair.
        FusionSdkContext.fusionAppId = "acc-app";
        FusionSdkContext.fusionAppKey = "acc-secret";
        SdkServer.shared().addApp("acc-app", "acc-secret");
        // A device has an Android ID (the guest account's device id is made from it).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "acc-device");
        // A new InitResultBean each test, so values set by earlier tests don't carry over.
        ValroVanContext.initResultBean = new ValroVanContext.InitResultBean();
        ValroVanContext.initResultBean.protocalUrl = "http://127.0.0.1:18480/page/protocol";
        CallbackHandler.setOnUserListener(new CallbackHandler.OnUserListener() {
            @Override
            public void onLoginSuccess(String account, String unionId, String token) {
                // Only logins carrying both a unionId and a token are counted; one missing either
                // never satisfies awaitLogin.
                if (unionId != null && token != null) {
                    logins.add(account);
                }
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMsg) {
            }

            @Override
            public void onLogout() {
            }
        });
    }

    static String unique(String prefix) {
        // nanoTime modulo 100000000 in base 36 is at most six characters, since 36^5 is 60466176
        // and 36^6 exceeds the modulus.
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    static <V> V view(Activity activity, String id) {
        // The cast is unchecked; a wrong type fails with ClassCastException where the caller uses
        // the view.
        return (V) activity.findViewById(ResourcesUtil.get().getId(id));
    }

    static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    static void click(Activity activity, String id) {
        ((android.view.View) view(activity, id)).performClick();
        // Idling runs the work the click posted, such as toasts, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper until done (the server's answer arrived), 10 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more so a time-out fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /** The screen ended in checkCert: the game heard the login, and the screen closed. */
    void awaitLogin(Activity activity, String account) throws InterruptedException {
        await(() -> logins.contains(account));
        assertTrue(activity.isFinishing());
    }
}
