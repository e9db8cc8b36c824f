/*
 * Backs the e-mail registration screen that sends its own codes. Sending goes through the
 * inherited sendCode, and its codeSent result and the wait's ticks (onTick, onFinish) are relayed
 * to the view as the sent state, the seconds left and the end of the wait. refreshCode stops the
 * wait early. Registration and guest login call the user manager and report back to the view;
 * guest login also reports failure.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.contract.EmailRegistContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.UserResponse;
import com.valrovan.official.exception.ValroVanException;

public class EmailRegistPresenter extends CodePresenter implements EmailRegistContract.Presenter {
    private final EmailRegistContract.View mView;

    public EmailRegistPresenter(Context context, EmailRegistContract.View view) {
        super(context);
        mView = view;
    }

    @Override
    public void refreshCode() {
        // The view gets its end-of-wait state straight after the cancel, so the code can be asked
        // for again at once.
        mCountDown.cancel();
        mView.codeCountDownFinish();
    }

    @Override
    public void sendEmailCode(String email, String type) {
        sendCode(email, type);
    }

    @Override
    public void guestLogin(Activity activity) {
        mUserManager.guestLogin(activity, new Answer<UserResponse>() {
            @Override
            public void onComplete(UserResponse response) {
                mView.guestLoginSuccess(response.data);
            }

            @Override
            public void onError(ValroVanException exception) {
                mView.guestLoginFailure(exception.getMessage());
            }
        });
    }

    /** Registration needs the protocol accepted. */
    @Override
    public void regEmail(final String email, String code, final String psw) {
        // Apart from the agreement, nothing is checked here; the fields reach emailRegister as
        // entered.
        if (!mView.isAgreeProto()) {
            toastRes("ln_ovs_protocol_no_agree");
            return;
        }
        mUserManager.emailRegister(mContext, email, code, psw, new Answer<BaseResponse>() {
            @Override
            public void onComplete(BaseResponse response) {
                mView.regEmailSucc(email, psw);
            }
        });
    }

    @Override
    protected void codeSent(String email, boolean isFirst) {
        mView.sendCodeSucc(email, isFirst);
    }

    @Override
    public void onTick(int secondsLeft) {
        mView.refeshCodeCountDown(secondsLeft);
    }

    @Override
    public void onFinish() {
        mView.codeCountDownFinish();
    }
}
