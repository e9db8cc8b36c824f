package com.valrovan.official.rx;

import com.valrovan.official.exception.ValroVanException;

/** The answer of one account request: onStart, then onComplete (ret 0) or onError. */
public interface IResponse<T> {
    void onStart();

    void onComplete(T response);

    void onError(ValroVanException exception);
}
