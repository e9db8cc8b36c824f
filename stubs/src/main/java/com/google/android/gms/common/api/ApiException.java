// Stand-in for Play services common.api ApiException (checked).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /** The message is "code: message", as in the real library. */
    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
    }
}
