/*
 * Drives the older registration screen for AccountRegContract. Guest login and registration both
 * go through UserManager, and each outcome is reported back to the view.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.UserResponse;
import com.valrovan.official.exception.ValroVanException;

/** The account and password rules are the server's; its refusal is toasted. */
public class AccountRegPresenter extends BasePresenter implements AccountRegContract.Presenter {
    private final AccountRegContract.View mView;

    public AccountRegPresenter(Context context, AccountRegContract.View view) {
        super(context);
        mView = view;
    }

    @Override
    public void guestLogin(Activity activity) {
        // This request uses the activity passed in, not the presenter's stored context.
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
    public void regAccount(final String account, final String psw) {
        // The view is asked on each try, so the box must still be ticked; when it is not, no
        // request is sent.
        if (!mView.isAgreeProto()) {
            toastRes("ln_ovs_protocol_no_agree");
            return;
        }
        mUserManager.register(mContext, account, psw, new Answer<BaseResponse>() {
            @Override
            public void onComplete(BaseResponse response) {
                // The typed account and password go back to the view; a refusal falls to Answer's
                // default toast.
                mView.regAccountSucc(account, psw);
            }
        });
    }
}
