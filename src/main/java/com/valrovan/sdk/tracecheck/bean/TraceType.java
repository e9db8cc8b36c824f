package com.valrovan.sdk.tracecheck.bean;

/**
 * Kinds of trace record; the number is what the database stores.
 */
public enum TraceType {
    GAME_LOG(1, "ln_trackcheck_string_sdk_method"),
    SDK_LOG(2, "ln_trackcheck_string_sdk_interface"),
    AF_LOG(3, "ln_trackcheck_string_trace_event_for_af"),
    STAT_SDK_LOG(4, "ln_trackcheck_string_trace_event_for_stat_sdk");

    private final int type;

    /**
     * Name of the string resource that labels this kind (toast prefix and tab title).
     */
    private final String label;

    TraceType(int type, String label) {
        this.type = type;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
