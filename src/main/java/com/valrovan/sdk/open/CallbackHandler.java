package com.valrovan.sdk.open;

import com.valrovan.sdk.vo.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's listeners, and the compat channel through which the SDK answers calls that have no
 * listener of their own.
 */
public class CallbackHandler {
    private static OnUserListener onUserListener;
    private static ValroVanCompatListener compatListener;

    public static void setOnUserListener(OnUserListener listener) {
        onUserListener = listener;
    }

    public static OnUserListener getOnUserListener() {
        return onUserListener;
    }

    public static void setCompatListener(ValroVanCompatListener listener) {
        compatListener = listener;
    }

    /**
     * Hands the game one JSON key naming who answers (sdk, class, method) and the answer's data.
     * Returns the listener's answer, or null with no listener.
     */
    public static Object compatCallback(String sdk, String cls, String method, JSONObject data) throws JSONException {
        if (compatListener == null) {
            return null;
        }
        JSONObject key = new JSONObject();
        key.put("sdk", sdk);
        key.put("class", cls);
        key.put("method", method);
        key.put("data", data);
        return compatListener.callback(key.toString());
    }

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnChargeListener {
        void onSuccess(PayResult payResult);

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnExitListener {
        void onGameExit();

        void onChannelExit();
    }

    public interface OnUserListener {
        void onLoginSuccess(String account, String unionId, String token);

        void onLoginFailure(int errorCode, String errorMsg);

        void onLogout();
    }

    public interface ValroVanCompatListener {
        Object callback(String key);
    }
}
