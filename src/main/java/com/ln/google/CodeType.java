package com.ln.google;

/**
 * The kinds of BillingClient response codes. The name is the failure message the game gets.
 */
public enum CodeType {
    SERVICE_TIMEOUT(-3),
    FEATURE_NOT_SUPPORTED(-2),
    SERVICE_DISCONNECTED(-1),
    OK(0),
    USER_CANCELED(1),
    SERVICE_UNAVAILABLE(2),
    BILLING_UNAVAILABLE(3),
    ITEM_UNAVAILABLE(4),
    DEVELOPER_ERROR(5),
    ERROR(6),
    ITEM_ALREADY_OWNED(7),
    ITEM_NOT_OWNED(8),
    NETWORK_ERROR(12),
    UNKNOWN(Integer.MIN_VALUE);

    private final int code;

    CodeType(int code) {
        this.code = code;
    }

    /**
     * The kind of a response code; UNKNOWN for a code the library does not name.
     */
    static CodeType of(int code) {
        for (CodeType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
