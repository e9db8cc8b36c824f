/*
 * Holds one signed-in account: its credentials, login token, type codes, bind flags and last login
 * time. toJSONString and parseJSONString turn a subset of these fields into a JSON string and
 * back, so a saved user can be kept as text and rebuilt later. The bind flags, guest flag, union
 * uid and SMS code are not in that round trip and are left at their defaults after parsing.
 * Several groups of int constants name the codes that type and account_type take.
 */
package com.valrovan.official.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean {

    /**
     * Each constant group below has its own numbering, so one number means different things in
     * different groups; for example, 4 is FACEBOOK_TYPE here but EMAIL_ACCOUNT_TYPE further down.
     */
    public static final int UNKNOWN_TYPE = 0;
    public static final int GUEST_TYPE = 1;
    public static final int SIMPLE_TYPE = 2;
    public static final int PHONE_TYPE = 3;
    public static final int FACEBOOK_TYPE = 4;
    public static final int GOOGLE_TYPE = 5;

    public static final int UNKNOWN_ACCOUNT_TYPE = 0;
    public static final int GUEST_ACCOUNT_TYPE = 1;
    public static final int NORMAL_ACCOUNT_TYPE = 2;
    public static final int MOBILE_ACCOUNT_TYPE = 3;

    public static final int SIMPLE_LOGIN = 11;
    public static final int GUEST_LOGIN = 12;
    public static final int SMS_LOGIN = 13;

    /*
    * 1: 游客账号
    * 2: 注册账号
    * 3: 手机号
    * 4: 邮箱账号
    * 5：google账号
    * 6: Facebook账号
    * */
    public static final int EMAIL_ACCOUNT_TYPE = 4;
    public static final int GOOGLE_ACCOUNT_TYPE = 5;
    public static final int FACEBOOK_ACCOUNT_TYPE = 6;
    public static final int EMAIL_CODE_LOGIN = 5;


    private String account;
    /**
     * Starts as an empty string rather than null, so toJSONString writes "" for a user whose token
     * was never set.
     */
    private String login_token = "";
    private String password;
    private int type;
    private boolean isBind;
    private boolean isBindEmail; // 是否绑定邮箱
    private boolean isEmailBind;
    private boolean isGuest;  // 兼容游客登录
    private String union_uid;
    private long last_time = 0;
    private int account_type;
    private String sms_code; // 短信验证码

    public long getLast_time() {
        return last_time;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public String getUnion_uid() {
        return union_uid;
    }

    public void setUnion_uid(String union_uid) {
        this.union_uid = union_uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public boolean isEmailBind() {
        return isEmailBind;
    }

    public void setEmailBind(boolean emailBind) {
        isEmailBind = emailBind;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setGuest(boolean guest) {
        isGuest = guest;
    }

    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    /**
     * Writes only account, login_token, password, type, last_time and account_type. With org.json,
     * putting a null value removes the key, so a null account or password is left out and
     * parseJSONString later stops at that key.
     */
    public String toJSONString(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account",account);
            jsonObject.put("login_token",login_token);
            jsonObject.put("password",password);
            jsonObject.put("type",type);
            jsonObject.put("last_time",last_time);
            jsonObject.put("account_type",account_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns null only when the text is not valid JSON. After the object is created, a missing or
     * mistyped key ends the reads at that point, so the bean keeps the fields read so far and
     * defaults for the rest. Because password is read last, any earlier failure also leaves it
     * unset.
     */
    public static UserBean parseJSONString(String json){
        UserBean userBean = null ;
        try {
            JSONObject jsonObject = new JSONObject(json);
            userBean = new UserBean();
            userBean.account = jsonObject.getString("account");
            userBean.login_token = jsonObject.getString("login_token");
            userBean.type = jsonObject.getInt("type");
            userBean.last_time = jsonObject.getLong("last_time");
            userBean.account_type = jsonObject.getInt("account_type");
            userBean.password = jsonObject.getString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userBean;
    }

    public boolean isBindEmail() {
        return isBindEmail;
    }

    public void setBindEmail(boolean bindEmail) {
        isBindEmail = bindEmail;
    }
}
