/*
 * Identifies the player's role for the rebate activity check; NetMsgHandler.createRebateActRequest
 * copies the role id, role name, server id, server name and level from a GameRoleBean, with the
 * session token.
 */
package com.valrovan.sdk.dto;

/** Asks whether a rebate activity is open for the player's role. */
public class RebateActRequest extends BaseRequest {
    private String role_id;
    private String role_name;
    private String server_id;
    private String server_name;
    private String level;

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
