/*
 * Wraps the AIHelp customer-support SDK behind one lazily created singleton. init validates the
 * config, registers the SDK event listeners and initializes the SDK; after that, login, logout,
 * show and setLanguage forward to AIHelpSupport. All of these return early until mIsInit is true.
 * SDK events arrive as JSON strings: initialization, login and message-arrival results are parsed
 * and passed to the AiHelpCallback, and the other events are only logged. A successful login
 * starts a Handler loop that asks for the unread count every five minutes, logout stops it, and a
 * Firebase push token given before init is held until init succeeds.
 */
package com.valrovan.official.aihelp;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.LoginConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONException;
import org.json.JSONObject;

public class AiHelpManager {
    private static final String TAG = "AiHelpManager";
    /**
     * Created on the first getInstance call; every caller then shares this one instance and all of
     * its state.
     */
    private static AiHelpManager INSTANCE;

    /**
     * True once AIHelpSupport.initialize returned without throwing, not when the INITIALIZATION
     * event reports success; every public action except init and setPushToken checks it.
     */
    private boolean mIsInit;
    private AiHelpCallback mAiHelpCallback;
    private AIHelpConfig mAIHelpConfig;
    private String mPushToken;
    /**
     * Set only after setPushTokenAndPlatform returns, either from setPushToken or from init, and
     * never reset, so a repeat of the same token is skipped.
     */
    private boolean mTokenIsPushed;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * each unread fetch runs on that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Re-posts itself every 5 * 60 * 1000 = 300000 ms even when not initialized; the loop ends
     * only through removeCallbacks in stopFetchingUnreadMessages.
     */
    private final Runnable mFetchUnreadRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsInit) {
                Log.d(TAG, "fetchUnreadMessageCount");
                AIHelpSupport.fetchUnreadMessageCount();
            }
            mHandler.postDelayed(this, 5 * 60 * 1000);
        }
    };

    public static synchronized AiHelpManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AiHelpManager();
        }
        return (INSTANCE);

    }

    private AiHelpManager() {

    }

    private void startFetchingUnreadMessages() {
        // Removing pending posts first keeps a single polling chain; without it, each successful
        // login would start another loop running in parallel.
        stopFetchingUnreadMessages();
        // post runs the first fetch right away rather than after five minutes.
        mHandler.post(mFetchUnreadRunnable);
    }

    private void stopFetchingUnreadMessages() {
        mHandler.removeCallbacks(mFetchUnreadRunnable);
    }

    public void setPushToken(String pushToken) {
        if (!mIsInit) {
            // 未初始化时先保存，初始化成功后再上报
            mPushToken = pushToken;
            return;
        }
        try {
            // A token already sent is not sent again; a new one is.
            if (mAiHelpCallback == null || (mTokenIsPushed && TextUtils.equals(pushToken, mPushToken))) {
                // The token is still stored, so the next call is compared against this value.
                mPushToken = pushToken;
                return;
            }
            mPushToken = pushToken;
            Log.d(TAG, "setPushTokenAndPlatform");
            AIHelpSupport.setPushTokenAndPlatform(pushToken, PushPlatform.FIREBASE);
            // Reached only if the SDK call did not throw; after a failure the flag stays false, so
            // the next token or a later init tries again.
            mTokenIsPushed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback and config are stored before validation, so each call replaces them even when it
     * fails. A null callback returns silently with no listeners registered; a null config or empty
     * app id is reported through initResult and stops before initialize, leaving mIsInit
     * unchanged.
     */
    public void init(Context context, AIHelpConfig aiHelpConfig, final AiHelpCallback aihelpCallback) {
        mAiHelpCallback = aihelpCallback;
        mAIHelpConfig = aiHelpConfig;
        if (aihelpCallback == null) {
            return;
        }
        if (aiHelpConfig == null) {
            aihelpCallback.initResult(false, "AIHelpConfig is null");
            return;
        }
        if (TextUtils.isEmpty(aiHelpConfig.getAppId())) {
            mAiHelpCallback.initResult(false, "AppId is null");
            return;
        }
        //注册Aihelp结果监听
        AIHelpSupport.registerAsyncEventListener(EventType.INITIALIZATION,
                new AsyncEventListener() {
                    @Override
                    public void onAsyncEventReceived(String jsonData, Acknowledgment ack) {
                        Log.d(TAG, "INITIALIZATION.onAsyncEventReceived-jsonData：" + jsonData);
                        try {
                            // Expects {"isSuccess": bool, "message": string}; bad JSON or a
                            // missing key throws JSONException, which is reported as a failure
                            // carrying the exception text.
                            JSONObject jsonObject = new JSONObject(jsonData);
                            boolean isSuccess = jsonObject.getBoolean("isSuccess");
                            String message = jsonObject.getString("message");
                            aihelpCallback.initResult(isSuccess, message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            aihelpCallback.initResult(false, e.getMessage());
                        }

                    }
                });
        //用户登录状态监听
        AIHelpSupport.registerAsyncEventListener(EventType.USER_LOGIN,
                new AsyncEventListener() {
                    @Override
                    public void onAsyncEventReceived(String jsonData, Acknowledgment ack) {
                        try {
                            Log.d(TAG, "USER_LOGIN.onAsyncEventReceived-jsonData：" + jsonData);
                            JSONObject jsonObject = new JSONObject(jsonData);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            // Only code 1 counts as logged in; for example, code 0 goes to
                            // loginResult(false, message) without starting the unread poll.
                            if (code == 1) {
                                startFetchingUnreadMessages();
                                aihelpCallback.loginResult(true, message);
                            } else {
                                aihelpCallback.loginResult(false, message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            aihelpCallback.loginResult(false, e.getMessage());
                        }
                    }
                });

        //消息提醒
        AIHelpSupport.registerAsyncEventListener(EventType.MESSAGE_ARRIVAL,
                new AsyncEventListener() {
                    @Override
                    public void onAsyncEventReceived(String jsonData, Acknowledgment ack) {
                        Log.d(TAG, "MESSAGE_ARRIVAL.onAsyncEventReceived-jsonData：" + jsonData);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            int msgCount = jsonObject.getInt("msgCount");
                            aihelpCallback.unreadCount(msgCount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A payload that can't be parsed is reported as 0 unread rather than
                            // leaving the callback silent.
                            aihelpCallback.unreadCount(0);
                        }
                    }
                });
        //未读任务消息提醒
        AIHelpSupport.registerAsyncEventListener(EventType.UNREAD_TASK_COUNT,
                new AsyncEventListener() {
                    @Override
                    public void onAsyncEventReceived(String jsonData, Acknowledgment ack) {
                        // This listener and the ones below only log their payload; none of them
                        // reaches the callback.
                        Log.d(TAG, "UNREAD_TASK_COUNT.onAsyncEventReceived-jsonData：" + jsonData);
                    }
                });
        //URL LINK点击事件
        AIHelpSupport.registerAsyncEventListener(EventType.URL_CLICK,
                new AsyncEventListener() {
                    @Override
                    public void onAsyncEventReceived(String jsonData, Acknowledgment ack) {
                        Log.d(TAG, "URL_CLICK.onAsyncEventReceived-jsonData：" + jsonData);
                    }
                });
        //创建会话回调
        AIHelpSupport.registerAsyncEventListener(EventType.CONVERSATION_START,
                new AsyncEventListener() {
                    @Override
                    public void onAsyncEventReceived(String jsonData, Acknowledgment ack) {
                        Log.d(TAG, "CONVERSATION_START.onAsyncEventReceived-jsonData：" + jsonData);
                    }
                });
        //日志上传回调
        AIHelpSupport.registerAsyncEventListener(EventType.LOG_UPLOAD,
                new AsyncEventListener() {
                    @Override
                    public void onAsyncEventReceived(String jsonData, Acknowledgment ack) {
                        Log.d(TAG, "LOG_UPLOAD.onAsyncEventReceived-jsonData：" + jsonData);
                    }
                });
        //客户打开了与AiHelp聊天页面
        AIHelpSupport.registerAsyncEventListener(EventType.SESSION_OPEN,
                new AsyncEventListener() {
                    @Override
                    public void onAsyncEventReceived(String jsonData, Acknowledgment ack) {
                        Log.d(TAG, "SESSION_OPEN.onAsyncEventReceived-jsonData：" + jsonData);
                    }
                });
        //客户退出聊天页面
        AIHelpSupport.registerAsyncEventListener(EventType.SESSION_CLOSE,
                new AsyncEventListener() {
                    @Override
                    public void onAsyncEventReceived(String jsonData, Acknowledgment ack) {
                        Log.d(TAG, "SESSION_CLOSE.onAsyncEventReceived-jsonData：" + jsonData);
                    }
                });
        //认证消息提醒回调
        AIHelpSupport.registerAsyncEventListener(EventType.ENTERPRISE_AUTH,
                new AsyncEventListener() {
                    @Override
                    public void onAsyncEventReceived(String jsonData, Acknowledgment ack) {
                        Log.d(TAG, "ENTERPRISE_AUTH.onAsyncEventReceived-jsonData：" + jsonData);
                    }
                });

        // An exception from initialize leaves mIsInit false, so every later gated call returns
        // early.
        try {
            Log.d(TAG, "aihelp init");
            AIHelpSupport.initialize(context, aiHelpConfig.getAppDomain(), aiHelpConfig.getAppId(), aiHelpConfig.getLanguage());
            mIsInit = true;
        } catch (Exception e) {
            mIsInit = false;
            e.printStackTrace();
        }

        if (!mIsInit) {
            return;
        }
        // Sends a token that setPushToken stored before init; it is skipped if no token arrived or
        // one was already sent.
        if (!mTokenIsPushed && mPushToken != null) {
            Log.d(TAG, "setPushTokenAndPlatform");
            AIHelpSupport.setPushTokenAndPlatform(mPushToken, PushPlatform.FIREBASE);
            mTokenIsPushed = true;
        }
    }

    //userId为uid，userName为角色名称，tag为渠道信息
    public void login(String uId, String userName, String tag) {
        if (!mIsInit) {
            return;
        }
        // tag becomes the user tags and userName the user name, while uId identifies the user in
        // LoginConfig.
        UserConfig userConfig = new UserConfig.Builder()
                .setUserName(userName)
                .setUserTags(tag)
                .build();
        LoginConfig loginConfig = new LoginConfig.Builder()
                .setUserId(uId) //表示用户ID, 用户id是该用户的唯一标识, 不同用户请使用不同ID, 否则无法区分
                .setUserConfig(userConfig)
                .build();
        Log.d(TAG, "login:" + uId + "," + userName + "," + tag);
        AIHelpSupport.login(loginConfig);
    }

    //app 自己点客服退出接口调用统一方法
    public void logout() {
        if (!mIsInit) {
            return;
        }
        Log.d(TAG, "logout");
        // Polling is stopped before the SDK logout, so no further unread fetch is scheduled for
        // the logged-out user.
        stopFetchingUnreadMessages();
        AIHelpSupport.logout();
    }

    //app 自己游戏退出接口调用统一方法
    public void destroy() {
        if (!mIsInit) {
            return;
        }
        Log.d(TAG, "destroy");
    }

    //唤起客服入口
    public void show(String welcomeMsg) {
        if (!mIsInit) {
            return;
        }
        // The entry id comes from the config passed to the most recent init call.
        Log.d(TAG, "show welcomeMsg:" + welcomeMsg + "," + mAIHelpConfig.getEntryId());
        try {
            // Any exception from the SDK while opening the support screen is caught and logged, so
            // the caller continues normally.
            AIHelpSupport.show(new ApiConfig.Builder()
                    .setEntranceId(mAIHelpConfig.getEntryId())  //(可选)设置对应的技能组入口
                    .setWelcomeMessage(welcomeMsg)  //(可选)设置客服首发消息
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLanguage(String language) {
        if (!mIsInit) {
            return;
        }
        Log.d(TAG, "setLanguage:" + language);
        // Changes the SDK language after init; the starting language came from the config passed
        // to initialize.
        AIHelpSupport.updateSDKLanguage(language);
    }

    /**
     * Implemented by the caller of init: initResult can fire synchronously from init for config
     * errors, or later from the INITIALIZATION event.
     */
    public interface AiHelpCallback {
        void initResult(boolean isSuccess, String message);
        void loginResult(boolean isSuccess, String message);

        void unreadCount(int count);
    }
}
