package com.valrovan.official.dto;

import com.valrovan.sdk.dto.BaseRequest;

/** A request of the account API; only the fields a path needs are set (unset ones are not posted). */
public class AccountRequest extends BaseRequest {
    private String account;
    private String password;
    private String email;
    private String code;
    private String type;
    private String login_token;
    private String device_id;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
