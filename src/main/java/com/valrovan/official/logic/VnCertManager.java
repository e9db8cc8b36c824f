/*
 * Checks whether a player has passed real-name certification for a given server and role, and
 * decides whether to open the certification screen. The three public entry points each pick a show
 * mode and refresh flag, then call queryCert. queryCert either reuses the cached VnCertResult or
 * asks UserManager over the network, caches the fresh data and hands it to dispatchResult.
 * dispatchResult either launches OverSeaCertActivity or reports is_cert straight to the callback.
 * When the screen is launched, the outcome arrives later through notifyCertResult, which forwards
 * it to the callback stored by showCertFlow.
 */
package com.valrovan.official.logic;

import android.content.Context;

import com.valrovan.official.activity.OverSeaCertActivity;
import com.valrovan.official.dto.VnCertCheckResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.VnCertResult;
import com.valrovan.sdk.util.LogUtil;

/**
 * 越南实名认证管理器。
 * 查询认证状态（优先使用缓存），并根据 is_cert / is_popup 控制认证弹窗的显示。
 */
public class VnCertManager {

    private static final String TAG = "VnCertManager";

    /** checkCert 方法标识 */
    public static final String METHOD_KEY_CHECK_CERT = "checkCert";

    /** showCert 方法标识 */
    public static final String METHOD_KEY_SHOW_CERT = "showCert";

    /** 认证成功 */
    public static final int CERT_RESULT_SUCCESS = 1;
    /** 认证失败 */
    public static final int CERT_RESULT_FAILED = 0;
    /** 认证取消 */
    public static final int CERT_RESULT_CANCELLED = 2;

    /** 仅查询，不弹窗 */
    private static final int SHOW_NEVER = 0;
    /** 按后端 is_popup 字段决策是否弹窗 */
    private static final int SHOW_IF_POPUP = 1;
    /** 忽略 is_popup，直接弹窗 */
    private static final int SHOW_IGNORE_POPUP = 2;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile VnCertManager sInstance;

    /** 认证结果回调，用于通知调用方认证结果 */
    private volatile CertCallback mCertCallback;

    private VnCertManager() {}

