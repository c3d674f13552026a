/*
 * Drives Google Play Billing for one-time in-app products through a lazily created singleton.
 * initialize builds the BillingClient with this class as purchase listener and connects. On
 * connection, and again on onResume if the client is not ready, owned in-app purchases are queried
 * and passed to handlePurchases. purchase queries the product, records its price and payload in
 * the pending maps by product id, stores the caller's callback and launches the flow, whose answer
 * arrives in onPurchasesUpdated. Each purchased item goes to sendRequest, and the server's answer
 * then decides whether it is consumed and whether the callback gets success or an error.
 */
package com.obterex.sdk.payment.googleiab;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.lorlabex.tools.KGLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play in-app purchases: queries the product, launches the purchase, sends each purchased
 * item to the payment server (paymentServerEndpoint) for verification, then consumes it and logs
 * the payment. An unverified purchase stays unconsumed, so Play hands it back on the next start.
 */
public final class ObterexGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener {

    private static final String LOG_TAG = ObterexGoogleiabHelper.class.getSimpleName();

    private static ObterexGoogleiabHelper instance;

    /**
     * Null until initialize; canMakePurchases and the lifecycle hooks check for that.
     */
    private BillingClient billingClient;

    /**
     * Set by onUserLogin and cleared by onUserLogout. purchase refuses to run while it is null,
     * and sendRequest sends whatever it holds as fpid.
     */
    private String userId;

    // The product and payload of the purchase in progress, by product id.
    private final Map<String, ProductInfo> pendingProducts = new HashMap<>();
    /**
     * Keyed by product id alone, so a second purchase of the same product replaces the first one's
     * entries. Both maps live only in memory.
     */
    private final Map<String, String> pendingPayloads = new HashMap<>();

    /**
     * Holds a single slot that each new purchase overwrites; every path that answers it sets it to
     * null before calling it.
     */
    private ObterexCallback purchaseCallback;

    /**
     * The store's view of one product, as the verification request and logPayment send it.
     */
    public static final class ProductInfo {
        /**
         * Price times one million, e.g. 1990000 for 1.99.
         */
        public final long priceAmountMicros;
        public final String currency;

        public ProductInfo(long priceAmountMicros, String currency) {
            this.priceAmountMicros = priceAmountMicros;
            this.currency = currency;
        }
    }

    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static ObterexGoogleiabHelper getInstance() {
        if (instance == null) {
            instance = new ObterexGoogleiabHelper();
        }
        return instance;
    }

