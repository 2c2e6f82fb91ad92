// Stand-in for Google Play Billing (com.android.billingclient.api.BillingClient): a client that
// connects and knows the requested products, but through which nothing is ever bought. Every
// purchase flow ends unpaid (BILLING_UNAVAILABLE, no purchases), and the user owns nothing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real client uses it to bind to the Google Play billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports OK on the main looper without contacting any service and never calls
     * onBillingServiceDisconnected, unlike the real client, which binds to Google Play and can
     * fail or disconnect.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "Connected"));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        final BillingResult result = connectionResult();
        final List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            // Returns details for every requested id, whereas the real client returns them only
            // for products configured in the Play Console.
            for (QueryProductDetailsParams.Product product : params.productList) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        mainHandler.post(() -> detailsListener.onProductDetailsResponse(result, details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        // Nothing was ever bought here, so no purchase of any type is owned.
        final BillingResult result = connectionResult();
        Log.d(TAG, "owned " + params.productType + " purchases: none");
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(result, new ArrayList<Purchase>()));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, final PurchaseHistoryResponseListener historyListener) {
        final BillingResult result = connectionResult();
        Log.d(TAG, "past " + params.productType + " purchases: none");
        mainHandler.post(() -> historyListener.onPurchaseHistoryResponse(result, new ArrayList<PurchaseHistoryRecord>()));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        // No purchase was ever granted here, so no token belongs to an owned item.
        final BillingResult result = ready
                ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has token " + params.purchaseToken)
                : connectionResult();
        mainHandler.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    /**
     * Never opens a purchase screen: when connected it answers BILLING_UNAVAILABLE and gives the
     * listener null purchases, whereas the real client shows Google Play's purchase flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = ready
                ? new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Google Play billing is unavailable; " + params + " was not bought")
                : connectionResult();
        Log.d(TAG, "launchBillingFlow: " + result.getDebugMessage());
        mainHandler.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    private BillingResult connectionResult() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not connected");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchasesEnabled) {
                throw new IllegalArgumentException("A listener and pending purchases are required");
            }
            return new BillingClient(listener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
