// Stand-in for the Kakao user API client (com.kakao.sdk.user.UserApiClient): sign-in cancelled unless a test sets an account.
package com.kakao.sdk.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    private static final UserApiClient INSTANCE = new UserApiClient();
    private static OAuthToken testToken;
    private static boolean testTalkAvailable;
    private static ClientErrorCause testTalkError;

    /** The token of the last successful login until logout, for tests to read. */
    public static OAuthToken currentToken;

    public static UserApiClient getInstance() { return INSTANCE; }

    /** For tests: the access token the next logins end with (null: they end cancelled). */
    public static void setTestAccount(String accessToken) {
        testToken = accessToken == null ? null : new OAuthToken(accessToken);
    }

    /** For tests: whether KakaoTalk login is offered (false by default). */
    public static void setTestKakaoTalkLoginAvailable(boolean available) { testTalkAvailable = available; }

    /** For tests: the client error KakaoTalk login ends with (null: it ends as the account login does). */
    public static void setTestKakaoTalkError(ClientErrorCause cause) { testTalkError = cause; }

    public boolean isKakaoTalkLoginAvailable(Context context) { return testTalkAvailable; }

    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback, testTalkError);
    }

    public void loginWithKakaoAccount(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback, null);
    }

    /** The answer arrives on the main looper, as after the real login screen; a given error ends it. */
    private void login(Function2<? super OAuthToken, ? super Throwable, Unit> callback, ClientErrorCause error) {
        final OAuthToken token = testToken;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                callback.invoke(null, new ClientError(error, "talk login " + error));
            } else if (token != null) {
                currentToken = token;
                callback.invoke(token, null);
            } else {
                callback.invoke(null, new ClientError(ClientErrorCause.Cancelled, "user cancelled"));
            }
        });
    }

    public void logout(Function1<? super Throwable, Unit> callback) {
        currentToken = null;
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(null));
    }
}
