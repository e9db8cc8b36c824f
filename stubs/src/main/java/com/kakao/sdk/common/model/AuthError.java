// Stand-in for the Kakao SDK auth error (com.kakao.sdk.common.model.AuthError).
package com.kakao.sdk.common.model;

public class AuthError extends RuntimeException {
    private final AuthErrorCause reason;

    public AuthError(AuthErrorCause reason, String msg) {
        super(msg);
        this.reason = reason;
    }

    public AuthErrorCause getReason() { return reason; }
}
