package com.ln.google;

import android.app.Activity;

/**
 * One version of the Google Play billing client. GoogleBillingManager holds the one in use.
 */
public abstract class GoogleBilling {

    /**
     * Connects to the billing service; results and steps go to the callback.
     */
    public abstract void init(Activity activity, BillingCallback callback);

    protected abstract String getVersion();

    /**
     * Reports owned purchases again, as supplements.
     */
    public abstract void supplement();

    /**
     * Looks up the product and launches its purchase flow with the order id attached.
     */
    abstract void queryPurchases(Activity activity, String productId, String orderId);

    public abstract void handleConsume(String orderId, String purchaseToken);

    /**
     * Passes a BillingClient response code on: OK to onSuccess, every other code to onFailure.
     */
    void codeHandler(int responseCode, CodeCallback callback) {
        CodeType codeType = CodeType.of(responseCode);
        if (codeType == CodeType.OK) {
            callback.onSuccess(codeType, responseCode);
        } else {
            callback.onFailure(codeType, responseCode);
        }
    }
}
