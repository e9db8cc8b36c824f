package com.valrovan.sdk.common;

import com.valrovan.sdk.exception.ValroVanFusionException;

/** The answer of one server request: onStart, then onComplete or onError. */
public interface IResponse<T> {
    void onStart();

    void onComplete(T response);

    void onError(ValroVanFusionException exception);
}
