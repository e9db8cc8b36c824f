// Stand-in for the Naver ID Login callback (com.navercorp.nid.oauth.OAuthLoginCallback).
package com.navercorp.nid.oauth;

public interface OAuthLoginCallback {
    void onSuccess();

    void onFailure(int httpStatus, String message);

    void onError(int errorCode, String message);
}
