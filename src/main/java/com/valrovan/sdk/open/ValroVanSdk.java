/*
 * Routes the game's SDK calls through one lazily created singleton to the login, payment,
 * tracking, pop-up and support managers. valroVanInit has to succeed first: it stores the app id
 * and key, posts the init request, and only on a good answer fills the shared init results, sets
 * up the Google platform and starts the remaining managers. setRoleData and scan rely on what that
 * step builds, such as mChooseFileManager and FusionSdkContext.initResult. Init, login, logout,
 * charge, exit and setRoleData each record a trace entry, and init and charge wrap the game's
 * listener so their outcomes are traced too. Answers with no listener of their own reach the game
 * through the compat channel as a JSON key.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.ln.Gson;
import com.valrovan.official.activity.OverSeaValrovanLoginActivity;
import com.valrovan.official.aihelp.AIHelpConfig;
import com.valrovan.official.aihelp.AiHelpManager;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dao.UuidDaoDbImpl;
import com.valrovan.official.fb.util.FBTools;
import com.valrovan.official.google.GoogleAchievementsManager;
import com.valrovan.official.google.GoogleLoginManager;
import com.valrovan.official.jsbridge.logic.HwLnSdkJsApiAdapter;
import com.valrovan.official.kakao.KaKaoLoginManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.logic.VnCertManager;
import com.valrovan.official.naver.NaverManager;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.push.ValroVanPush;
import com.valrovan.sdk.appsflyer.AppsFlyerManger;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.deviceinfo.manager.OaidHelper;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.logic.CommentManager;
import com.valrovan.sdk.logic.LnWebViewDialogManger;
import com.valrovan.sdk.logic.OnlineTimeManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.logic.PayManager;
import com.valrovan.sdk.logic.PicPopupManger;
import com.valrovan.sdk.logic.RebateManager;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.platform.GooglePlatform;
import com.valrovan.sdk.share.ShareUtil;
import com.valrovan.sdk.tiktok.TikTokManager;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.Config;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Properties;
import java.util.UUID;

import app.device.info.ScreenInfo;

/**
 * The SDK hub the Unity bridge calls: init, login, charge, exit, role data, named methods, scan and
 * the lifecycle of the game's Activity, each handed on to the parts that do the work.
 */
public class ValroVanSdk {
    private static final String TAG = "ValroVanSdk";
    /**
     * Error code passed to onFailure when valroVanInit gets no appInfo.
     */
    public static final int ERROR_PARAMS = 1;
    /** The compat method under which the game hears AIHelp's unread count. */
    public static final String METHOD_KEY_AIHELP_UNREAD = "aiHelpUnreadCount";

    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static ValroVanSdk instance;

    /**
     * Takes the payment and handles any named method not listed in valroVanInvokeMethod; it exists
     * from construction, but its init and onCreate run only after a good init answer.
     */
    private final GooglePlatform mPlatform = new GooglePlatform();
    /**
     * Built in startParts, so it stays null until init succeeds; the lifecycle methods below check
     * for null before using it.
     */
    private ChooseFileManager mChooseFileManager;
    /**
     * The last role passed to setRoleData; charge takes its role id from here, or an empty string
     * when no role has been set.
     */
    private GameRoleBean mRole;

    /**
     * synchronized so that two threads calling first at the same time still end up with a single
     * instance.
     */
    public static synchronized ValroVanSdk getInstance(Activity activity) {
        if (instance == null) {
            instance = new ValroVanSdk();
        }
        return instance;
    }

