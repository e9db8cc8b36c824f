/*
 * Drives NaverManager's login and lounge-home calls under Robolectric. Each login test seeds token
 * values with NaverIdLoginSDK.setTestTokens, or leaves them cleared. It then calls login, whose
 * callback writes whichever outcome fires into result as one string, and drains the main looper
 * before the assertion reads it. reset clears the tokens after every test, so the next test starts
 * with none.
 */
package com.valrovan.official.naver;

import static org.junit.Assert.*;

import android.app.Activity;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nng.android.sdk.NNGLink;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NaverManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private String result;

    @After
    public void reset() {
        NaverIdLoginSDK.setTestTokens(null, null, 0, null);
    }

    private void login() {
        NaverManager.getInstance().login(activity, new NaverManager.NaverCallback() {
            public void loginSuccess(String at, String rt, String exp, String type, String state) {
                // Joins the five values without separators: tokens "at", "rt", expiry 3600 and
                // type "b" give "atrt3600bOK", so the state passed on success is "OK".
                result = at + rt + exp + type + state;
            }
            public void logoutSuccess(String at, String rt, String exp, String type, String state) {
                result = "out";
            }
            public void loginFailure(String errorCode, String errorDescription) {
                result = "fail:" + errorCode;
            }
        });
        // Runs any callback the login posted to the main looper; the tests read result right after
        // this returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginGivesTokens() {
        NaverIdLoginSDK.setTestTokens("at", "rt", 3600L, "b");
        login();
        assertEquals("atrt3600bOK", result);
    }

    @Test
    public void loginFailure() {
        // No tokens are seeded here, since reset cleared them, and the login reports failure with
        // error code user_cancel.
        login();
        assertEquals("fail:user_cancel", result);
    }

    @Test
    public void loungeHome() {
        // Reads the shared static counter first, so the check is for exactly one new start
        // whatever earlier tests left in it.
        int before = NNGLink.homeStarts;
        NaverManager.getInstance().startHome(activity);
        assertEquals(before + 1, NNGLink.homeStarts);
    }
}
