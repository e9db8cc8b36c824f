package com.valrovan.official.exception;

/** A server answer that is not the expected JSON. */
public class ParseJsonException extends Exception {

    public ParseJsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