    public void valroVanInit(final Activity activity, AppInfo appInfo, final CallbackHandler.OnInitListener gameListener) {
        ValroVanContext.context = activity.getApplicationContext();
        final Properties settings = ConfigWrapper.getInstance().getProperties();
        // sdk_debug and trace_check are parsed as text, so any value other than "true" (case
        // ignored), or no value, counts as false.
        LNTraceCheckSDK.init(new Config(ValroVanContext.context, Boolean.parseBoolean(settings.getProperty("sdk_debug", "false")),
                Boolean.parseBoolean(settings.getProperty("trace_check", "false")), true));
        LNTraceCheckSDK.showFloatBallView(activity);
        trace(activity, "init", appInfo == null ? "appInfo null" : "appId=" + appInfo.getAppId());
        // Wraps the game's listener so every init outcome, the null appInfo case included, is
        // traced before the game hears it.
        final CallbackHandler.OnInitListener listener = new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                trace(activity, "init", "success");
                gameListener.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                trace(activity, "init", failed(errorCode, errorMsg));
                gameListener.onFailure(errorCode, errorMsg);
            }
        };
        // Fails without any request: the game gets onFailure(1, "appInfo is null").
        if (appInfo == null) {
            listener.onFailure(ERROR_PARAMS, "appInfo is null");
            return;
        }
        // The app id and key are kept in FusionSdkContext for use across the SDK.
        FusionSdkContext.fusionAppId = appInfo.getAppId();
        FusionSdkContext.fusionAppKey = appInfo.getAppSeceret();
        ScreenInfo.Companion.setInstance(new ScreenInfo(activity));
        // Sent with foreground false; OkHttpAsyncTask calls onComplete for every answer that
        // parsed, whatever its ret, so the check below decides success.
        OkHttpAsyncTask<InitResponse> task = new OkHttpAsyncTask<>(new IResponse<InitResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(InitResponse response) {
                // A ret other than 0, or ret 0 without data, fails with the server's ret as code;
                // for example ret 0 with null data gives onFailure(0, msg).
                if (response.ret != 0 || response.data == null) {
                    listener.onFailure(response.ret, response.msg);
                    return;
                }
                // The same data is parsed into two shapes, one for FusionSdkContext and one for
                // ValroVanContext; is_mail and language are copied out before setupLocale runs.
                Gson gson = new Gson();
                FusionSdkContext.initResult = gson.fromJson(response.data, FusionSdkContext.InitResult.class);
                ValroVanContext.initResultBean = gson.fromJson(response.data, ValroVanContext.InitResultBean.class);
                ValroVanContext.is_mail = ValroVanContext.initResultBean.is_mail;
                ValroVanContext.language = ValroVanContext.initResultBean.language;
                ResourcesUtil.get().setupLocale();
                // The platform is set up and given onCreate only here, after a good answer, and
                // receives the traced listener.
                mPlatform.init(activity, settings, listener);
                mPlatform.onCreate(activity);
                // startParts runs before onSuccess, so the managers and mChooseFileManager exist
                // by the time the game reacts to init success.
                startParts(activity, settings);
                listener.onSuccess();
            }

            @Override
            public void onError(ValroVanFusionException e) {
                // Network and parse failures pass on the exception's own error code and message.
                listener.onFailure(e.getErrorCode(), e.getMessage());
            }
        }, InitResponse.class, activity, false);
        task.setCancelAble(false);
        // execute with one BaseRequest uses AsyncTask's serial executor, so init waits behind any
        // other OkHttpAsyncTask already queued.
        task.execute(NetMsgHandler.createInitRequest(activity));
    }

    /** The parts that nothing else starts. */
    private void startParts(Activity activity, Properties settings) {
        // The same sdk_debug flag as for the trace check; here it is passed to AppsFlyer's start.
        boolean debug = Boolean.parseBoolean(settings.getProperty("sdk_debug", "false"));
        FBTools.getInstance().init(activity);
        GoogleLoginManager.getInstance().init(activity);
        KaKaoLoginManager.getInstance().init(activity);
        // AIHelp's init and login results are only logged; the unread count also goes to the game
        // as compat method aiHelpUnreadCount with data {"count": n}.
        AiHelpManager.getInstance().init(activity, AIHelpConfig.fromSettings(), new AiHelpManager.AiHelpCallback() {
            @Override
            public void initResult(boolean isSuccess, String message) {
                LogUtil.Info.i(TAG, "AIHelp init " + isSuccess + " " + message);
            }

            @Override
            public void loginResult(boolean isSuccess, String message) {
                LogUtil.Info.i(TAG, "AIHelp login " + isSuccess + " " + message);
            }

            @Override
            public void unreadCount(int count) {
                LogUtil.Info.i(TAG, "AIHelp unread " + count);
                compat(METHOD_KEY_AIHELP_UNREAD, put(new JSONObject(), "count", count));
            }
        });
        // AIHelp gets the push id right after its init call.
        AiHelpManager.getInstance().setPushToken(ValroVanPush.getPushId(activity));
        AppsFlyerManger.getInstance().init(activity);
        AppsFlyerManger.getInstance().start(activity, debug);
        TikTokManager.getInstance().init(activity);
        OaidHelper.getInstance().init(activity.getApplicationContext());
        PicPopupManger.getInstance().register();
        // Built last, with the activity of this init call, and reused by scan, rebates and the
        // lifecycle methods.
        mChooseFileManager = new ChooseFileManager(activity);
    }

    public void valroVanLogin(Activity activity) {
        trace(activity, "login", "");
        // The last argument is true when UserManager holds a previous user.
        OverSeaValrovanLoginActivity.startOvsLogin(activity, true, UserManager.getInstance(activity).getLastUser() != null);
    }

    public void valroVanLogout(Activity activity) {
        trace(activity, "logout", "");
        // Online time tracking stops and each third-party login is signed out before the game
        // hears of the logout.
        OnlineTimeManager.getInstance().stop();
        FBTools.getInstance().logout();
        GoogleLoginManager.getInstance().logout(activity);
        NaverManager.getInstance().logout();
        // Only a Kakao logout failure is acted on, by logging it; the other callbacks do nothing.
        KaKaoLoginManager.getInstance().logout(new KaKaoLoginManager.KaKaoCallback() {
            @Override
            public void loginSuccess(String token) {
            }

            @Override
            public void loginFailure(String errorMsg) {
            }

            @Override
            public void logoutSuccess() {
            }

            @Override
            public void logoutFail(String errorMsg) {
                LogUtil.Info.w(TAG, "Kakao logout: " + errorMsg);
            }
        });
        AiHelpManager.getInstance().logout();
        // The game hears onLogout only if it registered an OnUserListener through CallbackHandler.
        CallbackHandler.OnUserListener listener = CallbackHandler.getOnUserListener();
        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * Charging runs in two steps: PayManager places the order with the SDK server, then, on a good
     * answer, the Google platform takes the payment with the order data.
     */
    public void valroVanCharge(final Activity activity, String orderId, String goodName, final long amount, String serverId,
                               String roleName, String roleLevel, boolean acceptsDownload, String extension, String flag,
                               String pCallback, final CallbackHandler.OnChargeListener gameListener) {
        trace(activity, "pay", "orderId=" + orderId + ", goodName=" + goodName + ", amount=" + amount + ", serverId=" + serverId
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", extension=" + extension);
        final CallbackHandler.OnChargeListener listener = new CallbackHandler.OnChargeListener() {
            @Override
            public void onSuccess(PayResult payResult) {
                trace(activity, "pay", "success");
                gameListener.onSuccess(payResult);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                trace(activity, "pay", failed(errorCode, errorMsg));
                gameListener.onFailure(errorCode, errorMsg);
            }
        };
        // With no role set yet, the order is placed with an empty role id.
        String roleId = mRole == null ? "" : mRole.getRoleid();
        // The trailing arguments pass acceptsDownload, the stored comment content and "0".
        PayManager.getInstance(activity).order(activity, amount, extension, roleLevel, orderId, goodName, roleId, roleName,
                serverId, pCallback, flag, new IResponse<OrderResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(OrderResponse response) {
                        // Same rule as init: a ret other than 0 or missing data fails with the
                        // server's ret and msg, and no payment is started.
                        if (response.ret != 0 || response.data == null) {
                            listener.onFailure(response.ret, response.msg);
                            return;
                        }
                        mPlatform.pay(activity, response.data, new CallbackHandler.OnChargeListener() {
                            @Override
                            public void onSuccess(PayResult payResult) {
                                // The purchase event is sent in USD with the amount as the game
                                // gave it, before the game hears success.
                                TikTokManager.getInstance().purchaseEvent(TikTokManager.Currency.USD, amount);
                                listener.onSuccess(payResult);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                listener.onFailure(errorCode, errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        listener.onFailure(e.getErrorCode(), e.getMessage());
                    }
                }, acceptsDownload, CommentManager.getInstance(activity).getCommentContent(), "0");
    }

    /** This platform has no exit screen: the game exits on its own. */
    public void ValroVanExit(Activity activity, CallbackHandler.OnExitListener listener) {
        // The trace records onGameExit, and the game's listener is called at once on this thread.
        trace(activity, "exit", "onGameExit");
        listener.onGameExit();
    }

    public void setRoleData(final Activity activity, final GameRoleBean role) {
        // Role type "1", "2" and "3" trigger extra work below; any other type only updates the
        // platform, the stored role and the server report.
        trace(activity, "setRoleData", "type=" + role.getType() + ", roleId=" + role.getRoleid() + ", roleName=" + role.getRolename()
                + ", level=" + role.getLevel() + ", serverId=" + role.getServer_id() + ", createTime=" + role.getRoleCreateTime());
        mPlatform.setRoleData(activity, role);
        mRole = role;
        // Reported in the background; a refusal or a failure is only logged.
        OkHttpAsyncTask.report(activity, NetMsgHandler.createRoleRequest(role));
        if ("1".equals(role.getType())) {
            TikTokManager.getInstance().trackEvent(TikTokManager.Event.CREATE_ROLE, role.getRoleid());
        } else if ("2".equals(role.getType())) {
            TikTokManager.getInstance().trackEvent(TikTokManager.Event.ACHIEVE_LEVEL, role.getLevel());
        } else if ("3".equals(role.getType())) {
            // Pop-up keys join values with "|": app id "A1" and server "s9" give "A1|s9", role
            // "r5" at level "12" gives "r5|12".
            String gameInfo = FusionSdkContext.fusionAppId + "|" + role.getServer_id();
            String roleInfo = role.getRoleid() + "|" + role.getLevel();
            PicPopupManger.getInstance().getPicInfo(activity, gameInfo, roleInfo, new PicPopupManger.ShowCallback() {
                @Override
                public void close() {
                    LogUtil.Info.i(TAG, "pop-ups done");
                }
            });
            // Reads the rebate url from initResult, which only a successful init fills.
            RebateManager.getInstance().getRebateAct(activity, HwLnSdkJsApiAdapter.getInstance(activity), mChooseFileManager,
                    FusionSdkContext.initResult.getRebateUrl(), role);
            VnCertManager.getInstance().checkPopupAndShow(activity, role.getServer_id(), role.getRoleid());
            AiHelpManager.getInstance().login(role.getRoleid(), role.getRolename(), role.getServer_id());
            // Online time tracking starts for this role; logout stops it.
            OnlineTimeManager.getInstance().start(activity, role);
        }
    }

    public Object valroVanInvokeMethod(final Activity activity, String method, String extData) {
        // Parsed once up front; a null, empty or malformed string becomes an empty object, so the
        // opt calls below fall back to their defaults, "" for strings and 0 for ints.
        JSONObject ext = parse(extData);
        switch (method) {
            case "getDeviceUUIDSpec":
                return deviceUuid(activity);
            case "isEmulatorSpec":
                // Judged from build properties alone: generic or emulator fingerprints, emulator
                // model names, or the goldfish or ranchu hardware.
                return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                        || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                        || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
            case "isRoot":
                // Counts as rooted when an su file exists in any of these directories; it returns
                // true on the first one found.
                for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/bin/"}) {
                    if (new File(dir + "su").exists()) {
                        return true;
                    }
                }
                return false;
            case "openAiHelp":
                AiHelpManager.getInstance().show(ext.optString("welcome", ""));
                return null;
            case "jsBindCallback":
                // Sends the parsed ext back to the game under method jsBindCallback.
                compat(method, ext);
                return null;
            case "openSystemShareView":
                // The image is optional: without an "img" key the share gets null.
                ShareUtil.share(activity, ext.optString("title"), ext.optString("img", null));
                return null;
            case GoogleAchievementsManager.METHOD_KEY_UNLOCK:
                GoogleAchievementsManager.getInstance().unlock(activity, ext.optString("id"));
                return null;
            case GoogleAchievementsManager.METHOD_KEY_INCREMENT:
                GoogleAchievementsManager.getInstance().increment(activity, ext.optString("id"), ext.optInt("steps"));
                return null;
            case GoogleAchievementsManager.METHOD_KEY_SET_STEPS:
                GoogleAchievementsManager.getInstance().setSteps(activity, ext.optString("id"), ext.optInt("steps"));
                return null;
            case GoogleAchievementsManager.METHOD_KEY_REVEAL:
                GoogleAchievementsManager.getInstance().reveal(activity, ext.optString("id"));
                return null;
            case GoogleAchievementsManager.METHOD_KEY_LOAD:
                GoogleAchievementsManager.getInstance().load(activity);
                return null;
            case GoogleAchievementsManager.METHOD_KEY_SHOW:
                GoogleAchievementsManager.getInstance().show(activity);
                return null;
            case NaverManager.METHOD_KEY_START_HOME:
                NaverManager.getInstance().startHome(activity);
                return null;
            case VnCertManager.METHOD_KEY_CHECK_CERT:
                // The result comes back later through compat under the same method name as
                // {"result": result}; the call itself returns null.
                VnCertManager.getInstance().checkCertStatus(activity, ext.optString("serverId"), ext.optString("roleId"),
                        result -> compat(method, put(new JSONObject(), "result", result)));
                return null;
            case VnCertManager.METHOD_KEY_SHOW_CERT:
                VnCertManager.getInstance().showCertFlow(activity, ext.optString("serverId"), ext.optString("roleId"),
                        result -> compat(method, put(new JSONObject(), "result", result)));
                return null;
            default:
                // Any other name goes to the platform with the raw extData string, not the parsed
                // object.
                return mPlatform.invokeMethod(activity, method, extData);
        }
    }

    /** The content the game scanned is a page address: it opens in the SDK web view with the JS bridge. */
    public void scan(Activity activity, String content) {
        // The scanned text is opened as the page, with the JS bridge adapter and the file chooser
        // built at init.
        LnWebViewDialogManger.getInstance().showLnWebView(activity, HwLnSdkJsApiAdapter.getInstance(activity),
                mChooseFileManager, content, "1");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to Facebook, Google login, achievements and, once init has
        // built it, the file chooser.
        FBTools.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleLoginManager.getInstance().activityForResult(requestCode, resultCode, data);
        GoogleAchievementsManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (mChooseFileManager != null) {
            mChooseFileManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (mChooseFileManager != null) {
            mChooseFileManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onResume(Activity activity) {
        // Resume and pause bracket the online time count.
        mPlatform.onResume(activity);
        GoogleAchievementsManager.getInstance().onResume(activity);
        OnlineTimeTask.resume();
    }

    public void onPause(Activity activity) {
        OnlineTimeTask.pause();
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Resources take the new configuration before the rebate page adjusts to it.
        ResourcesUtil.get().applyConfiguration(newConfig);
        RebateManager.getInstance().onConfigurationChanged();
    }

    public void onDestroy(Activity activity) {
        // Releases rebates, pop-ups, the trace check and the file chooser when the game's Activity
        // ends.
        RebateManager.getInstance().destroy(activity);
        PicPopupManger.getInstance().unRegisterOrStop();
        LNTraceCheckSDK.destroy();
        if (mChooseFileManager != null) {
            mChooseFileManager.onDestroy();
        }
    }

    private static String deviceUuid(Context context) {
        // A missing or empty stored UUID is replaced by a random one that is saved, so later calls
        // return the same value.
        String uuid = UuidDaoDbImpl.getInstance(context).getUuid();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            UuidDaoDbImpl.getInstance(context).saveOrUpdateUUid(uuid);
        }
        return uuid;
    }

    /** Records one of the game's calls to the SDK interface, or how it ended, for the trace check. */
    private static void trace(Activity activity, String method, String content) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.SDK_LOG, method, content);
    }

    private static String failed(int errorCode, String errorMsg) {
        // For example failed(3, "timeout") gives "failed: 3 timeout".
        return "failed: " + errorCode + " " + errorMsg;
    }

    private static void compat(String method, JSONObject data) {
        try {
            // Every compat answer is sent as sdk "valrovan", class "SdkAgent"; the listener's
            // return value is dropped and a JSON error is only printed.
            CallbackHandler.compatCallback("valrovan", "SdkAgent", method, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject parse(String extData) {
        try {
            // A null or empty string parses as "{}", giving an empty object just like a malformed
            // string does.
            return new JSONObject(extData == null || extData.isEmpty() ? "{}" : extData);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            // Returns the same object so calls can nest; a value JSONObject refuses is left out
            // without notice.
            json.put(key, value);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
