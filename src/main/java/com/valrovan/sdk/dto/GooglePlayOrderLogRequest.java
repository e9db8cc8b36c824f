package com.valrovan.sdk.dto;

/**
 * One billing step of an order, for the server's SDK log.
 */
public class GooglePlayOrderLogRequest extends BaseRequest {
    private String uuid;
    private String order_id;
    private String type;
    private String msg;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
