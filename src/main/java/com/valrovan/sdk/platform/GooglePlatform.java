/*
 * Connects the SDK's payment and logging flow to Google Play Billing, in-app review, image
 * cropping and a game-step log server. In init, configuration is read from the properties, a
 * billing callback is installed, and unsent purchase records kept in a preferences store named
 * google_order are resent. Each completed purchase is reported to the server through doPayNotify,
 * or through doRegisterRewardRequest when it has no purchase id. When the server asks for a retry
 * or the request fails, the record is saved as JSON under its key; when the server reports
 * success, it is removed. invokeMethod handles three named commands and then passes every call on
 * to the parent.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.ln.JsonObject;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.GooglePlayComsumeRequest;
import com.valrovan.sdk.dto.GooglePlayOrderLogRequest;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.Md5Util;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.ln.google.BillingCallback;
import com.ln.google.BillingStep;
import com.ln.google.GoogleBillingManager;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call to the charge listener from a purchase path is skipped for resends (isSupplement
 * true), so the game hears only about purchases it started in this session.
 */
public class GooglePlatform extends HwValroVanPlatform {
    private static final String TAG = "GooglePlatform";

    /**
     * These three keys make up every stored resend record; checkOrder resends a record only if all
     * three are present.
     */
    private static final String SKU = "sku";
    private static final String PAY_TOKEN = "payToken";
    private static final String EXT = "ext";
    /**
     * Maps a record key, which is an order id or a millisecond timestamp, to a JSON record holding
     * sku, payToken and ext. It is created in init, so checkOrder and both report paths depend on
     * init having run first.
     */
    private PreferencesHelper preferencesHelper;

    /**
     * Tied to the main looper, so the resends that checkOrder schedules run on the UI thread one
     * after another.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GameRoleBean mGameRoleBean;

    /**
     * These are set from the properties in init, and createRequest uses them to build the
     * game-step log request.
     */
    private String mLogKey;
    private String mGameId;
    private String mChannelSign;
    /**
     * Holds the value set by the sendGameDeviceUuid command in invokeMethod; until that command
     * has set it to a non-empty value, onCreate's report callback sends nothing.
     */
    private String mGameUuid;
    private String mLogUrl;

