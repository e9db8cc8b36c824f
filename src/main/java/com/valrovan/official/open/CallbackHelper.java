package com.valrovan.official.open;

import android.content.Context;

import com.valrovan.official.logic.UserManager;
import com.valrovan.official.util.LogUtil;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.tiktok.TikTokManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the account layer's results to the game.
 */
public class CallbackHelper {
    private static final String TAG = "CallbackHelper";

    /**
     * The login hand-off: keeps the user as the last user (the switch-account screen reads it)
     * and tells the game's OnUserListener onLoginSuccess(account, unionId, token).
     */
    public static void onLoginSuccess(Context context, UserBean user) {
        UserManager.getInstance(context).saveLastUser(user);
        TikTokManager.getInstance().trackEvent(TikTokManager.Event.LOGIN, user.getUnion_uid());
        CallbackHandler.OnUserListener listener = CallbackHandler.getOnUserListener();
        if (listener != null) {
            listener.onLoginSuccess(user.getAccount(), user.getUnion_uid(), user.getLogin_token());
        }
    }

    /**
     * A new account was registered: the game hears it through the compat channel as
     * {"username": ..., "extra": {...}}.
     */
    public static void onRegisterSuccess(String username, JSONObject extra) {
        TikTokManager.getInstance().trackEvent(TikTokManager.Event.REGISTRATION, username);
        try {
            JSONObject data = new JSONObject();
            data.put("username", username);
            data.put("extra", extra);
            CallbackHandler.compatCallback("valrovan", "SdkAgent", "onRegisterSuccess", data);
        } catch (JSONException e) {
            LogUtil.Info.e(TAG, "onRegisterSuccess: " + e.getMessage());
        }
    }
}
