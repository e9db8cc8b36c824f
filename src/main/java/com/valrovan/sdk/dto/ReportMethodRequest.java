package com.valrovan.sdk.dto;

/** Reports one SDK method call: its name and its params as JSON text (may be null). */
public class ReportMethodRequest extends BaseRequest {
    private String method;
    private String params;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
