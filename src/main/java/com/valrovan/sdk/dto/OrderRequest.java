/*
 * Holds the order fields the game passes to NetMsgHandler.createOrderRequest, one setter each and
 * all as text, next to the session fields from BaseRequest.
 */
package com.valrovan.sdk.dto;

/**
 * Asks the server for an order; see NetMsgHandler.createOrderRequest.
 */
public class OrderRequest extends BaseRequest {
    /**
     * amount and level are text, not numbers: the caller formats them, and whatever string it
     * gives is stored unchanged.
     */
    private String amount;
    private String ext;
    private String level;
    /**
     * Filled from the factory's orderId argument; the order id the server assigns comes back in
     * OrderResponse.data.
     */
    private String cp_order_id;
    private String goods_name;
    private String role_id;
    private String role_name;
    private String server_no;
    private String channel_adver;
    private String notify_url;
    private String flag;
    private String is_ln_pay;

    /**
     * Each setter only stores its value; no field is checked, trimmed or converted here.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setServer_no(String server_no) {
        this.server_no = server_no;
    }

    public void setChannel_adver(String channel_adver) {
        this.channel_adver = channel_adver;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setIs_ln_pay(String is_ln_pay) {
        this.is_ln_pay = is_ln_pay;
    }
}
