package com.valrovan.official.contract;

import android.app.Activity;

import com.valrovan.official.vo.UserBean;

/** E-mail codes, e-mail registration and guest login of the older screens. */
public interface EmailRegistContract {
    interface View {
        /** isFirst: a new code was sent; false: one was sent already and the wait still runs. */
        void sendCodeSucc(String email, boolean isFirst);

        void regEmailSucc(String email, String psw);

        void refeshCodeCountDown(int secs);

        void codeCountDownFinish();

        boolean isAgreeProto();

        void guestLoginSuccess(UserBean user);

        void guestLoginFailure(String msg);
    }

    interface Presenter {
        /** Ends the code wait, so the next send asks for a new code. */
        void refreshCode();

        /** type "1" login, "2" register. */
        void sendEmailCode(String email, String type);

        void guestLogin(Activity activity);

        void regEmail(String email, String code, String psw);
    }
}
