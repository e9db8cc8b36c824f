/*
 * Keeps a single process-wide copy of the certification-check response data in a static field,
 * which set writes, get and isValid read, and clear empties. setCertified changes only the is_cert
 * value of the cached object, so later checks treat the user as certified without a new request.
 */
package com.valrovan.official.vo;

import com.valrovan.official.dto.VnCertCheckResponse;
import com.valrovan.sdk.util.LogUtil;

/**
 * 缓存 CheckCert 接口的响应数据，供各场景判断是否需要启动实名认证使用。
 */
public class VnCertResult {

    private static final String TAG = "VnCertResult";

    public static final int POPUP_YES = 1;   // is_popup 值，1=弹窗开启

    private static VnCertCheckResponse.Data mData;

    private VnCertResult() {
        // 工具类，禁止实例化
    }

    /**
     * 缓存是否有效（已写入）
     */
    public static boolean isValid() {
        return mData != null;
    }

    /**
     * 获取缓存的 checkCert 数据，可能为 null（尚未写入或已清空）
     */
    public static VnCertCheckResponse.Data get() {
        return mData;
    }

    /**
     * 写入缓存
     */
    public static void set(VnCertCheckResponse.Data data) {
        mData = data;
        LogUtil.Info.i(TAG, "set cache, is_cert=" + (data != null ? data.getIs_cert() : "null"));
    }

    /**
     * 本地将 is_cert 更新为 1（已实名认证），其余字段保持不变
     */
    public static void setCertified() {
        if (mData != null) {
            mData.setIs_cert(CERT_STATUS_YES);
            LogUtil.Info.i(TAG, "setCertified, cache updated to certified");
        }
    }

    /**
     * 清空缓存
     */
    public static void clear() {
        mData = null;
        LogUtil.Info.i(TAG, "clear");
    }

    public static final int CERT_STATUS_NO = 0;  // is_cert 值，0=未认证
    public static final int CERT_STATUS_YES = 1;  // is_cert 值，1=已认证
    public static final int FORCE_NO = 0;  // is_force 值，0=非强制
    public static final int FORCE_YES = 1;  // is_force 值，1=强制
}
