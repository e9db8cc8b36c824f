// Stand-in for Google Play Billing Library v8 BillingClient: a store that answers unpaid unless a test sets a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    /** Real response codes of the library. */
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    /** Product the store lets a purchase of succeed; null (the default) makes every purchase end USER_CANCELED. */
    private static String sTestProductId;
    /** Purchases made and not yet consumed; the store's state, shared by every client. */
    private static final List<Purchase> sOwned = new ArrayList<>();
    /** Tokens consumed so far, in order; for tests to read. */
    public static final List<String> consumedTokens = Collections.synchronizedList(new ArrayList<String>());

    /** For tests: purchases of productId succeed from now on (null: every purchase is cancelled again). */
    public static synchronized void setTestPurchase(String productId) {
        sTestProductId = productId;
    }

    /** For tests: forgets the test product, owned purchases and consumed tokens. */
    public static synchronized void resetTestStore() {
        sTestProductId = null;
        sOwned.clear();
        consumedTokens.clear();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private volatile boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return mReady;
    }

    /** Connects at once; the listener hears OK on the main looper. */
    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result = readyResult();
        final List<Purchase> purchases = new ArrayList<>();
        // Every product of this store is a one-time (in-app) product.
        if (result.getResponseCode() == BillingResponseCode.OK && ProductType.INAPP.equals(params.productType)) {
            synchronized (BillingClient.class) {
                purchases.addAll(sOwned);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    /** Every product asked for exists. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final BillingResult result = readyResult();
        List<ProductDetails> details = new ArrayList<>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        final QueryProductDetailsResult detailsResult = new QueryProductDetailsResult(details);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, detailsResult);
            }
        });
    }

    /**
     * Opens the purchase "screen": the outcome reaches the PurchasesUpdatedListener on the main looper.
     * The user cancels unless a test set this product with {@link #setTestPurchase}.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = readyResult();
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return result;
        }
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        final BillingResult outcome;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (!product.productId.equals(sTestProductId)) {
                outcome = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
                purchases = null;
            } else if (isOwned(product.productId)) {
                outcome = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
                purchases = null;
            } else {
                Purchase purchase = new Purchase(product.productId, UUID.randomUUID().toString(),
                        Purchase.PurchaseState.PURCHASED,
                        new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId));
                sOwned.add(purchase);
                outcome = new BillingResult(BillingResponseCode.OK, "");
                purchases = Collections.singletonList(purchase);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPurchasesUpdated(outcome, purchases);
                }
            }
        });
        return result;
    }

    /** Consumes an owned purchase once; an unknown or already consumed token answers ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        BillingResult result = readyResult();
        final String token = params.purchaseToken;
        if (result.getResponseCode() == BillingResponseCode.OK) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
            synchronized (BillingClient.class) {
                for (Purchase purchase : sOwned) {
                    if (purchase.getPurchaseToken().equals(token)) {
                        sOwned.remove(purchase);
                        consumedTokens.add(token);
                        result = new BillingResult(BillingResponseCode.OK, "");
                        break;
                    }
                }
            }
        }
        final BillingResult answer = result;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, token);
            }
        });
    }

    private BillingResult readyResult() {
        return mReady ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }

    private static boolean isOwned(String productId) {
        for (Purchase purchase : sOwned) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
