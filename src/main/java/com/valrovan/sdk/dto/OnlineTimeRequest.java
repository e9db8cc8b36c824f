package com.valrovan.sdk.dto;

/** Uploads seconds played in the foreground, with the role they were played on. */
public class OnlineTimeRequest extends BaseRequest {
    private String online_time;
    private String role_id;
    private String server_id;

    public void setOnline_time(String online_time) {
        this.online_time = online_time;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }
}
