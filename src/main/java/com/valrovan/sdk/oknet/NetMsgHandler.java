/*
 * Builds every request the SDK sends, each with its API path and fields, and gives the server base
 * URL from the settings. Every factory except createInitRequest reads the access token from
 * FusionSdkContext.initResult when it runs, so those requests carry the init answer's token only
 * when built after init; a request built earlier has a null token. Sending is left to the caller.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.OrderRequest;
import com.valrovan.sdk.dto.OnlineTimeRequest;
import com.valrovan.sdk.dto.ReportMethodRequest;
import com.valrovan.sdk.dto.PicPopupBehaviorRequest;
import com.valrovan.sdk.dto.PicPopupRequest;
import com.valrovan.sdk.dto.RebateActRequest;
import com.valrovan.sdk.dto.InitRequest;
import com.valrovan.sdk.dto.RoleRequest;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.vo.GameRoleBean;

/** The SDK server's address and the requests the SDK sends it. */
public class NetMsgHandler {

    /** The server's base URL, from the sdk_url setting. */
    public static String getBaseUrl() {
        // Falls back to an empty base when sdk_url is missing from both settings files.
        return ConfigWrapper.getInstance().get("sdk_url", "");
    }

    /**
     * The order request; the answer's data holds the order id and config.sku, the product to buy.
     */
    public static BaseRequest createOrderRequest(Context context, String amount, String ext, String level,
                                                 String orderId, String goodsName, String roleId, String roleName,
                                                 String serverNo, String channel_adver, String notifyUrl, String flag,
                                                 String isLnPay) {
        // Each argument maps to one field, e.g. orderId to cp_order_id and notifyUrl to
        // notify_url; null arguments leave their fields null.
        OrderRequest request = new OrderRequest();
        request.setApiUrl("/sdk/pay/order");
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setAmount(amount);
        request.setExt(ext);
        request.setLevel(level);
        request.setCp_order_id(orderId);
        request.setGoods_name(goodsName);
        request.setRole_id(roleId);
        request.setRole_name(roleName);
        request.setServer_no(serverNo);
        request.setChannel_adver(channel_adver);
        request.setNotify_url(notifyUrl);
        request.setFlag(flag);
        request.setIs_ln_pay(isLnPay);
        return request;
    }

    /** Reports one SDK method call (name, params JSON text or null) with the session's token. */
    public static ReportMethodRequest createReportMethodRequest(String method, String params) {
        ReportMethodRequest request = new ReportMethodRequest();
        request.setApiUrl("/sdk/report/method");
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setMethod(method);
        request.setParams(params);
        return request;
    }

    /** Uploads foreground seconds for the session's token and, when known, the role. */
    public static OnlineTimeRequest createOnlineTimeRequest(long seconds, GameRoleBean role) {
        OnlineTimeRequest request = new OnlineTimeRequest();
        request.setApiUrl("/sdk/report/onlineTime");
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        // The count becomes text, e.g. 300 seconds gives "300".
        request.setOnline_time(String.valueOf(seconds));
        // Without a role, role_id and server_id stay null, and the request holds only the time and
        // the session fields.
        if (role != null) {
            request.setRole_id(role.getRoleid());
            request.setServer_id(role.getServer_id());
        }
        return request;
    }

    /** The picture pop-ups for the game and role (both JSON text from the caller). */
    public static BaseRequest createPicPopupRequest(String gameInfo, String roleInfo) {
        PicPopupRequest request = new PicPopupRequest();
        request.setApiUrl("/sdk/popup/list");
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        // Both values are stored as the caller's JSON text; nothing here parses or checks them.
        request.setGame_info(gameInfo);
        request.setRole_info(roleInfo);
        return request;
    }

    /** Reports one pop-up behaviour (PicPopupManger.BEHAVIOR_*) for a rule. */
    public static BaseRequest createPicPopupBehaviorRequest(String behavior, String ruleId) {
        PicPopupBehaviorRequest request = new PicPopupBehaviorRequest();
        request.setApiUrl("/sdk/popup/behavior");
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setBehavior(behavior);
        request.setRule_id(ruleId);
        return request;
    }

    /** The rebate activity for the role. */
    public static BaseRequest createRebateActRequest(GameRoleBean gameRoleBean) {
        RebateActRequest request = new RebateActRequest();
        request.setApiUrl("/sdk/rebate/act");
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        // The role must not be null, because its getters are called directly.
        request.setRole_id(gameRoleBean.getRoleid());
        request.setRole_name(gameRoleBean.getRolename());
        request.setServer_id(gameRoleBean.getServer_id());
        request.setServer_name(gameRoleBean.getServer_name());
        request.setLevel(gameRoleBean.getLevel());
        return request;
    }

    public static final String INIT_URL = "/sdk/init";
    public static final String ROLE_URL = "/sdk/role";

    public static InitRequest createInitRequest(Context context) {
        // Sets no access token: the token is part of the init answer, so this request goes out
        // without one.
        InitRequest request = new InitRequest();
        request.setApiUrl(INIT_URL);
        // The device id comes from AndroidUtil.getUniqueID and the package name from the context;
        // sdk_version comes from the settings, with an empty default.
        request.setDevice_id(AndroidUtil.getUniqueID(context));
        request.setPackage_name(context.getPackageName());
        request.setSdk_version(ConfigWrapper.getInstance().get("sdk_version", ""));
        return request;
    }

    public static RoleRequest createRoleRequest(GameRoleBean role) {
        // Copies the event type and every role detail from the bean; the role must be non-null,
        // and the token is read now, so build this request after init.
        RoleRequest request = new RoleRequest();
        request.setApiUrl(ROLE_URL);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setType(role.getType());
        request.setRoleid(role.getRoleid());
        request.setRolename(role.getRolename());
        request.setLevel(role.getLevel());
        request.setServer_id(role.getServer_id());
        request.setServer_name(role.getServer_name());
        request.setVip(role.getVip());
        request.setRole_create_time(role.getRoleCreateTime());
        return request;
    }
}
