// Stand-in for the Play Billing Library (not served here): only the members the app calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A bought product: the stand-in makes only completed, unacknowledged ones. */
public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String productId;

    Purchase(String productId) {
        this.productId = productId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return "token-" + productId;
    }
}
