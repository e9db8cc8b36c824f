/*
 * Carries the fields every request shares; subclasses add their own String fields, and the
 * factories in NetMsgHandler fill them.
 */
package com.valrovan.sdk.dto;

import com.valrovan.sdk.common.FusionSdkContext;

/**
 * A server request: every non-null String field is posted, except apiUrl (the path) and appsecret
 * (which only signs it).
 */
public class BaseRequest {
    private String apiUrl;
    /**
     * appsecret and app_id copy FusionSdkContext when the request is built, so a request built
     * before those are set carries null.
     */
    private String appsecret = FusionSdkContext.fusionAppKey;
    private String app_id = FusionSdkContext.fusionAppId;
    private String access_token;
    /**
     * Seconds since the epoch at build time, e.g. 1700000000123 ms / 1000 gives "1700000000".
     */
    private String time = String.valueOf(System.currentTimeMillis() / 1000);

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
