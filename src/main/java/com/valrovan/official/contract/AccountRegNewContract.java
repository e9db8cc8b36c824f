package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

/** Account registration of the newer screen; its presenter is AccountRegNewPresenter. */
public interface AccountRegNewContract {
    interface View {
        void registerSuccess(String user, String pwd);

        void onLoginSuccess(UserBean user);

        void guestLoginSuccess(UserBean user);
    }
}
