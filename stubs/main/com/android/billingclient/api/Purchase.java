// Stand-in for one purchase the user owns.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String productId;

    public Purchase(String productId) {
        this.productId = productId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }
}
