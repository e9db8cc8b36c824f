/*
 * Pairs the older registration screen with its presenter: the presenter asks the view whether the
 * protocol is accepted and reports each outcome back to it.
 */
package com.valrovan.official.contract;

import android.app.Activity;

import com.valrovan.official.vo.UserBean;

/** Account registration and guest login of the older screen. */
public interface AccountRegContract {
    interface View {
        void regAccountSucc(String user, String pwd);

        boolean isAgreeProto();

        void guestLoginSuccess(UserBean user);

        void guestLoginFailure(String msg);
    }

    interface Presenter {
        void guestLogin(Activity activity);

        void regAccount(String account, String psw);
    }
}
