/*
 * The view gets each send's outcome, then the seconds left before another code can go out, then
 * the wait's end.
 */
package com.valrovan.official.contract;

/** Sending an e-mail code from the newer screens. */
public interface EmailCodeContract {
    interface View {
        void sendCodeFailure(int code, String message);

        void sendCodeSuccess(String email, boolean isFirst);

        void refreshCodeCountDown(int secs);

        void codeCountDownFinish();
    }

    interface Presenter {
        void sendEmailCode(String email, String type);
    }
}
