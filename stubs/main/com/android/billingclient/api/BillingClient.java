// Stand-in for the store's billing client (the billing service is not rebuilt): it connects at once
// and answers unpaid. purchases holds what the user owns; it stays empty unless a test adds to it.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final List<Purchase> purchases = new ArrayList<>();
    private boolean ready = false;

    public static class BillingResponseCode {
        public static final int OK = 0;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        public BillingClient build() {
            return new BillingClient();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * This stub calls back at once on the caller's thread; the real client answers later.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    /** Only in-app products are sold, so every purchase is of productType INAPP. */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    public void endConnection() {
        ready = false;
    }
}
