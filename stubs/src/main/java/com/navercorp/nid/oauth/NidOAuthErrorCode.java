// Stand-in for the Naver ID Login error codes (com.navercorp.nid.oauth.NidOAuthErrorCode).
package com.navercorp.nid.oauth;

public enum NidOAuthErrorCode {
    NONE(""), CLIENT_USER_CANCEL("user_cancel");

    private final String code;

    NidOAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() { return code; }
}
