package com.valrovan.sdk.dto;

/**
 * Reports a Google Play purchase to the server; ext carries the order id.
 */
public class GooglePlayComsumeRequest extends BaseRequest {
    private String pay_token;
    private String product_id;
    private String ext;

    public void setPay_token(String pay_token) {
        this.pay_token = pay_token;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
