/*
 * Runs the login screen's three logins (e-mail code, saved token, and account with password) and
 * reads the last saved user. Token and password logins share LoginAnswer, so both report success
 * and failure the same way.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.dto.UserResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.vo.UserBean;

public class LoginPresenter extends BasePresenter implements LoginContract.Presenter {
    private final LoginContract.View mView;

    public LoginPresenter(Context context, LoginContract.View view) {
        super(context);
        mView = view;
    }

    @Override
    public UserBean getLastUser() {
        // Reads the newest saved row on the calling thread and returns null when no user was
        // saved.
        return mUserManager.getLastUser();
    }

    @Override
    public void doEmailCodeLogin(String email, String code) {
        // Uses its own Answer, so a failure here does not call onLoginFailure, and success goes to
        // onEmailLoginSuccess instead of onLoginSuccess.
        mUserManager.emailCodeLogin(mContext, email, code, new Answer<UserResponse>() {
            @Override
            public void onComplete(UserResponse response) {
                mView.onEmailLoginSuccess(response.data);
            }
        });
    }

    @Override
    public void doTokenLogin(UserBean user) {
        mUserManager.tokenLogin(mContext, user, new LoginAnswer());
    }

    @Override
    public void doLogin(UserBean user) {
        mUserManager.login(mContext, user.getAccount(), user.getPassword(), new LoginAnswer());
    }

    /** A refused login is toasted and reported to the screen. */
    private class LoginAnswer extends Answer<UserResponse> {
        @Override
        public void onComplete(UserResponse response) {
            mView.onLoginSuccess(response.data);
        }

        @Override
        public void onError(ValroVanException exception) {
            super.onError(exception);
            mView.onLoginFailure();
        }
    }
}
