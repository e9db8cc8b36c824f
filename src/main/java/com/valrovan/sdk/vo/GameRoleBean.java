/*
 * Holds one role report as plain mutable fields with a getter and setter each. Every value is kept
 * as a String, numbers such as level, vip and balance included. Nothing is parsed or checked, and
 * a field stays null until its setter is called.
 */
package com.valrovan.sdk.vo;

/** The game's role, as setRoleData reports it (type "1" create role, "2" level up, "3" enter game). */
public class GameRoleBean {
    /**
     * Kept as text; nothing here checks that it is one of the documented codes.
     */
    private String type;
    private String roleid;
    private String rolename;
    /**
     * Level is text, so callers that compare levels must parse it first.
     */
    private String level;
    private String server_id;
    private String server_name;
    private String vip;
    /**
     * Balance is text as well; no unit or number format is enforced here.
     */
    private String balance;
    private String partyname;
    private String mount;
    private String sex;
    private String sword;
    /**
     * Stored exactly as given; no time format is assumed or converted.
     */
    private String roleCreateTime;
    private String channel;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Each getter returns the stored value as is, null if never set.
     */
    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getMount() {
        return mount;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSword() {
        return sword;
    }

    public void setSword(String sword) {
        this.sword = sword;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
