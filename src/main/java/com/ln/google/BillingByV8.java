/*
 * Wraps the Google Play Billing client for one-time in-app products and reports each stage through
 * the BillingCallback supplied to init. init builds the client with a purchase listener and
 * connects, and a successful setup triggers supplement, which re-reads the user's existing in-app
 * purchases. queryPurchases fetches details for one product id and hands them to launchPay, which
 * stamps the caller's orderId into the purchase. The listener and supplement both feed
 * processPurchase, which reads that orderId back, caches the Purchase in mPurchasesMap and reports
 * success. handleConsume later consumes by token, or by the cached token, and drops the cache
 * entry.
 */
package com.ln.google;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Google v8 支付
 */
public class BillingByV8 extends GoogleBilling implements BillingClientStateListener {
    private static final String TAG = "BillingByV8";
    private BillingClient mBillingClient;
    private BillingCallback mPayCallback;
    /**
     * Purchases reported as successful but not yet consumed, keyed by the orderId read back from
     * the purchase. processPurchase only adds an entry when the state is PURCHASED and a callback
     * exists, and handleConsume only removes it after a successful consume. A repeated orderId
     * overwrites the earlier Purchase.
     */
    private final LinkedHashMap<String, Purchase> mPurchasesMap = new LinkedHashMap<>();
    /**
     * Limits setup retries to one. The first failed setup sets it and reconnects, a second failure
     * sees it already set and stops, and a successful setup clears it so a later failure may retry
     * once again.
     */
    private boolean isConnectionRetry = false;

