package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

/** Resetting a forgotten password on the newer screen; errors are shown by the presenter. */
public interface ForgetPasswordNewContract {
    interface View {
        void resetSuccess(String email, String psw);

        void loginSuccess(UserBean user);
    }

    interface Presenter {
        void submit(String email, String code, String psw, String pswConfirm);

        void login(UserBean user);
    }
}
