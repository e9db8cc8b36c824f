// Stand-in for the TikTok Business SDK (com.tiktok.TikTokBusinessSdk): records its config and the events tracked.
package com.tiktok;

import android.content.Context;

import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its state in static fields, so the config, start flag and event list last for the process
 * unless a test resets them; unlike the real SDK, nothing is uploaded to TikTok.
 */
public class TikTokBusinessSdk {
    /** The config initializeSdk was given, whether startTrack ran, and every event tracked, for tests to read. */
    public static TTConfig config;
    public static boolean trackStarted;
    public static final List<TTBaseEvent> events = new ArrayList<>();

    public static void initializeSdk(TTConfig ttConfig) { config = ttConfig; }

    public static void startTrack() { trackStarted = true; }

    public static void trackTTEvent(TTBaseEvent event) { events.add(event); }

    public static void trackTTEvent(EventName event) { events.add(TTBaseEvent.newBuilder(event.toString()).build()); }

    public enum LogLevel {
        NONE, INFO, WARN, DEBUG
    }

    public static class TTConfig {
        public final Context context;
        public String appId;
        public String ttAppId;
        public boolean autoIapTrack;
        public boolean debugMode;
        public LogLevel logLevel = LogLevel.NONE;

        public TTConfig(Context context) { this.context = context; }

        public TTConfig setAppId(String appId) { this.appId = appId; return this; }

        public TTConfig setTTAppId(String ttAppId) { this.ttAppId = ttAppId; return this; }

        public TTConfig enableAutoIapTrack() { autoIapTrack = true; return this; }

        public TTConfig openDebugMode() { debugMode = true; return this; }

        public TTConfig setLogLevel(LogLevel logLevel) { this.logLevel = logLevel; return this; }
    }
}