    @Override
    public void init(final Activity activity, final BillingCallback payCallback) {
        mPayCallback = payCallback;
        // The listener below receives the outcome of every billing flow started by launchPay. It
        // reports the raw response first, then lets codeHandler choose a branch. On the success
        // branch an empty or null purchase list is still reported as a payFailure.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> purchases) {
                        if (payCallback != null) {
                            payCallback.billingStep(BillingStep.PAY, "", billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                        codeHandler(billingResult.getResponseCode(), new CodeCallback() {
                            @Override
                            public void onSuccess(CodeType codeType, int code) {
                                if (purchases != null && !purchases.isEmpty()) {
                                    for (Purchase purchase : purchases) {
                                        processPurchase(purchase, false);
                                    }
                                } else if (payCallback != null) {
                                    payCallback.payFailure(BillingStep.PAY, code, "purchases list is empty.");
                                }
                            }

                            @Override
                            public void onFailure(CodeType codeType, int code) {
                                if (payCallback != null) {
                                    payCallback.payFailure(BillingStep.PAY, code, codeType.toString());
                                }
                            }
                        });
                    }
                })
                // 开启待处理的购物
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                // 尝试重连服务
                .enableAutoServiceReconnection().build();
        // connect only starts a connection when the client is not already ready, so
        // onBillingSetupFinished runs once this attempt completes.
        connect();
    }


    /**
     * 连接 Google Play 计费服务
     */
    private void connect() {
        // A null client means init has not run yet. Skipping an already ready client avoids
        // starting a second connection.
        if (mBillingClient != null && !mBillingClient.isReady()) {
            mBillingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (mPayCallback != null) {
            mPayCallback.billingStep(BillingStep.INIT, "", result.getResponseCode(), result.getDebugMessage());
        }
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "Billing Service Connected");
            isConnectionRetry = false;
            // Runs after the initial connection and also after the single retry succeeds, so
            // purchases left unconsumed from earlier sessions are re-reported.
            supplement();// 初始连接成功后补单
        } else {
            Log.e(TAG, "Billing Service Connection Failed: " + result.getDebugMessage());
            // 连接失败时仅重试一次
            if (!isConnectionRetry) {
                isConnectionRetry = true; // 开始重试
                connect();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "Billing Service Disconnected");
    }

    @Override
    protected String getVersion() {
        return "v8";
    }

    private String parseOrderId(Purchase purchase) {
        if (purchase.getAccountIdentifiers() != null) {
            String accountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            if (TextUtils.isEmpty(accountId)) {
                return purchase.getAccountIdentifiers().getObfuscatedProfileId();
            }
            return accountId;
        }
        return "";
    }

    /**
     * 处理购买记录
     *
     * @param purchase     要处理的购买信息。
     * @param isSupplement 是否为补单
     */
    private void processPurchase(Purchase purchase, boolean isSupplement) {
        // Only a PURCHASED state is cached and passed to paySuccess, using the first product id of
        // the purchase. A pending purchase is only logged and reported as a step, and can be
        // picked up later by supplement or the listener once its state changes.
        String orderId = parseOrderId(purchase);
        // 检查购买状态。
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (mPayCallback != null) {
                mPayCallback.billingStep(isSupplement ? BillingStep.SUPPLEMENT : BillingStep.PAY, orderId, 0, "Purchase Success: " + purchase.getPurchaseState());
                mPurchasesMap.put(orderId, purchase);
                mPayCallback.paySuccess(orderId,
                        purchase.getProducts().get(0),
                        purchase.getPurchaseToken(),
                        orderId,
                        isSupplement);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // 处理待处理的购买（例如，通知用户购买正在处理中）
            Log.d(TAG, "Purchase is pending: " + orderId);
            if (mPayCallback != null) {
                mPayCallback.billingStep(isSupplement ? BillingStep.SUPPLEMENT : BillingStep.PAY, orderId, 0, "Purchase Pending");
            }
        } else {
            // 其他购买状态（UNSPECIFIED_STATE），可以根据需要处理
            if (mPayCallback != null) {
                // Any state other than PURCHASED or PENDING is reported as a step only, so no
                // success or failure payment callback fires for it.
                mPayCallback.billingStep(isSupplement ? BillingStep.SUPPLEMENT : BillingStep.PAY,
                        orderId, 6, "Purchase State: " + purchase.getPurchaseState());
            }
        }
    }

    /**
     * Queries the in-app purchases the user still owns. If the client is not ready, it starts a
     * connection and then issues the query.
     */
    @Override
    public void supplement() {
        Log.d(TAG, "supplement");
        if (mBillingClient == null) return;
        if (!mBillingClient.isReady()) {
            connect();
        }
        // 查询用户已购买的商品
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(final BillingResult billingResult, List<Purchase> purchases) {
                if (mPayCallback != null) {
                    mPayCallback.billingStep(BillingStep.SUPPLEMENT, "QueryPurchases", billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
                codeHandler(billingResult.getResponseCode(), new CodeCallback() {
                    @Override
                    public void onSuccess(CodeType codeType, int code) {
                        // Each returned purchase goes through processPurchase with isSupplement
                        // true, so its callbacks carry SUPPLEMENT rather than PAY. An empty list
                        // here is normal and is only logged, unlike the PAY path.
                        if (purchases != null && !purchases.isEmpty()) {
                            for (Purchase purchase : purchases) {
                                processPurchase(purchase, true);
                            }
                        } else {
                            Log.d(TAG, "Supplement: No purchases found.");
                        }
                    }

                    @Override
                    public void onFailure(CodeType codeType, int code) {
                        if (mPayCallback != null) {
                            mPayCallback.payFailure(BillingStep.SUPPLEMENT, code, codeType.toString());
                        }
                    }
                });
            }
        });

    }

    /**
     * Builds a details query for exactly one INAPP product id. The asynchronous result decides
     * whether launchPay runs for each returned ProductDetails. When the client is not ready, a
     * QUERY failure and a step are reported and a reconnect is started before the query is still
     * issued.
     */
    @Override
    void queryPurchases(Activity activity, String productId, String orderId) {
        if (mBillingClient == null) return;
        if (!mBillingClient.isReady()) {
            connect();
            if (mPayCallback != null) {
                mPayCallback.payFailure(BillingStep.QUERY, -1, "Billing service not ready, trying to reconnect.");
                mPayCallback.billingStep(BillingStep.QUERY, orderId, -1, "Service Disconnected");
            }
        }
        QueryProductDetailsParams.Product queryProduct = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(queryProduct);
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(final BillingResult billingResult, final QueryProductDetailsResult queryProductDetailsResult) {
                if (mPayCallback != null) {
                    mPayCallback.billingStep(BillingStep.QUERY, orderId, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
                codeHandler(billingResult.getResponseCode(), new CodeCallback() {
                    @Override
                    public void onSuccess(CodeType codeType, int code) {
                        // A null result and an empty details list are reported separately, each
                        // with a payFailure and a step carrying the codeHandler code.
                        if (queryProductDetailsResult != null) {
                            if (queryProductDetailsResult.getProductDetailsList() != null && !queryProductDetailsResult.getProductDetailsList().isEmpty()) {
                                for (ProductDetails product : queryProductDetailsResult.getProductDetailsList()) {
                                    if (mPayCallback != null) launchPay(activity, product, orderId);
                                }
                            } else if (mPayCallback != null) {
                                mPayCallback.payFailure(BillingStep.QUERY, code, "product details list is empty.");
                                mPayCallback.billingStep(BillingStep.QUERY, orderId, code, "product details list is empty");
                            }
                        } else if (mPayCallback != null) {
                            mPayCallback.payFailure(BillingStep.QUERY, code, "product result is empty.");
                            mPayCallback.billingStep(BillingStep.QUERY, orderId, code, "product result is empty");
                        }
                        for (UnfetchedProduct product : queryProductDetailsResult.getUnfetchedProductList()) {

                        }
                    }

                    @Override
                    public void onFailure(CodeType codeType, int code) {
                        if (mPayCallback != null) {
                            mPayCallback.payFailure(BillingStep.QUERY, code, codeType.toString());
                        }
                    }
                });
            }
        });
    }


    /**
     * 启动商品购买
     */
    public void launchPay(Activity activity, ProductDetails product, String orderId) {
        // Starts the purchase sheet for one ProductDetails. If the client is not ready, a LAUNCH
        // failure and a step are reported and a reconnect is started before the launch is still
        // attempted.
        if (!mBillingClient.isReady()) {
            connect();
            if (mPayCallback != null) {
                mPayCallback.payFailure(BillingStep.LAUNCH, -1, "Billing service not ready.");
                mPayCallback.billingStep(BillingStep.LAUNCH, orderId, -1, "Service Disconnected");
            }
        }

        List<BillingFlowParams.ProductDetailsParams> productParamList = new ArrayList<>();
        productParamList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product)
                .build());

        // 构建BillingFlowParams以启动购买流程。
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productParamList)
                .setObfuscatedAccountId(orderId)
                .setObfuscatedProfileId(orderId)
                .setIsOfferPersonalized(true)
                .build();
        // 启动BillingFlow
        BillingResult launchResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        // launchBillingFlow returns only whether the sheet could be shown. The purchase result
        // itself arrives later in the listener set in init, so only the failure branch of
        // codeHandler has work to do.
        if (mPayCallback != null) {
            mPayCallback.billingStep(BillingStep.LAUNCH, orderId, launchResult.getResponseCode(), launchResult.getDebugMessage());
        }
        codeHandler(launchResult.getResponseCode(), new CodeCallback() {
            @Override
            public void onSuccess(CodeType codeType, int code) {

            }

            @Override
            public void onFailure(CodeType codeType, int code) {
                if (mPayCallback != null) {
                    mPayCallback.payFailure(BillingStep.LAUNCH, code, codeType.toString());
                }
            }
        });
    }


    /**
     * 消耗已购买的项目
     *
     * @param purchaseToken 要消费的购买的令牌。
     */
    @Override
    public void handleConsume(String orderId, String purchaseToken) {
        // Requires a ready client, because a consume issued on a disconnected client would not
        // complete. When the client is not ready, only a CONSUME step is reported, with no
        // reconnect.
        if (mBillingClient == null || !mBillingClient.isReady()) {
            Log.e(TAG, "Billing client not ready for consume");
            if (mPayCallback != null) {
                mPayCallback.billingStep(BillingStep.CONSUME, orderId, -1, "Service Disconnected");
            }
            return;
        }
        // An empty token falls back to the Purchase cached under orderId. For example, if
        // paySuccess reported order "A" with token T, calling handleConsume("A", "") resolves T
        // from the map, consumes it, and on success removes "A".
        if (TextUtils.isEmpty(purchaseToken)) {
            if (mPurchasesMap.containsKey(orderId)) {
                Purchase purchase = mPurchasesMap.get(orderId);
                if (purchase != null) {
                    purchaseToken = purchase.getPurchaseToken();
                }
            }
        }
        if (!TextUtils.isEmpty(purchaseToken)) {
            // 使用令牌构建 ConsumeParams。
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            // 调用 consumeAsync 异步消耗购买
            mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(final BillingResult billingResult,
                                              String outToken) {
                    if (mPayCallback != null) {
                        mPayCallback.billingStep(BillingStep.CONSUME, orderId, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                    codeHandler(billingResult.getResponseCode(), new CodeCallback() {
                        @Override
                        public void onSuccess(CodeType codeType, int code) {
                            // The entry is removed only on success. After a failed consume it
                            // stays cached, so a later call with an empty token can still find the
                            // token.
                            mPurchasesMap.remove(orderId);
                        }

                        @Override
                        public void onFailure(CodeType codeType, int code) {
                            // 处理消耗失败
                            Log.e(TAG, "Consume failed: " + code + ", " + codeType);
                        }
                    });
                }
            });
        } else {
            // Reached when neither the argument nor the cache supplied a token, so nothing is sent
            // to the billing client.
            Log.e(TAG, "purchaseToken is empty");
            if (mPayCallback != null) {
                mPayCallback.billingStep(BillingStep.CONSUME, orderId, 5, "PurchaseToken is empty");
            }
        }
    }


}
