package com.valrovan.sdk.tracecheck.bean;

import android.content.Context;

/**
 * Settings of the trace check, given to LNTraceCheckSDK.init.
 */
public class Config {

    private final Context context;
    private final boolean debug;
    private final boolean collectionEnabled;
    private final boolean oversea;

    /**
     * @param context           上下文
     * @param debug             是否输出调试日志
     * @param collectionEnabled 是否收集跟踪日志（关闭时不存储也不展示悬浮球）
     * @param oversea           是否海外版本
     */
    public Config(Context context, boolean debug, boolean collectionEnabled, boolean oversea) {
        this.context = context;
        this.debug = debug;
        this.collectionEnabled = collectionEnabled;
        this.oversea = oversea;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isCollectionEnabled() {
        return collectionEnabled;
    }

    public boolean isOversea() {
        return oversea;
    }
}