    /**
     * The first null check skips the lock once the instance exists, and the second, inside the
     * lock, stops two racing threads from each creating one.
     */
    public static VnCertManager getInstance() {
        if (sInstance == null) {
            synchronized (VnCertManager.class) {
                if (sInstance == null) {
                    sInstance = new VnCertManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 仅查询是否实名认证，不弹窗。
     * result：1=已认证，0=未认证（含接口异常）。
     */
    public void checkCertStatus(final Context context, final String serverId, final String roleId, final CertCallback callback) {
        // The callback is not stored in mCertCallback because SHOW_NEVER never launches the
        // screen, so the result always comes back through this call.
        queryCert(context, serverId, roleId, SHOW_NEVER, callback, false);
    }

    /**
     * 未认证时直接拉起认证弹窗，忽略 is_popup 字段。
     * 结果通过 callback 通知调用方。
     */
    public void showCertFlow(final Context context, final String serverId, final String roleId, final CertCallback callback) {
        // Stored before the query so notifyCertResult can reach the caller after the certification
        // screen closes; each call replaces the previously stored callback.
        mCertCallback = callback;
        queryCert(context, serverId, roleId, SHOW_IGNORE_POPUP, callback, false);
    }

    /**
     * 强制刷新认证状态，并按 is_popup 字段决策是否弹窗。
     */
    public void checkPopupAndShow(final Context context, final String serverId, final String roleId) {
        // With no callback, errors and no-popup outcomes are only logged, and forceRefresh
        // bypasses the cache so the popup decision uses fresh server data.
        queryCert(context, serverId, roleId, SHOW_IF_POPUP, null, true);
    }

    /**
     * Only a success result marks the cache certified; failed or cancelled results leave the cache
     * unchanged and are just forwarded to the stored callback, if there is one.
     */
    public void notifyCertResult(int result) {
        if (result == CERT_RESULT_SUCCESS) {
            VnCertResult.setCertified();
        }

        if (mCertCallback != null) {
            mCertCallback.onCertResult(result);
        }
    }

    /**
     * 查询认证状态（未强制刷新时优先使用缓存），
     * 并根据 showMode 与返回的 is_popup 字段决策是否弹窗。
     */
    private void queryCert(final Context context, final String serverId, final String roleId, final int showMode, final CertCallback callback, final boolean forceRefresh) {
        // Outside a forced refresh, a cached entry that VnCertResult reports as valid answers the
        // query without any network call.
        if (!forceRefresh && VnCertResult.isValid()) {
            LogUtil.Info.i(TAG, "queryCert cache hit, is_cert=" + VnCertResult.get().getIs_cert()
                    + " serverId=" + serverId + " roleId=" + roleId + " showMode=" + showMode);
            dispatchResult(context, serverId, roleId, showMode, callback, VnCertResult.get());
            return;
        }
        LogUtil.Info.i(TAG, "queryCert " + (forceRefresh ? "force refresh" : "cache miss")
                + ", network serverId=" + serverId + " roleId=" + roleId + " showMode=" + showMode);
        // The answer arrives asynchronously through the IResponse methods, so callers get their
        // result later, not on return.
        UserManager.getInstance(context).checkVnCert(context, serverId, roleId, new IResponse<VnCertCheckResponse>() {
            @Override
            public void onStart() {
                // no-op
            }

            @Override
            public void onError(ValroVanException e) {
                LogUtil.Info.e(TAG, "queryCert onError: " + e.getMessage());
                // A network error reaches the callback as CERT_RESULT_FAILED, the same value an
                // uncertified player produces, so callers cannot tell the two apart.
                if (callback != null) {
                    callback.onCertResult(CERT_RESULT_FAILED);
                }
            }

            @Override
            public void onComplete(VnCertCheckResponse response) {
                if (response == null || response.data == null) {
                    LogUtil.Info.w(TAG, "queryCert response or data is null");
                    if (callback != null) {
                        callback.onCertResult(CERT_RESULT_FAILED);
                    }
                    return;
                }
                // The cache is refreshed before dispatching, so later non-forced queries reuse
                // this response.
                VnCertResult.set(response.data);
                dispatchResult(context, serverId, roleId, showMode, callback, response.data);
            }
        });
    }

    private void dispatchResult(final Context context, final String serverId, final String roleId, final int showMode, final CertCallback callback, final VnCertCheckResponse.Data data) {
        LogUtil.Info.i(TAG, "queryCert result is_popup=" + data.getIs_popup() + " is_cert=" + data.getIs_cert() + " is_force=" + data.getIs_force());

        // Shows the screen only for an uncertified player: with SHOW_IGNORE_POPUP always, with
        // SHOW_IF_POPUP only when is_popup is POPUP_YES, and with SHOW_NEVER never. For example,
        // SHOW_IF_POPUP with is_popup not POPUP_YES skips the screen and reports is_cert instead.
        boolean shouldShow = data.getIs_cert() == VnCertResult.CERT_STATUS_NO && (showMode == SHOW_IGNORE_POPUP || (showMode == SHOW_IF_POPUP && data.getIs_popup() == VnCertResult.POPUP_YES));
        if (shouldShow) {
            LogUtil.Info.i(TAG, "queryCert show cert UI");
            // The callback is not invoked on this path; is_force becomes a boolean telling the
            // screen whether certification is mandatory, and the outcome comes back through
            // notifyCertResult.
            OverSeaCertActivity.showCertUI(context, serverId, roleId,
                    data.getTitle(),
                    data.getTop_content(),
                    data.getUser_protocol_url(),
                    data.getPrivacy_protocol_url(),
                    data.getIs_force() == VnCertResult.FORCE_YES);
            return;
        }
        if (callback != null) {
            LogUtil.Info.i(TAG, "queryCert no popup, callback is_cert=" + data.getIs_cert());
            // The raw is_cert value is passed through as the result code the callback interprets.
            callback.onCertResult(data.getIs_cert());
        }
    }

    /**
     * 认证结果回调
     */
    public interface CertCallback {
        /**
         * @param result 0=认证失败或未认证, 1=认证成功, 2=取消认证
         */
        void onCertResult(int result);
    }
}
