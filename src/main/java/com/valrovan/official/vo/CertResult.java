/*
 * Holds a real-name certification outcome: whether certification is forced, plus a three-level
 * status built from the server's string flags by parseResult. A process-wide static CertCallback
 * lets one part of the code register a listener and another report through certClose that the
 * certification flow has closed.
 */
package com.valrovan.official.vo;

public class CertResult {

    private boolean isForce = false;
    /**
     * 分别为：0 未认证；1 已认证未成年；2 已认证已成年
     */
    private int force_cert_status = 0;

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public int getForce_cert_status() {
        return force_cert_status;
    }

    public void setForce_cert_status(int force_cert_status) {
        this.force_cert_status = force_cert_status;
    }

    public static final  int NOT_AUTH = 0;// 未认证
    public static final  int AUTH_BUT_CHILD = 1;// 已认证未成年
    public static final  int ADULT = 2;// 已认证已成年

    /**
     * Only the exact string "1" sets isForce. Status "0" and "1" map to the first two levels, and
     * any other value, including null, becomes ADULT; for example ("1", "5") gives forced and
     * ADULT.
     */
    public static CertResult parseResult(String is_force_cert,  String force_cert_status){
        CertResult result = new CertResult();
        result.isForce = "1".equals(is_force_cert);
        if ("0".equals(force_cert_status)){
            result.force_cert_status = NOT_AUTH;
        }else if ("1".equals(force_cert_status)){
            result.force_cert_status = AUTH_BUT_CHILD;
        }else{// 其他值均视为认证成功且成年
            result.force_cert_status = ADULT;
        }

        return result;
    }

    /**
     * Static, so one callback serves every caller, and a later set replaces it.
     */
    private static CertCallback certCallback;

    public static CertCallback getCertCallback() {
        return certCallback;
    }

    public static void setCertCallback(CertCallback certCallback) {
        CertResult.certCallback = certCallback;
    }

    /**
     * Does nothing while no callback is set, so close events before setCertCallback are dropped.
     */
    public static void certClose(boolean isSuccess , boolean isForce , boolean isAllowOnline ,String certMsg){
        if (certCallback != null){
            certCallback.onClose(isSuccess, isForce , isAllowOnline ,certMsg);
        }
    }

    /**
     * 实名认证 - 关闭
     *
     * @param isSuccess     是否成功
     * @param certMsg       实名认证信息内容
     */
    public interface CertCallback {
        void onClose(boolean isSuccess , boolean isForce , boolean isAllowOnline , String certMsg);
    }




}
