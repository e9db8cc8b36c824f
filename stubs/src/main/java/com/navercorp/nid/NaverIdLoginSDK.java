// Stand-in for Naver ID Login (com.navercorp.nid.NaverIdLoginSDK): sign-in cancelled unless a test sets tokens.
package com.navercorp.nid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.navercorp.nid.oauth.NidOAuthErrorCode;
import com.navercorp.nid.oauth.NidOAuthLoginState;
import com.navercorp.nid.oauth.OAuthLoginCallback;

public final class NaverIdLoginSDK {
    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    private static String[] testTokens;
    private static long testExpiresAt;

    /** What initialize and showDevelopersLog were given, for tests to read. */
    public static String clientId;
    public static String clientSecret;
    public static String clientName;
    public static boolean developersLog;

    private boolean initialized;
    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private String tokenType;
    private NidOAuthErrorCode lastErrorCode = NidOAuthErrorCode.NONE;
    private String lastErrorDescription;

    private NaverIdLoginSDK() {
    }

    /** For tests: the tokens the next logins end with (null accessToken: they end cancelled). */
    public static void setTestTokens(String accessToken, String refreshToken, long expiresAt, String tokenType) {
        testTokens = accessToken == null ? null : new String[]{accessToken, refreshToken, tokenType};
        testExpiresAt = expiresAt;
    }

    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
        NaverIdLoginSDK.clientId = clientId;
        NaverIdLoginSDK.clientSecret = clientSecret;
        NaverIdLoginSDK.clientName = clientName;
        initialized = true;
    }

    public void showDevelopersLog(boolean show) { developersLog = show; }

    /** The answer arrives on the main looper, as after the real login screen. */
    public void authenticate(Context context, final OAuthLoginCallback callback) {
        final String[] tokens = testTokens;
        final long expires = testExpiresAt;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (tokens != null) {
                accessToken = tokens[0];
                refreshToken = tokens[1];
                tokenType = tokens[2];
                expiresAt = expires;
                lastErrorCode = NidOAuthErrorCode.NONE;
                lastErrorDescription = null;
                callback.onSuccess();
            } else {
                lastErrorCode = NidOAuthErrorCode.CLIENT_USER_CANCEL;
                lastErrorDescription = "user_cancel";
                // This is the only failure path: onError is never called, and the status is always
                // -1, whereas the real SDK reports errors through both callbacks.
                callback.onFailure(-1, lastErrorDescription);
            }
        });
    }

    public void logout() {
        accessToken = null;
        refreshToken = null;
        tokenType = null;
        expiresAt = 0;
    }

    public String getAccessToken() { return accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public long getExpiresAt() { return expiresAt; }
    public String getTokenType() { return tokenType; }
    public NidOAuthErrorCode getLastErrorCode() { return lastErrorCode; }
    public String getLastErrorDescription() { return lastErrorDescription; }

    public NidOAuthLoginState getState() {
        if (!initialized) {
            return NidOAuthLoginState.NEED_INIT;
        }
        return accessToken == null ? NidOAuthLoginState.NEED_LOGIN : NidOAuthLoginState.OK;
    }
}
