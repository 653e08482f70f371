// Stand-in for the Play Billing Library (not served here): only the members the app calls.
// The store it stands for sells nothing: every product is unpaid and every purchase flow ends
// cancelled. Only a test's own call (setOwnedProductsForTest) makes the store answer otherwise.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final Set<String> ownedForTest = new HashSet<>();
    private static final List<String> launchedForTest = new ArrayList<>();

    /** Test hook, called by tests only: the products the store answers as bought (none: unpaid). */
    public static void setOwnedProductsForTest(String... productIds) {
        ownedForTest.clear();
        ownedForTest.addAll(Arrays.asList(productIds));
        launchedForTest.clear();
    }

    /** Test hook: the products whose purchase flow was launched since setOwnedProductsForTest. */
    public static List<String> getLaunchedFlowsForTest() {
        return Collections.unmodifiableList(launchedForTest);
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, "£1.99"));
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (String productId : ownedForTest) {
            purchases.add(new Purchase(productId));
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetails.getProductId();
        launchedForTest.add(productId);
        if (ownedForTest.contains(productId)) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(new Purchase(productId)));
        } else {
            purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase cancelled"), null);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
