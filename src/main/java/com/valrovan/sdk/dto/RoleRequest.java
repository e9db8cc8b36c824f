/*
 * Carries one role event and the role's details; NetMsgHandler.createRoleRequest copies every
 * field from a GameRoleBean, so type takes the bean's value unchanged.
 */
package com.valrovan.sdk.dto;

/** A role event the game reports (type "1" create role, "2" level up, "3" enter game). */
public class RoleRequest extends BaseRequest {
    private String type;
    private String roleid;
    private String rolename;
    private String level;
    private String server_id;
    private String server_name;
    private String vip;
    /**
     * Filled from GameRoleBean.getRoleCreateTime; like the other fields it stays text, exactly as
     * the bean gives it.
     */
    private String role_create_time;

    public void setType(String type) {
        this.type = type;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setRole_create_time(String role_create_time) {
        this.role_create_time = role_create_time;
    }
}
