package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

/** Logging in: account and password, e-mail code, or a saved user's token. */
public interface LoginContract {
    interface View {
        void onLoginSuccess(UserBean user);

        /** An account login was refused. */
        void onLoginFailure();

        void onEmailLoginSuccess(UserBean user);
    }

    interface Presenter {
        /** The user saved last, or null. */
        UserBean getLastUser();

        void doEmailCodeLogin(String email, String code);

        void doTokenLogin(UserBean user);

        /** The bean carries account and password. */
        void doLogin(UserBean user);
    }
}
