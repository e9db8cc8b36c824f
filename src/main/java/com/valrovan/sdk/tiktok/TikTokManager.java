/*
 * Sends game analytics events to TikTokBusinessSdk through one lazily created, double-checked
 * singleton. init reads two app IDs and a debug switch from ConfigWrapper and sets mIsSupport only
 * when both IDs are non-empty. It then configures the SDK with automatic in-app purchase tracking
 * and starts it. Every event method checks mIsSupport first, so calls made before init, or when an
 * ID is empty, are dropped silently. Each method catches and prints exceptions thrown by the SDK,
 * so they do not reach the caller.
 */
package com.valrovan.sdk.tiktok;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;
import com.tiktok.appevents.contents.TTCheckoutEvent;
import com.tiktok.appevents.contents.TTContentsEvent;
import com.tiktok.appevents.contents.TTContentsEventConstants;
import com.tiktok.appevents.contents.TTPurchaseEvent;

public class TikTokManager {
    private static final String TAG = "TikTokManager";
    private static final String TIKTOK_APPID = "tiktok_appId";
    private static final String TIKTOK_TTAPPID = "tiktok_ttAppId";
    private static final String TIKTOK_DEBUG = "tiktok_debug";

    private static volatile TikTokManager INSTANCE;
    /**
     * Written only by init and read by every event method. It is false by default, so nothing is
     * sent before init runs.
     */
    private boolean mIsSupport;

    public static TikTokManager getInstance() {
        if (INSTANCE == null) {
            synchronized (TikTokManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TikTokManager();
                }
            }
        }
        return INSTANCE;
    }

    private TikTokManager() {

    }

    public void init(Context context) {
        String appId = ConfigWrapper.getInstance().get(TIKTOK_APPID, "");
        String ttAppId = ConfigWrapper.getInstance().get(TIKTOK_TTAPPID, "");
        // Only the string "true", in any letter case, turns debug on. For example, "TRUE" enables
        // it and "1" does not.
        boolean debug = "true".equalsIgnoreCase(ConfigWrapper.getInstance().get(TIKTOK_DEBUG, "false"));
        // Both IDs must differ from the empty string. If either is empty, every later event call
        // returns at once.
        this.mIsSupport = !"".equals(appId) && !"".equals(ttAppId);
        if (!mIsSupport) {
            Log.d(TAG, "mIsSupport == false");
            return;
        }
        try {
            Log.d(TAG, "init");
            TikTokBusinessSdk.TTConfig ttConfig =
                    new TikTokBusinessSdk.TTConfig(context.getApplicationContext())
                            .setAppId(appId)
                            .setTTAppId(ttAppId)
                            .enableAutoIapTrack();

            // Debug mode and the INFO log level are set on the config before initializeSdk
            // receives it.
            if (debug) {
                Log.d(TAG, "is debug");
                ttConfig.openDebugMode();
                ttConfig.setLogLevel(TikTokBusinessSdk.LogLevel.INFO);
            }

            // Tracking starts only after the SDK has been initialized with this config.
            TikTokBusinessSdk.initializeSdk(ttConfig);
            TikTokBusinessSdk.startTrack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void customEvent(String name, String value) {
        if (!mIsSupport) {
            return;
        }
        try {
            // A null or empty value builds the event from the name alone. Otherwise the
            // two-argument builder also takes value.
            TikTokBusinessSdk.trackTTEvent(
                    !TextUtils.isEmpty(value) ?
                            TTBaseEvent.newBuilder(name, value).build() :
                            TTBaseEvent.newBuilder(name).build()
            );
            Log.d(TAG, "customEvent:" + name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackEvent(Event event, String eventId) {
        if (!mIsSupport) {
            return;
        }
        try {
            // Each Event maps to the EventName constant of the same name. A null event throws
            // inside the try and is only printed.
            switch (event) {
                case COMPLETE_TUTORIAL: // 完成教程
                    TikTokBusinessSdk.trackTTEvent(EventName.COMPLETE_TUTORIAL);
                    break;
                case REGISTRATION: // 注册事件
                    TikTokBusinessSdk.trackTTEvent(EventName.REGISTRATION);
                    break;
                case LOGIN: // 登录事件
                    TikTokBusinessSdk.trackTTEvent(EventName.LOGIN);
                    break;
                case ACHIEVE_LEVEL: // 完成关卡事件
                    TikTokBusinessSdk.trackTTEvent(EventName.ACHIEVE_LEVEL);
                    break;
                case CREATE_ROLE: // 创建角色事件
                    TikTokBusinessSdk.trackTTEvent(EventName.CREATE_ROLE);
                    break;
                case UNLOCK_ACHIEVEMENT: // 解锁成就事件
                    TikTokBusinessSdk.trackTTEvent(EventName.UNLOCK_ACHIEVEMENT);
                    break;
            }
            Log.d(TAG, "trackEvent");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void purchaseEvent(Currency currency, double value){
        if(!mIsSupport){
            return;
        }
        try {
            TTContentsEvent.Builder builder = TTPurchaseEvent.newBuilder();
            // Only CNY and USD map to an SDK currency. A null currency builds the event without
            // one, and value is still set.
            if(currency == Currency.CNY){
                builder.setCurrency(TTContentsEventConstants.Currency.CNY);
            }else if(currency == Currency.USD) {
                builder.setCurrency(TTContentsEventConstants.Currency.USD);
            }
            TikTokBusinessSdk.trackTTEvent(builder.setValue(value).build());
            Log.d(TAG, "purchaseEvent");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void checkoutEvent(){
        if(!mIsSupport){
            return;
        }
        try {
            // Sends a checkout event with no currency or value. checkoutEventValue is the variant
            // that adds both.
            TTContentsEvent.Builder checkoutBuilder = TTCheckoutEvent.newBuilder();
            TikTokBusinessSdk.trackTTEvent(checkoutBuilder.build());
            Log.d(TAG, "checkoutEvent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkoutEventValue(Currency currency, double value){
        if(!mIsSupport){
            return;
        }
        try {
            TTContentsEvent.Builder builder = TTCheckoutEvent.newBuilder();
            if(currency == Currency.CNY){
                builder.setCurrency(TTContentsEventConstants.Currency.CNY);
            }else if(currency == Currency.USD) {
                builder.setCurrency(TTContentsEventConstants.Currency.USD);
            }
            TikTokBusinessSdk.trackTTEvent(builder.setValue(value).build());
            Log.d(TAG, "checkoutEventValue");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Game milestones that trackEvent forwards one-to-one as standard SDK events.
     */
    public enum Event {
        COMPLETE_TUTORIAL,
        REGISTRATION,
        LOGIN,
        ACHIEVE_LEVEL,
        CREATE_ROLE,
        UNLOCK_ACHIEVEMENT,
    }

    /**
     * Currencies accepted by purchaseEvent and checkoutEventValue, each with a matching SDK
     * currency constant.
     */
    public enum Currency{
        CNY,
        USD,
    }
}
