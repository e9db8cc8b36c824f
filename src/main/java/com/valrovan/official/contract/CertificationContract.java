package com.valrovan.official.contract;

/** The Vietnam real-name certification screen. */
public interface CertificationContract {
    interface View {
        void quit();

        /** The certify answer: isCert 1 certified, 0 refused or failed; msg is toasted when not empty. */
        void onVnCertResult(int isCert, String msg);

        /** The server sent the SMS code; the screen starts its countdown. */
        void onSmsCodeSent();

        void showError(String msg);
    }

    interface Presenter {
        void sendSmsCode(String phone);

        /** birthday is "yyyy/MM/dd"; roleId and serverId may be null. */
        void vnCertify(String fullname, String phone, String code, String birthday, String roleId, String serverId);
    }
}
