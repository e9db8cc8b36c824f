/*
 * Adapts CodePresenter's code sending to EmailCodeContract. The empty check happens here, and the
 * wait and the request happen in sendCode. Each result and countdown tick is forwarded to the view
 * instead of being toasted.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;
import android.text.TextUtils;

import com.valrovan.official.contract.EmailCodeContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.util.ResourcesUtil;

public class EmailCodePresenter extends CodePresenter implements EmailCodeContract.Presenter {
    private final EmailCodeContract.View mView;

    public EmailCodePresenter(Context context, EmailCodeContract.View view) {
        super(context);
        mView = view;
    }

    @Override
    public void sendEmailCode(String email, String type) {
        if (TextUtils.isEmpty(email)) {
            // Code 0 marks this local check, as no server code exists for it; the text is looked
            // up from the string resource id.
            mView.sendCodeFailure(0, mContext.getString(ResourcesUtil.get().getString("ln_ovs_email_no_empty")));
            return;
        }
        sendCode(email, type);
    }

    @Override
    protected void codeSent(String email, boolean isFirst) {
        mView.sendCodeSuccess(email, isFirst);
    }

    @Override
    protected void codeFailed(ValroVanException exception) {
        // Replaces the base toast and passes the server's code and message to the view.
        mView.sendCodeFailure(exception.getCode(), exception.getMessage());
    }

    @Override
    public void onTick(int secondsLeft) {
        // These two methods implement CodeCountDown.Listener for the countdown that CodePresenter
        // starts after a code goes out.
        mView.refreshCodeCountDown(secondsLeft);
    }

    @Override
    public void onFinish() {
        mView.codeCountDownFinish();
    }
}
