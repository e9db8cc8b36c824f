// Stand-in for the Kakao SDK auth error causes (com.kakao.sdk.common.model.AuthErrorCause).
package com.kakao.sdk.common.model;

public enum AuthErrorCause {
    AccessDenied, Misconfigured
}
