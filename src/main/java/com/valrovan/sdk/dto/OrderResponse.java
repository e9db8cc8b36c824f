package com.valrovan.sdk.dto;

import com.google.gson.ln.JsonObject;

/**
 * The order answer. data holds the keys ValroVanPayParams reads, and config.sku, the product to buy.
 */
public class OrderResponse extends BaseResponse {
    public JsonObject data;
}
