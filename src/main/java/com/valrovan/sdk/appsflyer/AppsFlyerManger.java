/*
 * Starts AppsFlyer attribution with a dev key read from config and forwards each init or start
 * outcome as an "afReport" event to AssistSdkManager. init registers the conversion listener and
 * must run before start, which reuses the key stored in mDevKey. A conversion failure schedules a
 * delayed re-init on the main thread, up to MAX_RETRY_COUNT times. Every report carries the device
 * unique ID, the AppsFlyer UID, a seconds timestamp, and either the conversion data map or an
 * error text.
 */
package com.valrovan.sdk.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.AndroidUtil;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerManger {
    /**
     * The nested holder class creates the instance on the first getInstance call, and class
     * initialization ensures only one instance across threads.
     */
    private static final class InstanceHolder {
        static final AppsFlyerManger INSTANCE = new AppsFlyerManger();
    }

    public static AppsFlyerManger getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final String TAG = "AppsFlyerManger";

    private static final String APPSFLYER_TOKEN = "af_appToken";

    private String mDevKey;

    private AppsFlyerManger(){

    }

    /**
     * 最大重试次数
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Only incremented in the shown code, so retries are capped at three over the life of the
     * singleton, not per init call.
     */
    private int mRetryCount = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void init(Context context) {

        // Falls back to "" when the config has no key, and that empty key is passed to AppsFlyer
        // unchanged.
        mDevKey =  ConfigWrapper.getInstance().get(APPSFLYER_TOKEN,"");

        AppsFlyerLib.getInstance().init(mDevKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                    // Throws NullPointerException when the map has no af_status entry, in which
                    // case no report is sent.
                    String status = Objects.requireNonNull(map.get("af_status")).toString();
                    afReportInit(context,"1",status,map,"");
            }

            @Override
            public void onConversionDataFail(String error) {
                    afReportInit(context,"0","",null,error);
                // Each retry calls init again after 1000 ms, which re-reads the key and registers
                // a new listener. For example, after three failures in a row, a fourth failure
                // only reports and schedules nothing.
                if (mRetryCount < MAX_RETRY_COUNT) {
                    mRetryCount++;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            init(context);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String error) {

            }
        }, context);
    }

    /**
     * The customer user ID is set before start so attribution is tied to the device unique ID.
     * initType "2" marks a successful start, while a start error reuses "1" with the code and
     * message as the result text.
     */
    public void start(Context context,boolean isDebugLog){
        AppsFlyerLib.getInstance().setCustomerUserId(AndroidUtil.getUniqueID(context));
        AppsFlyerLib.getInstance().start(context, mDevKey,new AppsFlyerRequestListener(){

            @Override
            public void onSuccess() {
                //start成功时激活设备的回调函数
                afReportInit(context,"2","",null,"");
            }

            @Override
            public void onError(int code, String error) {
                //start失败时激活设备的回调函数
                afReportInit(context,"1","",null,"code:"+code+",msg:"+error);

            }
        });
        AppsFlyerLib.getInstance().setDebugLog(isDebugLog);
        AppsFlyerLib.getInstance().logEvent(context,"launch",null,null);
        Log.e(TAG,"appsflyer-打开游戏-launch");
        LNTraceCheckSDK.addTraceInfo(context, TraceType.AF_LOG, "launch", "AppsFlyerLib 上报启动事件");
    }

    /*
     * initType : af_init_type 标记上报的时机
     * status: af_status 是否为自然量
     * strResult : conversionData 为空时作为 af_init_result 上报
     */
    private void afReportInit(Context context, String initType, String status, Map<String, Object> conversionData, String strResult) {
            Log.e("afsdk", "status-" + status);
            Log.e("afsdk", "initType-" + initType);
            Log.e("afsdk", "strResult-" + strResult);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("af_init_type",initType);
            jsonObject.put("lnid",AndroidUtil.getUniqueID(context));
            jsonObject.put("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
            jsonObject.put("af_status",status);
            jsonObject.put("af_init_time", AndroidUtil.getSecondTimestamp());
            // A non-null conversionData map goes into af_init_result whole and strResult is
            // dropped; otherwise the text is used.
            jsonObject.put("af_init_result",conversionData==null ? strResult : conversionData);
            valroVanReportMethod(context, "afReport", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the assist SDK is logged and swallowed, so a failed report never breaks
     * the AppsFlyer callback that triggered it.
     */
    private void valroVanReportMethod(Context context, String method, String params) {
        try {
            AssistSdkManager.getInstance(context).applicationReportMethod(context,method,params);
        } catch (Exception e) {
            Log.d(TAG,String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }


}
