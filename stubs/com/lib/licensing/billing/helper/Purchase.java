// Stand-in for a store purchase record (com.lib.licensing.billing.helper.Purchase). Only test code
// (in this package) creates one; the stand-in billing service never does.
package com.lib.licensing.billing.helper;

public class Purchase {

    final String sku;
    private final String developerPayload;

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
