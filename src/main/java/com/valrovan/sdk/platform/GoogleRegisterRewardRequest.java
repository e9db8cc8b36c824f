package com.valrovan.sdk.platform;

import com.valrovan.sdk.dto.GooglePlayComsumeRequest;

/**
 * Reports a purchase with no order id (a pre-registration reward), with the role it goes to.
 */
public class GoogleRegisterRewardRequest extends GooglePlayComsumeRequest {
    private String level;
    private String role;
    private String roleid;
    private String server;

    public void setLevel(String level) {
        this.level = level;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
