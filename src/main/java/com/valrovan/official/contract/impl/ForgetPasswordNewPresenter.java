/*
 * Resets a forgotten password from the new screen. submit validates the fields, asks the user
 * manager to reset with the e-mail code, and on success gives the view the e-mail and new
 * password. login signs in with a UserBean's account and password and passes the returned user to
 * the view.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.ForgetPasswordNewContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.UserResponse;
import com.valrovan.official.vo.UserBean;

/** The screen checks nothing: the fields are checked here, and the two passwords must match. */
public class ForgetPasswordNewPresenter extends BasePresenter implements ForgetPasswordNewContract.Presenter {
    private final ForgetPasswordNewContract.View mView;

    public ForgetPasswordNewPresenter(Context context, ForgetPasswordNewContract.View view) {
        super(context);
        mView = view;
    }

    @Override
    public void submit(final String email, String code, final String psw, String pswConfirm) {
        if (isEmpty(email, "ln_ovs_email_no_empty") || isEmpty(code, "ln_ovs_code_no_empty")
                || isEmpty(psw, "ln_ovs_upass_no_empty")) {
            return;
        }
        // The comparison is exact and case-sensitive: "abc" against "abc " or "ABC" fails, and a
        // null confirmation never matches.
        if (!psw.equals(pswConfirm)) {
            toastRes("ln_ovs_psw_not_same");
            return;
        }
        mUserManager.resetPassword(mContext, email, code, psw, new Answer<BaseResponse>() {
            @Override
            public void onComplete(BaseResponse response) {
                mView.resetSuccess(email, psw);
            }
        });
    }

    @Override
    public void login(UserBean user) {
        mUserManager.login(mContext, user.getAccount(), user.getPassword(), new Answer<UserResponse>() {
            @Override
            public void onComplete(UserResponse response) {
                mView.loginSuccess(response.data);
            }
        });
    }
}
