package com.ln.google;

/**
 * The outcome of one BillingClient response code, see GoogleBilling.codeHandler.
 */
public interface CodeCallback {
    void onSuccess(CodeType codeType, int code);

    void onFailure(CodeType codeType, int code);
}
