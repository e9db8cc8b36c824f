/*
 * Checks GoogleLoginManager sign-in and sign-out. The login helper runs init and login, then feeds
 * the request code of the started sign-in intent back into activityForResult with RESULT_OK.
 * GoogleSignIn.setTestAccount decides which account, if any, that sign-in returns. A second login
 * with a new account yields the new id, logout clears the last signed-in account, and with no
 * account the ApiException message carries status 12501, sign-in cancelled.
 */
package com.valrovan.official.google;

import static org.junit.Assert.*;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.*;
import com.google.android.gms.common.api.ApiException;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final GoogleLoginManager manager = GoogleLoginManager.getInstance();
    private String result;

    @After
    public void reset() {
        GoogleSignIn.setTestAccount(null, null);
        // Signs out so a later test does not start with this test's account.
        manager.logout(activity);
    }

    private void login() {
        manager.init(activity);
        manager.login(activity, new GoogleLoginManager.GoogleLoginCallback() {
            // The id reported is the second value given to setTestAccount, for example "p1".
            public void loginSuccess(GoogleSignInAccount account) { result = "ok:" + account.getId(); }
            public void loginFailure(ApiException e) { result = "fail:" + e.getMessage(); }
        });
        ShadowActivity.IntentForResult screen = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        manager.activityForResult(screen.requestCode, Activity.RESULT_OK, null);
    }

    @Test
    public void loginSignsOutFirstLogoutAndFailure() {
        GoogleSignIn.setTestAccount("t1", "p1");
        login();
        assertEquals("ok:p1", result);
        GoogleSignIn.setTestAccount("t2", "p2");
        login();
        assertEquals("ok:p2", result);
        manager.logout(activity);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        GoogleSignIn.setTestAccount(null, null);
        login();
        assertEquals("fail:12501: Sign in action cancelled", result);
    }
}
