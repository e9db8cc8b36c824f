package com.valrovan.official.exception;

/** A server that could not be reached, or answered an HTTP error. */
public class HttpAccessException extends Exception {

    public HttpAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
