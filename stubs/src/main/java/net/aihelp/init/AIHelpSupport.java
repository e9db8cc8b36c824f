// Stand-in for the AIHelp support SDK (net.aihelp.init.AIHelpSupport): records calls and answers the registered listeners on the main looper.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.LoginConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class AIHelpSupport {
    private static final Map<EventType, AsyncEventListener> listeners = new EnumMap<>(EventType.class);

    /** What the SDK was given, for tests to read. */
    public static String domain;
    public static String appId;
    public static String language;
    public static String pushToken;
    public static PushPlatform pushPlatform;
    public static LoginConfig loginConfig;
    public static int logouts;
    public static final List<ApiConfig> shown = new ArrayList<>();
    /** For tests: the count fetchUnreadMessageCount reports. */
    public static int unreadMessageCount;

    private AIHelpSupport() {
    }

    public static void registerAsyncEventListener(EventType type, AsyncEventListener listener) {
        listeners.put(type, listener);
    }

    public static void initialize(Context context, String appDomain, String id, String lang) {
        domain = appDomain;
        appId = id;
        language = lang;
        // This always reports success after storing the arguments, unlike AIHelp, which contacts
        // its server and reports that outcome.
        post(EventType.INITIALIZATION, "isSuccess", true, "message", "initialization succeeded");
    }

    public static void login(LoginConfig config) {
        loginConfig = config;
        // Login always succeeds here, with no request to a server.
        post(EventType.USER_LOGIN, "code", 1, "message", "login succeeded");
    }

    public static void fetchUnreadMessageCount() {
        post(EventType.MESSAGE_ARRIVAL, "msgCount", unreadMessageCount, null, null);
    }

    public static void logout() {
        loginConfig = null;
        logouts++;
    }

    /**
     * This only records the config, and no support screen opens, unlike AIHelp.
     */
    public static void show(ApiConfig config) { shown.add(config); }

    public static void updateSDKLanguage(String lang) { language = lang; }

    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
        pushToken = token;
        pushPlatform = platform;
    }

    private static void post(EventType type, String key1, Object value1, String key2, Object value2) {
        final AsyncEventListener listener = listeners.get(type);
        if (listener == null) {
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            json.put(key1, value1);
            if (key2 != null) {
                json.put(key2, value2);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAsyncEventReceived(json.toString(), null));
    }
}
