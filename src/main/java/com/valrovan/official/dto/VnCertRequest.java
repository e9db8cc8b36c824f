/*
 * Carries the certification fields posted alongside what BaseRequest adds. Checking sets server_id
 * and role_id, sending an SMS code sets only phone, and certifying sets all six.
 */
package com.valrovan.official.dto;

import com.valrovan.sdk.dto.BaseRequest;

/** A request of the Vietnam certification API; only the fields a path needs are set. */
public class VnCertRequest extends BaseRequest {
    private String server_id;
    private String role_id;
    private String fullname;
    private String phone;
    private String code;
    private String birthday;

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
