/*
 * Handles the older password-reset screen, which sends its own e-mail codes through the inherited
 * sendCode and shows the wait's seconds and end via onTick and onFinish. doEmailReset posts the
 * e-mail, code and new password and hands the e-mail and password to the view on success.
 * refreshCode cancels the wait and resets the view.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.ForgetPasswordContract;
import com.valrovan.official.dto.BaseResponse;

public class ForgetPasswordPresenter extends CodePresenter implements ForgetPasswordContract.Presenter {
    private final ForgetPasswordContract.View mView;

    public ForgetPasswordPresenter(Context context, ForgetPasswordContract.View view) {
        super(context);
        mView = view;
    }

    @Override
    public void sendEmailCode(String email, String type) {
        sendCode(email, type);
    }

    @Override
    public void doEmailReset(final String email, String code, final String newPsw) {
        mUserManager.resetPassword(mContext, email, code, newPsw, new Answer<BaseResponse>() {
            @Override
            public void onComplete(BaseResponse response) {
                mView.resetSuccess(email, newPsw);
            }
        });
    }

    @Override
    public void refreshCode() {
        mCountDown.cancel();
        mView.smsCountDownFinish();
    }

    @Override
    protected void codeSent(String email, boolean isFirst) {
        // Only the first-send flag reaches the view; the e-mail is dropped.
        mView.sendEmailSucc(isFirst);
    }

    @Override
    public void onTick(int secondsLeft) {
        mView.refeshSmsCountDown(secondsLeft);
    }

    @Override
    public void onFinish() {
        mView.smsCountDownFinish();
    }
}