    @Override
    public void init(Activity activity, Properties properties, CallbackHandler.OnInitListener onInitListener) {
        super.init(activity, properties, onInitListener);
        preferencesHelper = new PreferencesHelper(activity, "google_order");
        // Missing properties default to an empty string, so a missing game_id silently turns off
        // step reporting in onCreate.
        mLogKey = properties.getProperty("log_key","");
        mGameId = properties.getProperty("game_id","");
        mChannelSign = properties.getProperty("channel_sign","");
        mLogUrl = properties.getProperty("log_url", "https://log-center.example");
        GoogleBillingManager.getInstance().init(activity, new BillingCallback() {

            @Override
            public void paySuccess(String purchaseId, String sku, String purchaseToken, String purchaseOriginalJson, boolean isSupplement) {
                // A purchase with no id cannot be matched to a server order, so it goes to the
                // pre-registration endpoint instead. Its record key is the current time in
                // milliseconds as a string, for example "5000123".
                if (TextUtils.isEmpty(purchaseId)) {
                    doRegisterRewardRequest(System.currentTimeMillis() + "", sku, purchaseToken, purchaseOriginalJson);
                    Log.d(TAG, "paySuccess orderId is empty, sku=" + sku + ", purchaseToken=" + purchaseToken + ", originalJson=" + purchaseOriginalJson + ", isSupplement=" + isSupplement);
                    return;
                }
                doPayNotify(sku, purchaseToken, purchaseId, isSupplement);
            }

            @Override
            public void payFailure(BillingStep step, int code, String msg) {
                if (mOnChargeListener != null) {
                    mOnChargeListener.onFailure(code, msg.isEmpty() ? "Pay failed :" + code : msg);
                }
            }

            @Override
            public void billingStep(BillingStep step, String orderId, int code, String msg) {
                // Step logging runs only when the init result enables SDK logs. Any exception is
                // caught here, so a logging fault cannot break the billing callback.
                try {
                    if (FusionSdkContext.initResult.isSdkLog()) {
                        doOrderLog(orderId, step.toString(), "code="+code+",msg="+msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs only after preferencesHelper is created, because it reads the pending records from
        // that store.
        checkOrder();
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

    }

    @Override
    public void onCreate(final Activity activity) {
        super.onCreate(activity);
        // Each reported game step is sent to the log URL on a new thread, so the caller of report
        // is never blocked by the network. Any exception is printed and then dropped.
        ReportGameLogManager.getInstance().init(new ReportGameLogManager.ReportGameLogCallback() {

            @Override
            public void report(final int index, final String name) {

                // Reporting needs both a device uuid from invokeMethod and a game id from init, so
                // without either the step is skipped and not queued.
                if (mGameUuid==null || "".equals(mGameUuid)){
                    return;
                }
                if ("".equals(mGameId)){
                    return;
                }

                Log.d(TAG,"index:"+index+", name:"+name);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            ReportGameLogManager.ReportLogRequest request =
                                    createRequest(activity, index, name, mGameUuid);
                            ReportGameLogManager.getInstance().reportLog(activity,mLogUrl,request);
                        } catch (HttpAccessException e) {
                            e.printStackTrace();
                        } catch (ParseJsonException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Signs the request with the MD5 of "time=<seconds>&key=<log key>". For example, a clock of
     * 5000123 ms gives time "5000", so the signed text is "time=5000&key=" followed by the key.
     */
    private ReportGameLogManager.ReportLogRequest createRequest(Activity activity, final int index, final String name, String gameUuid){
        String key = mLogKey;
        String time = "" + System.currentTimeMillis()/1000;
        // Parsing the string as an int and turning it back into a string keeps the time plain
        // digits, with no sign or leading zeros.
        time = String.valueOf(Integer.parseInt(time));
        String sign = "time="+time+"&key="+key;
        sign = Md5Util.getMd5(sign);

        ReportGameLogManager.ReportLogRequest request = new ReportGameLogManager.ReportLogRequest();
        request.setChannel_sign(mChannelSign);
        request.setGame_id(mGameId);
        request.setGame_name(AndroidUtil.getApkName(activity));
        request.setModel(AndroidUtil.getDeviceProduct(activity));
        request.setNet(AndroidUtil.getNetWorkType(activity));
        request.setRd_device_id(gameUuid);
        request.setSign(sign);
        request.setStep_name(name);
        request.setStep(index+"");
        request.setTime(time);

        return request;
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    @Override
    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
        super.setRoleData(context, gameRoleBean);
        this.mGameRoleBean = gameRoleBean;
        // A role update of type "3" also starts a check for purchases the billing manager has left
        // unfinished.
        if ("3".equals(gameRoleBean.getType())) {
            GoogleBillingManager.getInstance().supplement();
        }
    }

    @Override
    public void parseOrderAndPay(Context context, JsonObject extData, CallbackHandler.OnChargeListener onChargeListener) {
        if (mApi != null) {
            //充值前先确认之前是否有未处理完的订单
            GoogleBillingManager.getInstance().supplement();
            try {
                String sku = extData.get("config").getAsJsonObject().get("sku").getAsString();
                String orderId = extData.get("order_id").getAsString();
                GoogleBillingManager.getInstance().pay(
                        mActivity,
                        sku,
                        orderId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在同一次游戏生命周期中需要补发到服务器的数据请存储在SharedPreferences中，
     * 待再次拉起游戏时检查是否需要补发，SharedPreferences的name和key自定义
     */
    private void checkOrder() {
        Log.d(TAG, "checkOrder");
        try {
            Map<String, ?> allEntries = preferencesHelper.getAll();

            if (allEntries == null || allEntries.isEmpty()) {
                return;
            }

            Set<String> keys = allEntries.keySet();
            int index = 0;
            // Entries that are not strings, or are empty strings, are skipped without raising
            // index, so the first valid record runs after 5000 ms, the second after 10000 ms, and
            // so on.
            for (String key : keys) {
                Object object = allEntries.get(key);
                if (object instanceof String) {
                    final String result = (String) object;
                    if (StringUtils.isEmpty(result)) {
                        continue;
                    }
                    index++;

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // The store is read again when the task runs, so a record removed
                                // since scheduling (for example after a success response) is not
                                // sent twice; the value sent is still the one captured when the
                                // task was scheduled.
                                if (StringUtils.isEmpty(preferencesHelper.getString(key, ""))) {
                                    Log.d(TAG, "Order " + key + " already processed. Skipping.");
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has(SKU) && jsonObject.has(PAY_TOKEN) && jsonObject.has(EXT)) {
                                    // A record with an empty ext goes to the pre-registration
                                    // endpoint under its stored key. Any other record is sent as a
                                    // normal notify, with ext used as the order id and marked as a
                                    // resend.
                                    if (TextUtils.isEmpty(jsonObject.getString(EXT))) {
                                        doRegisterRewardRequest(key, jsonObject.getString(SKU), jsonObject.getString(PAY_TOKEN), jsonObject.getString(EXT));
                                    } else {
                                        doPayNotify(jsonObject.getString(SKU), jsonObject.getString(PAY_TOKEN), jsonObject.getString(EXT), true);
                                    }

                                }

                            } catch (Exception e) {
                                Log.e(TAG, "checkOrder parse error: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }, index * 5000L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用google支付请求
     */
    private void doRegisterReward() {
        Log.d(TAG, "doRegisterReward");
        try {
            Log.d(TAG, "GoogleBillingManager pay:com.kr.lfhsgp.666");
            GoogleBillingManager.getInstance().pay(mActivity, "com.kr.lfhsgp.666", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //上报订单
    private void doRegisterRewardRequest(final String key, final String sku, final String payToken, final String ext) {
        // The record is stored, resent and removed under key: a fresh timestamp for a new purchase,
        // the stored key for a resend from checkOrder.
        OkHttpAsyncTask httpAsyncTask = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
                switch (baseResponse.ret) {
                    case 1:
                        //需要补单的
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put(SKU, sku);
                            jsonObject.put(PAY_TOKEN, payToken);
                            jsonObject.put(EXT, ext);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        preferencesHelper.setString(key, jsonObject.toString());
                        break;
                    case 0:

                        if (mOnChargeListener != null) {
                            PayResult result = new PayResult();
                            result.setAmount(0L);
                            result.setPayIdentify("googleplay");
                        }
                        preferencesHelper.removeKey(key);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(SKU, sku);
                    jsonObject.put(PAY_TOKEN, payToken);
                    jsonObject.put(EXT, ext);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                preferencesHelper.setString(key, jsonObject.toString());

            }

        }, BaseResponse.class, mActivity);
        httpAsyncTask.setCancelAble(false);
        // With no role data set through setRoleData, the request is not sent and nothing is stored
        // for this purchase.
        if (mGameRoleBean != null) {
            httpAsyncTask.execute(getRegisterRewardRequest(sku, payToken, ext, mGameRoleBean.getLevel(), mGameRoleBean.getRolename(), mGameRoleBean.getRoleid(), mGameRoleBean.getServer_id()));
        }
    }

    /**
     * The role fields come from the last GameRoleBean, and the time is sent in milliseconds,
     * unlike the seconds used in createRequest.
     */
    private BaseRequest getRegisterRewardRequest(String sku, String payToken, String ext, String level, String role, String roleid, String serverId) {
        GoogleRegisterRewardRequest googleRegisterRewardRequest = new GoogleRegisterRewardRequest();
        googleRegisterRewardRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        googleRegisterRewardRequest.setApiUrl("/sdk/pay/notifyByPreRegistration");
        googleRegisterRewardRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        googleRegisterRewardRequest.setPay_token(payToken);
        googleRegisterRewardRequest.setProduct_id(sku);
        googleRegisterRewardRequest.setLevel(level);
        googleRegisterRewardRequest.setRole(role);
        googleRegisterRewardRequest.setRoleid(roleid);
        googleRegisterRewardRequest.setServer(serverId);
        googleRegisterRewardRequest.setExt(ext);
        googleRegisterRewardRequest.setTime(String.valueOf(System.currentTimeMillis()));

        return googleRegisterRewardRequest;
    }

    /**
     * The order id is both the store key and the ext sent to the server, so a record resent by
     * checkOrder lands back under the same key.
     */
    private void doPayNotify(final String sku, final String payToken, final String orderId, final boolean isSupplement) {
        Log.d(TAG, "doPayNotify, sku:" + sku + ",payToken:" + payToken + "orderId:" + orderId);
        OkHttpAsyncTask httpAsyncTask = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
                // Ret 1 saves the record for a later resend. Ret 0 reports success, unless this is
                // a resend, and removes the record. Other values neither store nor remove
                // anything.
                switch (baseResponse.ret) {
                    case 1:
                        //需要补单的
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put(SKU, sku);
                            jsonObject.put(PAY_TOKEN, payToken);
                            jsonObject.put(EXT, orderId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        preferencesHelper.setString(orderId, jsonObject.toString());
                        break;
                    case 0:

                        if (mOnChargeListener != null) {
                            PayResult result = new PayResult();
                            result.setAmount(0L);
                            result.setPayIdentify("googleplay");
                            if (mOnChargeListener != null && !isSupplement) {
                                mOnChargeListener.onSuccess(result);
                            }
                        }
                        preferencesHelper.removeKey(orderId);
                        break;
                    default:
                        break;
                }

                // Called for any response that reaches onComplete, whatever its ret value, but not
                // in onError. There the purchase is left for a later resend.
                GoogleBillingManager.getInstance().handleConsume(orderId, payToken);
            }

            @Override
            public void onError(ValroVanFusionException e) {


                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(SKU, sku);
                    jsonObject.put(PAY_TOKEN, payToken);
                    jsonObject.put(EXT, orderId);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                preferencesHelper.setString(orderId, jsonObject.toString());

                if (mOnChargeListener != null && !isSupplement) {
                    mOnChargeListener.onFailure(e.getErrorCode(), e.getMessage());
                }
            }

        }, BaseResponse.class, mActivity);
        httpAsyncTask.setCancelAble(false);
        httpAsyncTask.execute(getPayNotifyRequest(sku, payToken, orderId));
    }

    private BaseRequest getPayNotifyRequest(String sku, String purchaseToken, String orderId) {
        GooglePlayComsumeRequest googlePlayComsumeRequest = new GooglePlayComsumeRequest();
        googlePlayComsumeRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        googlePlayComsumeRequest.setApiUrl("/sdk/google/notify");
        googlePlayComsumeRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        googlePlayComsumeRequest.setPay_token(purchaseToken);
        googlePlayComsumeRequest.setProduct_id(sku);
        googlePlayComsumeRequest.setExt(orderId);
        googlePlayComsumeRequest.setTime(String.valueOf(System.currentTimeMillis()));

        return googlePlayComsumeRequest;
    }

    /**
     * Sends the log and forgets it: the handlers ignore both success and error, and nothing is
     * stored for a resend.
     */
    private void doOrderLog(final String orderId, final String type, final String msg) {
        Log.d(TAG, "doOrderLog, orderId:" + orderId + ",type:" + type + ", msg:" + msg);
        OkHttpAsyncTask httpAsyncTask = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
            }

            @Override
            public void onError(ValroVanFusionException e) {
            }

        }, BaseResponse.class, mActivity);
        httpAsyncTask.setCancelAble(false);
        httpAsyncTask.execute(getOrderLogRequest(orderId, type, msg));
    }

    private BaseRequest getOrderLogRequest(String orderId, String type, String msg) {
        GooglePlayOrderLogRequest googlePlayOrderLogRequest = new GooglePlayOrderLogRequest();
        // Unlike the payment requests, this one also carries the device's unique id and the app
        // id.
        googlePlayOrderLogRequest.setUuid(AndroidUtil.getUniqueID(mActivity));
        googlePlayOrderLogRequest.setApp_id(FusionSdkContext.fusionAppId);
        googlePlayOrderLogRequest.setApiUrl("/sdk/android/sdkLog");
        googlePlayOrderLogRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        googlePlayOrderLogRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        googlePlayOrderLogRequest.setOrder_id(orderId);
        googlePlayOrderLogRequest.setType(type);
        googlePlayOrderLogRequest.setMsg(msg);
        googlePlayOrderLogRequest.setTime("" + System.currentTimeMillis());
        return googlePlayOrderLogRequest;
    }

    @Override
    public Object invokeMethod(Activity activity, String methodName, String extData) {
        if ("sendGameDeviceUuid".equals(methodName)){
            String uuid = "";
            try {
                // If extData is null, is not JSON, or has no uuid, the exception is caught and
                // uuid stays empty, which turns off step reporting.
                uuid = new JSONObject(extData).get("uuid").toString();
                Log.e(TAG,"uuid:"+uuid);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            mGameUuid = uuid;
        }
        if ("doCrop".equals(methodName)){
            Log.e(TAG,"第三方裁剪库-");
            String cropUriStr = "";
            try {
                cropUriStr = new JSONObject(extData).get("cropUriStr").toString();
                Log.e(TAG,"cropUriStr:"+cropUriStr);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // The cropped image always goes to icon.jpg in the app's external files directory,
            // replacing any earlier crop.
            File file = new File(activity.getExternalFilesDir(null), "icon.jpg");// 裁剪后的图片保存路径
            Uri cropUri = Uri.parse(cropUriStr);
            Uri uri = Uri.fromFile(file);
            Log.e(TAG,"cropUri:"+cropUri);
            UCrop.Options options = new UCrop.Options();
            options.setHideBottomControls(true);//隐藏工具
            // Starts UCrop with a 1:1 aspect ratio and an output of at most 100 by 100 pixels.
            // UCrop returns its result to the activity's onActivityResult.
            UCrop.of(cropUri, uri)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(100, 100)
                    .withOptions(options)
                    .start(activity);

        }

        if ("openGoogleGrade".equals(methodName)){
            Log.e(TAG,"params-"+extData);
            // The review manager is created on first use and then reused by later calls.
            if(reviewManager==null) {
                reviewManager = ReviewManagerFactory.create(activity);
            }
                Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        if (task.isSuccessful()) {
                            // We got the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // The flow has finished. The API does not indicate whether the user
                                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                                    // matter the result, we continue our app flow.
                                    Log.e(TAG,"GoogleGrade Complete");
                                    JSONObject jsonData = new JSONObject();
                                    try {
                                        jsonData.put("上报结果：", "openGoogleGrade-onComplete");
                                        // The same compatCallback channel is used for the finished
                                        // flow and for the request error. Only the text under the
                                        // result key tells them apart.
                                        CallbackHandler.compatCallback("valrovanOversea",
                                                "GooglePlatform","openGoogleGrade",jsonData);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        } else {
                            // There was some problem, log or handle the error code.
                            Log.e(TAG,"GoogleGrade Error-"+task.getException());
                            JSONObject jsonData = new JSONObject();
                            try {
                                jsonData.put("上报结果：", "openGoogleGrade-Error-"+task.getException());
                                CallbackHandler.compatCallback("valrovanOversea",
                                        "GooglePlatform","openGoogleGrade",jsonData);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        }
        return super.invokeMethod(activity, methodName, extData);
    }

    /**
     * Created lazily by the openGoogleGrade command; it is null until that command first runs.
     */
    private ReviewManager reviewManager;
}
