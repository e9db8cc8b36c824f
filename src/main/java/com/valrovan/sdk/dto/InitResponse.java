package com.valrovan.sdk.dto;

import com.google.gson.ln.JsonObject;

/**
 * The init answer. Its data fills FusionSdkContext.initResult and ValroVanContext.initResultBean.
 */
public class InitResponse extends BaseResponse {
    public JsonObject data;
}
