/*
 * Tests KaKaoLoginManager login and logout. UserApiClient switches decide whether KakaoTalk login
 * is available, what token account login yields, and what error talk login raises. The login
 * helper uses a new activity each time and idles the main looper so callbacks arrive before the
 * asserts. When talk login is available it returns the token. A Cancelled error ends the attempt
 * with a failure, while any other talk error, such as NotSupported, falls back to account login.
 */
package com.valrovan.official.kakao;

import static org.junit.Assert.*;

import android.app.Activity;

import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.UserApiClient;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class KaKaoLoginManagerTest {
    private final List<String> calls = new ArrayList<>();
    private final KaKaoLoginManager.KaKaoCallback callback = new KaKaoLoginManager.KaKaoCallback() {
        public void loginSuccess(String token) { calls.add("ok:" + token); }
        public void loginFailure(String errorMsg) { calls.add("fail:" + errorMsg); }
        public void logoutSuccess() { calls.add("out"); }
        public void logoutFail(String errorMsg) { calls.add("outFail"); }
    };

    /**
     * The switches are static, so they are cleared to keep one test's setup out of the next.
     */
    @After
    public void reset() {
        UserApiClient.setTestAccount(null);
        UserApiClient.setTestKakaoTalkLoginAvailable(false);
        UserApiClient.setTestKakaoTalkError(null);
    }

    private void login(boolean talk, String token) {
        UserApiClient.setTestKakaoTalkLoginAvailable(talk);
        UserApiClient.setTestAccount(token);
        KaKaoLoginManager.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get(), callback);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void accountLoginLogout() {
        login(false, "t2");
        KaKaoLoginManager.getInstance().logout(callback);
        ShadowLooper.idleMainLooper();
        assertEquals("[ok:t2, out]", calls.toString());
    }

    @Test
    public void talkLoginCancelEndsItAndOtherErrorsFallBackToAccountLogin() {
        login(true, "t1");
        UserApiClient.setTestKakaoTalkError(ClientErrorCause.Cancelled);
        login(true, "t2");
        UserApiClient.setTestKakaoTalkError(ClientErrorCause.NotSupported);
        login(true, "t3");
        // t2 is never reported because a cancelled talk login does not fall back; t3 arrives
        // through account login after NotSupported.
        assertEquals("[ok:t1, fail:talk login Cancelled, ok:t3]", calls.toString());
    }
}
