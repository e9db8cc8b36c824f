// Stand-in for the Kakao SDK OAuth token (com.kakao.sdk.auth.model.OAuthToken).
package com.kakao.sdk.auth.model;

public final class OAuthToken {
    private final String accessToken;

    public OAuthToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() { return accessToken; }
}
