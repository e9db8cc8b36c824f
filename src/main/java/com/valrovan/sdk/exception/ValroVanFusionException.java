/*
 * Carries a request failure with a code, such as NETWORK_ERROR or PARSE_ERROR, beside its message;
 * the code is fixed at construction and read through getErrorCode.
 */
package com.valrovan.sdk.exception;

/** A server request that got no usable answer. */
public class ValroVanFusionException extends Exception {
    public static final int NETWORK_ERROR = -1;
    public static final int PARSE_ERROR = -2;

    private final int errorCode;

    public ValroVanFusionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
