/*
 * Runs the two server steps of the Vietnam real-name certification: sendSmsCode asks UserManager
 * to text a code, and vnCertify sends the form with that code. Both override Answer's toast. An
 * SMS failure goes to the view's showError, and a certify failure becomes a failed result, so
 * every certification outcome reaches the view through onVnCertResult.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.CertificationContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.VnCertCheckResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.VnCertManager;

public class CertifiPresenter extends BasePresenter implements CertificationContract.Presenter {
    private final CertificationContract.View mView;

    public CertifiPresenter(Context context, CertificationContract.View view) {
        super(context);
        mView = view;
    }

    @Override
    public void sendSmsCode(String phone) {
        mUserManager.sendVnSmsCode(mContext, phone, new Answer<BaseResponse>() {
            @Override
            public void onComplete(BaseResponse response) {
                // The view starts its countdown only here, after the server has accepted the send.
                mView.onSmsCodeSent();
            }

            @Override
            public void onError(ValroVanException exception) {
                mView.showError(exception.getMessage());
            }
        });
    }

    @Override
    public void vnCertify(String fullname, String phone, String code, String birthday, String roleId, String serverId) {
        // roleId and serverId are passed on as given, null included.
        mUserManager.vnCertify(mContext, fullname, phone, code, birthday, roleId, serverId, new Answer<VnCertCheckResponse>() {
            @Override
            public void onComplete(VnCertCheckResponse response) {
                // A reply that arrives but refuses still ends here, and the answer's own fields
                // decide the result.
                mView.onVnCertResult(response.data.getIs_cert(), response.data.getCert_msg());
            }

            /** A refusal (such as a wrong code) is a failed certification with the server's message. */
            @Override
            public void onError(ValroVanException exception) {
                mView.onVnCertResult(VnCertManager.CERT_RESULT_FAILED, exception.getMessage());
            }
        });
    }
}
