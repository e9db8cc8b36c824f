package com.valrovan.sdk.oknet;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.dto.OnlineTimeRequest;
import com.valrovan.sdk.dto.ReportMethodRequest;
import com.valrovan.sdk.vo.GameRoleBean;

/** The SDK server's address and the requests the SDK sends it. */
public class NetMsgHandler {

    /** The server's base URL, from the sdk_url setting. */
    public static String getBaseUrl() {
        return ConfigWrapper.getInstance().get("sdk_url", "");
    }

    /** Reports one SDK method call (name, params JSON text or null) with the session's token. */
    public static ReportMethodRequest createReportMethodRequest(String method, String params) {
        ReportMethodRequest request = new ReportMethodRequest();
        request.setApiUrl("/sdk/report/method");
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setMethod(method);
        request.setParams(params);
        return request;
    }

    /** Uploads foreground seconds for the session's token and, when known, the role. */
    public static OnlineTimeRequest createOnlineTimeRequest(long seconds, GameRoleBean role) {
        OnlineTimeRequest request = new OnlineTimeRequest();
        request.setApiUrl("/sdk/report/onlineTime");
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setOnline_time(String.valueOf(seconds));
        if (role != null) {
            request.setRole_id(role.getRoleid());
            request.setServer_id(role.getServer_id());
        }
        return request;
    }
}
