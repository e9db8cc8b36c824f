package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.CodeCountDown;

/**
 * A presenter that sends e-mail codes: while the 60 s wait of the last code runs, a send is answered
 * "already sent" without asking the server.
 */
abstract class CodePresenter extends BasePresenter implements CodeCountDown.Listener {
    protected final CodeCountDown mCountDown = new CodeCountDown(this);

    CodePresenter(Context context) {
        super(context);
    }

    protected void sendCode(final String email, String type) {
        if (mCountDown.isRunning()) {
            codeSent(email, false);
            return;
        }
        mUserManager.sendEmailCode(mContext, email, type, new Answer<BaseResponse>() {
            @Override
            public void onComplete(BaseResponse response) {
                codeSent(email, true);
                mCountDown.start();
            }

            @Override
            public void onError(ValroVanException exception) {
                codeFailed(exception);
            }
        });
    }

    /** isFirst: a new code went out; false: the last one is still waited for. */
    protected abstract void codeSent(String email, boolean isFirst);

    protected void codeFailed(ValroVanException exception) {
        toast(exception.getMessage());
    }
}
