package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

/** E-mail registration of the newer screen; errors are shown by the presenter. */
public interface EmailRegNewContract {
    interface View {
        void registerSuccess(String email, String psw);

        void loginSuccess(UserBean user);

        void guestLoginSuccess(UserBean user);
    }

    interface Presenter {
        void register(String email, String code, String psw);

        void guestLogin();

        void emailLogin(UserBean user);
    }
}