    @Override
    public void initialize(JSONObject configJsonObject) throws Exception {
        // A second call does nothing; onDestroy resets the flag so a later initialize builds a new
        // client.
        if (isHelperInitialized()) {
            return;
        }
        // Needs a current activity, but only its application context is kept by the client.
        billingClient = BillingClient.newBuilder(ContextUtils.getCurrentActivity().getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        helperConfig = configJsonObject;
        helperInitialized = true;
        connect();
    }

    /**
     * Once connected, purchases still owned (paid but not consumed) are sent for verification.
     */
    private void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper|onBillingSetupFinished]==> " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // A failed setup is only logged; onResume retries while the client is not ready.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only INAPP items are queried, matching the product type that purchase buys.
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        handlePurchases(purchases);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect happens here; onResume reconnects.
                KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper|onBillingServiceDisconnected]");
            }
        });
    }

    @Override
    public boolean canMakePurchases() {
        // Returns false before initialize and while the client is disconnected.
        return billingClient != null && billingClient.isReady();
    }

    @Override
    public void onUserLogin(String userId) {
        this.userId = userId;
    }

    @Override
    public void onUserLogout() {
        this.userId = null;
    }

    @Override
    public void onResume() {
        if (billingClient != null && !billingClient.isReady()) {
            connect();
        }
    }

    @Override
    public void onDestroy() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        helperInitialized = false;
    }

    /**
     * Buys one in-app product for the logged-in user. serverId and throughCargo go to the payment
     * server in the payload; the result (or error) comes back through cb.
     */
    public void purchase(final String productId, final String serverId, final String throughCargo, final ObterexCallback cb) {
        KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper|purchase]==> ", productId);
        // Login is checked first, so a logged-out user gets UserNotLoggedIn even when billing is
        // down.
        if (userId == null) {
            cb.onError(ObterexError.UserNotLoggedIn);
            return;
        }
        if (!canMakePurchases()) {
            KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper|purchase]==> billing is not ready");
            cb.onError(ObterexError.ErrorUnspecific);
            return;
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // A non-OK result, an empty list or a product without a one-time offer ends in
                // ErrorUnspecific, before any pending state is recorded.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty()
                        || list.get(0).getOneTimePurchaseOfferDetails() == null) {
                    KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper|purchase]==> product query failed: " + billingResult.getDebugMessage());
                    cb.onError(ObterexError.ErrorUnspecific);
                    return;
                }
                ProductDetails details = list.get(0);
                ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                // Stores the price in micros and the currency code.
                ProductInfo productInfo = new ProductInfo(offer.getPriceAmountMicros(), offer.getPriceCurrencyCode());
                JSONObject payload = new JSONObject();
                try {
                    payload.put("fpid", userId);
                    payload.put("server_id", serverId);
                    payload.put("through_cargo", throughCargo);
                } catch (JSONException e) {
                    // A failed put is only logged, and the payload then lacks that key.
                    KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper|purchase]==> ", e);
                }
                // Recorded before launch so sendRequest can find them when Play reports the
                // purchase.
                pendingProducts.put(productId, productInfo);
                pendingPayloads.put(productId, payload.toString());
                purchaseCallback = cb;

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details)
                                .build()))
                        .setObfuscatedAccountId(userId)
                        .build();
                // OK here only means the purchase screen opened; the outcome arrives in
                // onPurchasesUpdated.
                BillingResult launch = billingClient.launchBillingFlow(ContextUtils.getCurrentActivity(), flowParams);
                if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // Clearing the slot keeps a later onPurchasesUpdated from answering this
                    // callback a second time.
                    purchaseCallback = null;
                    cb.onError(ObterexError.ErrorUnspecific);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper|onPurchasesUpdated]==> ", code);
        // On success the callback is answered later, from the server's verdict. Otherwise
        // USER_CANCELED maps to UserCanceledAction and every other code to ErrorUnspecific.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (purchaseCallback != null) {
            ObterexCallback cb = purchaseCallback;
            purchaseCallback = null;
            cb.onError(code == BillingClient.BillingResponseCode.USER_CANCELED ? ObterexError.UserCanceledAction : ObterexError.ErrorUnspecific);
        }
    }

    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // A pending purchase is not paid yet: Play hands it back once it is.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                sendRequest(purchase);
            }
        }
    }

    /**
     * POSTs the purchase (the store's signed data and signature, with our payload) to the payment
     * server, signed like the config request.
     */
    private void sendRequest(Purchase purchase) {
        // Only the first product id is used; purchase launches flows with a single product.
        String productId = purchase.getProducts().get(0);
        // Both lookups are null for a purchase that was never started in this session, such as one
        // found at connect; payload, price and currency are then sent as empty strings.
        ProductInfo productInfo = pendingProducts.get(productId);
        String payload = pendingPayloads.get(productId);
        String orderId = purchase.getOrderId();
        String token = purchase.getPurchaseToken();
        // Seconds, e.g. 12345678 ms becomes 12345.
        long timestamp = System.currentTimeMillis() / 1000;
        // A fresh random id per attempt, which the error path logs so a failed request can be
        // traced.
        String requestId = UUID.randomUUID().toString();

        Map<String, String> params = new HashMap<>();
        params.put("game_id", ContextUtils.getGameId());
        params.put("fpid", userId);
        params.put("product_id", productId);
        params.put("order_id", orderId);
        params.put("purchase_token", token);
        params.put("signed_data", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        params.put("payload", payload == null ? "" : payload);
        params.put("price", productInfo == null ? "" : String.valueOf(productInfo.priceAmountMicros));
        params.put("currency", productInfo == null ? "" : productInfo.currency);
        params.put("ts", String.valueOf(timestamp));
        params.put("request_id", requestId);

        ObterexJsonRequest request = new ObterexJsonRequest(ObterexSdk.paymentServerEndpoint, params,
                new SendRequestResponseListener(this, productInfo, purchase, timestamp, orderId, token),
                new SendRequestErrorListener(this, purchase, productId, productInfo, orderId, timestamp, requestId, payload));
        // The signature covers the full params map, so every param must be set before this line.
        request.addHeader("Authorization", ConfigUtils.makeSignature(params));
        // setTimeoutMillis allows no retries, so this is one 20-second attempt.
        request.setTimeoutMillis(20000);
        NetworkUtils.add(request);
    }

    /**
     * The server answers {status: 1} for a verified purchase; then it is consumed and logged.
     */
    public void handleSendRequestResponse(ProductInfo productInfo, final Purchase purchase, long timestamp, String orderId,
                                          String token, JSONObject response) {
        KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper|handleSendRequestResponse]==> ", response);
        String productId = purchase.getProducts().get(0);
        // The stored callback is taken before the status check; either branch clears it before
        // calling it.
        ObterexCallback cb = purchaseCallback;
        // Any status other than 1 is a refusal, a missing one included since optInt gives 0; the
        // purchase is logged to BI and left unconsumed.
        if (response.optInt("status") != 1) {
            ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[" + LOG_TAG + "] verify refused order = " + orderId + " response = " + response);
            if (cb != null) {
                purchaseCallback = null;
                cb.onError(ObterexError.ErrorUnspecific);
            }
            return;
        }
        // Pending entries are dropped only after verification, so a refused purchase keeps them
        // for a later sendRequest.
        pendingProducts.remove(productId);
        pendingPayloads.remove(productId);

        // The consume result is only logged; a failed consume leaves the purchase owned, so the
        // next connect's query sends it again.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper|onConsumeResponse]==> " + billingResult.getResponseCode() + " " + purchase.getOrderId());
            }
        });

        // The keys BI's payment events read.
        JSONObject ext = new JSONObject();
        try {
            ext.put("payment_type", getHelperName());
            if (productInfo != null) {
                // Micros to units, e.g. 1990000 becomes "1.99".
                ext.put("real_amount", String.valueOf(productInfo.priceAmountMicros / 1000000.0));
                ext.put("real_currency", productInfo.currency);
            }
        } catch (JSONException e) {
            KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper|handleSendRequestResponse]==> ", e);
        }
        // The currency is null when the product info is missing.
        ObterexSdk.logPayment(orderId, productId, productInfo == null ? null : productInfo.currency, ext);

        if (cb != null) {
            purchaseCallback = null;
            JSONObject result = new JSONObject();
            try {
                result.put("order_id", orderId);
                result.put("product_id", productId);
            } catch (JSONException e) {
                KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper|handleSendRequestResponse]==> ", e);
            }
            // The success result carries order_id and product_id.
            cb.onSuccess(result);
        }
    }

    /**
     * The purchase stays unconsumed, so it is sent again on the next start.
     */
    public void handleSendRequestError(Purchase purchase, String productId, ProductInfo productInfo, String orderId, long timestamp,
                                       String requestId, String payload, VolleyError error) {
        // Nothing is consumed or removed here; the pending map entries stay for another attempt.
        KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper|handleSendRequestError]==> order = " + orderId + " request = " + requestId + " " + error);
        ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[" + LOG_TAG + "] verify failed order = " + orderId + " error = " + error);
        if (purchaseCallback != null) {
            ObterexCallback cb = purchaseCallback;
            purchaseCallback = null;
            cb.onError(ObterexError.ErrorUnspecific);
        }
    }
}
