/*
 * Drives the newer registration screen. Each method hands its input to UserManager, and an Answer
 * calls the matching view method on success, while any failure falls to Answer's default toast.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.AccountRegNewContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.UserResponse;
import com.valrovan.official.vo.UserBean;

/** The screen passes the fields as typed: emptiness is checked here, other rules by the server. */
public class AccountRegNewPresenter extends BasePresenter {
    private final AccountRegNewContract.View mView;

    public AccountRegNewPresenter(Context context, AccountRegNewContract.View view) {
        super(context);
        mView = view;
    }

    public void doRegister(final String account, final String psw) {
        // The account is checked first and || stops there, so with both fields empty only the
        // account toast shows.
        if (isEmpty(account, "ln_ovs_account_no_empty") || isEmpty(psw, "ln_ovs_upass_no_empty")) {
            return;
        }
        mUserManager.register(mContext, account, psw, new Answer<BaseResponse>() {
            @Override
            public void onComplete(BaseResponse response) {
                // The typed account and password go back to the view; the response body is not
                // read.
                mView.registerSuccess(account, psw);
            }
        });
    }

    public void guestLogin() {
        mUserManager.guestLogin(mContext, new Answer<UserResponse>() {
            @Override
            public void onComplete(UserResponse response) {
                mView.guestLoginSuccess(response.data);
            }
        });
    }

    public void doLogin(UserBean user) {
        // Unlike doRegister, nothing is checked here: the bean's account and password go straight
        // to UserManager.
        mUserManager.login(mContext, user.getAccount(), user.getPassword(), new Answer<UserResponse>() {
            @Override
            public void onComplete(UserResponse response) {
                mView.onLoginSuccess(response.data);
            }
        });
    }
}
