/*
 * Submits a payment order to the server through an asynchronous HTTP task. The order call wraps
 * the caller's listener and builds the request from the order fields. It sends the request at
 * once, or, when the init result carries a pay notice, shows that notice first and sends only when
 * the dialog reports it closed. The shared instance holds no state, so each call is independent.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.StringUtils;

public class PayManager {
    
    private static PayManager sInstance;
    
    private PayManager() {}
    
    /**
     * synchronized makes the lazy creation happen only once across threads.
     */
    public static synchronized PayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }
    
    /************************************************************
     * Title: order
     * Description: 提交下单请求；若有支付公告，则先弹出公告，关闭后再提交.
     * @param amount 		金额
     * @param serverNo 区服信息
     * @param notifyUrl 回调地址
     * @return void
      ************************************************************/
    public void order(final Context context,
                      final long amount,
                      final String ext,
                      final String level,
                      final String orderId,
                      final String goodsName,
                      final String roleId,
                      final String roleName,
                      final String serverNo,
                      final String notifyUrl,
                      final String flag,
                      final IResponse<OrderResponse> responseListener,
                      boolean acceptsDownload,
                      final String channel_adver,
                      final String isLnPay) {
        // The task is built before the notice check, so both branches submit the same task. It is
        // final because the dialog callback captures it and runs it later.
        final OkHttpAsyncTask<OrderResponse> orderTask = new OkHttpAsyncTask<OrderResponse>(
                new IResponse<OrderResponse>() {

                    @Override
                    public void onStart() {
                        if (responseListener != null) {
                            responseListener.onStart();
                        }
                    }

                    @Override
                    public void onComplete(OrderResponse orderResponse) {
                        if (responseListener != null) {
                            responseListener.onComplete(orderResponse);
                        }
                    }

                    @Override
                    public void onError(ValroVanFusionException exception) {
                        // Errors show the exception message as a short Toast on the given context
                        // before the caller's listener sees them, so callers get both.
                        Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
                        if (responseListener != null) {
                            responseListener.onError(exception);
                        }
                    }
                },
                OrderResponse.class,
                context,
                true);

        orderTask.setCancelAble(true);

        // FusionSdkContext.initResult must already be set, since getPayNotice is called on it
        // directly; a null or empty notice takes the direct path.
        if (!StringUtils.isEmpty(FusionSdkContext.initResult.getPayNotice())) {
            FusionNoticeDialogActivity
                    .showNoticeDialog(context, Constant.Message.GLOBAL_NOTICE,
                            FusionSdkContext.initResult.getPayNotice(),
                            new FusionNoticeDialogActivity.OnNoticeListener() {

                                @Override
                                public void onClose() {
                                    // Runs only when the dialog calls onClose; if it never does,
                                    // no order is sent and the caller's listener is never called.
                                    orderTask.execute(NetMsgHandler.createOrderRequest(context,
                                            String.valueOf(amount),
                                            ext,
                                            level,
                                            orderId,
                                            goodsName,
                                            roleId,
                                            roleName,
                                            serverNo,
                                            channel_adver,
                                            notifyUrl,
                                            flag,
                                            isLnPay));
                                }
                            });
        } else {
            // Same arguments as the notice branch; the amount travels as its decimal string, e.g.
            // 600 becomes "600".
            orderTask.execute(NetMsgHandler.createOrderRequest(context,
                    String.valueOf(amount),
                    ext,
                    level,
                    orderId,
                    goodsName,
                    roleId,
                    roleName,
                    serverNo,
                    channel_adver,
                    notifyUrl,
                    flag,
                    isLnPay));
            // Logged only on the direct path, never after the notice dialog closes.
            Log.e("充值调用", "paymanager-PayManager1-end");
        }
    }
    
}
