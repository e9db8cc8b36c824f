package com.ln.google;

import android.app.Activity;

/**
 * The one entry to Google Play billing; it holds the billing client version in use.
 */
public class GoogleBillingManager {
    private static GoogleBillingManager sInstance;

    private final GoogleBilling mBilling = new BillingByV8();

    private GoogleBillingManager() {
    }

    public static synchronized GoogleBillingManager getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleBillingManager();
        }
        return sInstance;
    }

    public void init(Activity activity, BillingCallback callback) {
        mBilling.init(activity, callback);
    }

    /**
     * Buys the product sku for the order orderId.
     */
    public void pay(Activity activity, String sku, String orderId) {
        mBilling.queryPurchases(activity, sku, orderId);
    }

    public void supplement() {
        mBilling.supplement();
    }

    public void handleConsume(String orderId, String purchaseToken) {
        mBilling.handleConsume(orderId, purchaseToken);
    }
}
