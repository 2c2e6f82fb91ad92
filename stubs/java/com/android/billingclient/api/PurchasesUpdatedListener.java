// Stand-in for Google Play Billing (com.android.billingclient.api.PurchasesUpdatedListener): the outcome of a purchase flow; purchases may be null.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
