// Stand-in for the store's inventory of owned products (com.lib.licensing.billing.helper.Inventory).
// Empty unless test code (in this package) adds a purchase.
package com.lib.licensing.billing.helper;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /**
     * Returns the purchase of the given sku, or null when it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * Test hook only (package-visible): no main code may call it.
     */
    void addPurchase(Purchase purchase) {
        purchases.put(purchase.sku, purchase);
    }
}
