/*
 * Drives the new e-mail registration screen: register checks the three fields locally, then asks
 * the user manager to register and passes the e-mail and password back to the view. guestLogin and
 * emailLogin start logins and hand the returned user to the view. Each server call runs
 * asynchronously, and the view is reached only from a success callback, which UserManager.post
 * calls only for answers with ret 0.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.EmailRegNewContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.UserResponse;
import com.valrovan.official.vo.UserBean;

/** The screen checks nothing, so the empty fields are checked here. */
public class EmailRegNewPresenter extends BasePresenter implements EmailRegNewContract.Presenter {
    private final EmailRegNewContract.View mView;

    public EmailRegNewPresenter(Context context, EmailRegNewContract.View view) {
        super(context);
        mView = view;
    }

    @Override
    public void register(final String email, String code, final String psw) {
        // The checks run in order (e-mail, code, password) and stop at the first empty one, so
        // with both e-mail and code empty only the e-mail check runs.
        if (isEmpty(email, "ln_ovs_email_no_empty") || isEmpty(code, "ln_ovs_code_no_empty")
                || isEmpty(psw, "ln_ovs_upass_no_empty")) {
            return;
        }
        mUserManager.emailRegister(mContext, email, code, psw, new Answer<BaseResponse>() {
            @Override
            public void onComplete(BaseResponse response) {
                mView.registerSuccess(email, psw);
            }
        });
    }

    @Override
    public void guestLogin() {
        mUserManager.guestLogin(mContext, new Answer<UserResponse>() {
            @Override
            public void onComplete(UserResponse response) {
                mView.guestLoginSuccess(response.data);
            }
        });
    }

    @Override
    public void emailLogin(UserBean user) {
        mUserManager.login(mContext, user.getAccount(), user.getPassword(), new Answer<UserResponse>() {
            @Override
            public void onComplete(UserResponse response) {
                mView.loginSuccess(response.data);
            }
        });
    }
}
