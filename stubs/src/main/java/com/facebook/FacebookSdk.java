// Stand-in for the Facebook SDK core settings (com.facebook.FacebookSdk): keeps what it is given.
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static String applicationId;
    private static String clientToken;
    private static boolean autoLogAppEvents;
    private static boolean advertiserIdCollection;
    private static boolean debugEnabled;
    private static boolean autoInit;
    private static boolean initialized;
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) { applicationId = id; }
    /**
     * Answers before any initialization; the SDK's getter throws until it is initialized.
     */
    public static String getApplicationId() { return applicationId; }
    public static void setClientToken(String token) { clientToken = token; }
    public static String getClientToken() { return clientToken; }
    public static void setAutoLogAppEventsEnabled(boolean flag) { autoLogAppEvents = flag; }
    public static boolean getAutoLogAppEventsEnabled() { return autoLogAppEvents; }
    public static void setAdvertiserIDCollectionEnabled(boolean flag) { advertiserIdCollection = flag; }
    public static boolean getAdvertiserIDCollectionEnabled() { return advertiserIdCollection; }
    public static void setIsDebugEnabled(boolean flag) { debugEnabled = flag; }
    public static boolean isDebugEnabled() { return debugEnabled; }
    public static void addLoggingBehavior(LoggingBehavior behavior) { loggingBehaviors.add(behavior); }
    /**
     * Ignores debug mode here; the SDK also requires isDebugEnabled() to be true.
     */
    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) { return loggingBehaviors.contains(behavior); }
    public static void setAutoInitEnabled(boolean flag) { autoInit = flag; }
    public static boolean getAutoInitEnabled() { return autoInit; }

    public static void fullyInitialize() { initialized = true; }

    public static boolean isInitialized() { return initialized; }
}
