package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;

import com.google.gson.ln.JsonObject;
import com.valrovan.official.logic.UserManager;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

/**
 * The platform base the SDK hub talks to. It keeps the game's Activity, the official account layer and
 * the charge listener of the purchase under way.
 */
public abstract class HwValroVanPlatform {
    protected Activity mActivity;
    /**
     * The official account layer, set at init.
     */
    protected UserManager mApi;
    /**
     * The listener of the last charge, set by pay before parseOrderAndPay runs.
     */
    protected CallbackHandler.OnChargeListener mOnChargeListener;

    /**
     * Keeps the Activity and sets up the account layer. The hub reports init success once this and
     * onCreate have returned.
     */
    public void init(Activity activity, Properties properties, CallbackHandler.OnInitListener onInitListener) {
        mActivity = activity;
        mApi = UserManager.getInstance(activity);
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public void onResume(Activity activity) {
        mActivity = activity;
    }

    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
    }

    /**
     * Pays for an order: extData is the order answer's data (see ValroVanPayParams). The listener
     * hears the outcome of this charge.
     */
    public void pay(Context context, JsonObject extData, CallbackHandler.OnChargeListener onChargeListener) {
        mOnChargeListener = onChargeListener;
        parseOrderAndPay(context, extData, onChargeListener);
    }

    /**
     * Starts the platform's purchase for the order in extData. Called through pay.
     */
    public abstract void parseOrderAndPay(Context context, JsonObject extData, CallbackHandler.OnChargeListener onChargeListener);

    /**
     * Runs a platform method by name; null for a name this platform does not handle.
     */
    public Object invokeMethod(Activity activity, String methodName, String extData) {
        return null;
    }
}
