// Stand-in for the Kakao SDK entry object (com.kakao.sdk.common.KakaoSdk).
package com.kakao.sdk.common;

import android.content.Context;

import com.kakao.sdk.common.model.ApplicationContextInfo;
import com.kakao.sdk.common.util.Utility;

public final class KakaoSdk {
    public static final KakaoSdk INSTANCE = new KakaoSdk();

    private ApplicationContextInfo applicationContextInfo;

    private KakaoSdk() {
    }

    public static void init(Context context, String appKey) {
        INSTANCE.applicationContextInfo = new ApplicationContextInfo(appKey, Utility.INSTANCE.getKeyHash(context));
    }

    public ApplicationContextInfo getApplicationContextInfo() { return applicationContextInfo; }
}
