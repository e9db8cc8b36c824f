package com.ln.google;

/**
 * What the billing client reports to the platform.
 */
public interface BillingCallback {
    /**
     * A paid purchase. isSupplement is true when it was found again by supplement().
     */
    void paySuccess(String purchaseId, String sku, String purchaseToken, String purchaseOriginalJson, boolean isSupplement);

    void payFailure(BillingStep step, int code, String msg);

    /**
     * Every step's outcome, for the order log.
     */
    void billingStep(BillingStep step, String orderId, int code, String msg);
}
