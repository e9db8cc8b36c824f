// Stand-in for the Kakao SDK app info (com.kakao.sdk.common.model.ApplicationContextInfo).
package com.kakao.sdk.common.model;

public final class ApplicationContextInfo {
    private final String appKey;
    private final String signingKeyHash;

    public ApplicationContextInfo(String appKey, String signingKeyHash) {
        this.appKey = appKey;
        this.signingKeyHash = signingKeyHash;
    }

    public String getAppKey() { return appKey; }
    public String getSigningKeyHash() { return signingKeyHash; }
}
