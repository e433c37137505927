/*
 * Opens a billing connection when built. Once set-up succeeds, or resume() finds the client ready,
 * it asks for in-app purchases and replaces purchasedProducts with the product ids they carry; a
 * failed query leaves the set as it was. destroy() ends the connection and raises the flag that
 * MyGoogleInApp reads to build a fresh source.
 */
package org.qtproject.qt.android.bindings;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the connection to the store's billing client and the products the user has bought.
 */
public class BillingDataSource implements BillingClientStateListener {
    public final Set<String> purchasedProducts = new HashSet<>();
    private final BillingClient billingClient;
    private boolean destroyed = false;

    public BillingDataSource(Context context) {
        billingClient = BillingClient.newBuilder(context).build();
        // The outcome comes back through onBillingSetupFinished on this object, which runs the
        // first query.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            queryPurchases();
    }

    @Override
    public void onBillingServiceDisconnected() {
        // purchasedProducts keeps what the last query found.
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                return;
            // Clearing first drops products no longer owned. One purchase may hold several product
            // ids, and the set folds any repeats.
            purchasedProducts.clear();
            for (Purchase purchase : purchases)
                purchasedProducts.addAll(purchase.getProducts());
        });
    }

    public void resume() {
        if (billingClient.isReady())
            queryPurchases();
    }

    public void destroy() {
        billingClient.endConnection();
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
