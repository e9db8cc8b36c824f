// Stand-in for the Kakao SDK client error causes (com.kakao.sdk.common.model.ClientErrorCause).
package com.kakao.sdk.common.model;

public enum ClientErrorCause {
    Cancelled, NotSupported
}
