package com.valrovan.official.exception;

/** An account request that failed: no answer from the server, or an answer refusing it (code = its ret). */
public class ValroVanException extends Exception {
    private final int code;

    public ValroVanException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
