// Stand-in for Google Play Billing Library v8 QueryProductDetailsResult.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    /** Every product asked for is found, so none is unfetched. */
    public List<UnfetchedProduct> getUnfetchedProductList() {
        return new ArrayList<>();
    }
}
