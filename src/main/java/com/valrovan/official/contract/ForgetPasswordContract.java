package com.valrovan.official.contract;

/** Resetting a forgotten password with an e-mailed code (older screen). */
public interface ForgetPasswordContract {
    interface View {
        void resetSuccess(String account, String password);

        /** isCodeFinish: a new code was sent; false: one was sent already. */
        void sendEmailSucc(boolean isCodeFinish);

        void sendSmsSucc();

        void refeshSmsCountDown(int secs);

        void smsCountDownFinish();
    }

    interface Presenter {
        /** type "3": password reset. */
        void sendEmailCode(String email, String type);

        void doEmailReset(String email, String code, String newPsw);

        void refreshCode();
    }
}
