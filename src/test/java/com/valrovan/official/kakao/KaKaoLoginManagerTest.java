package com.valrovan.official.kakao;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.kakao.sdk.user.UserApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KaKaoLoginManagerTest {
    private final List<String> calls = new ArrayList<>();
    private final KaKaoLoginManager.KaKaoCallback callback = new KaKaoLoginManager.KaKaoCallback() {
        public void loginSuccess(String token) { calls.add("ok:" + token); }
        public void loginFailure(String errorMsg) { calls.add("fail:" + errorMsg); }
        public void logoutSuccess() { calls.add("out"); }
        public void logoutFail(String errorMsg) { calls.add("outFail"); }
    };

    @After
    public void reset() {
        UserApiClient.setTestAccount(null);
        UserApiClient.setTestKakaoTalkLoginAvailable(false);
    }

    private void login(boolean talk, String token) {
        UserApiClient.setTestKakaoTalkLoginAvailable(talk);
        UserApiClient.setTestAccount(token);
        KaKaoLoginManager.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get(), callback);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void kakaoTalkLoginGivesToken() {
        login(true, "talk-token");
        assertEquals(Arrays.asList("ok:talk-token"), calls);
    }

    @Test
    public void accountLoginThenLogout() {
        login(false, "account-token");
        KaKaoLoginManager.getInstance().logout(callback);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("ok:account-token", "out"), calls);
    }

    @Test
    public void cancelledTalkLoginFallsBackToAccountLogin() {
        login(true, null);
        // Only the account login reports failure, so this comes from the fallback.
        assertEquals(Arrays.asList("fail:user cancelled"), calls);
    }
}
