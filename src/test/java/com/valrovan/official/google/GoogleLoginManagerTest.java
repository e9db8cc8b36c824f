package com.valrovan.official.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final GoogleLoginManager manager = GoogleLoginManager.getInstance();
    private String result;

    @After
    public void reset() {
        GoogleSignIn.setTestAccount(null, null);
        manager.logout(activity);
    }

    /** Logs in and returns the screen's answer the way the game's onActivityResult forwards it. */
    private void login() {
        manager.init(activity);
        manager.login(activity, new GoogleLoginManager.GoogleLoginCallback() {
            public void loginSuccess(GoogleSignInAccount account) { result = "ok:" + account.getId(); }
            public void loginFailure(ApiException e) { result = "fail:" + e.getMessage(); }
        });
        ShadowActivity.IntentForResult screen = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        manager.activityForResult(screen.requestCode, Activity.RESULT_OK, null);
    }

    @Test
    public void loginGivesAccountSigningOutTheSignedInOneFirst() {
        GoogleSignIn.setTestAccount("token-1", "player-1");
        login();
        assertEquals("ok:player-1", result);
        GoogleSignIn.setTestAccount("token-2", "player-2");
        login();
        assertEquals("ok:player-2", result);
        manager.logout(activity);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void failedSignInGivesLoginFailure() {
        login();
        assertEquals("fail:12501: Sign in action cancelled", result);
    }
}
