// Stand-in for Google Play Billing Library v8 UnfetchedProduct.
package com.android.billingclient.api;

public final class UnfetchedProduct {
    private UnfetchedProduct() {
    }
}
