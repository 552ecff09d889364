// Stand-in for the store's in-app billing service (com.lib.licensing.billing.helper.BillingHelper).
// There is no store here, so it answers unpaid: setup succeeds, the inventory owns nothing and a
// purchase flow fails. The listeners are called at once (synchronously).
package com.lib.licensing.billing.helper;

import android.app.Activity;
import android.content.Context;

public class BillingHelper {

    /**
     * What the store reports as owned: empty. Test hook only (package-visible): test code in this
     * package may replace it with an Inventory holding a "pro" Purchase; no main code sets it.
     */
    static Inventory inventory = new Inventory();

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnQueryFinishedListener {
        void onQueryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public BillingHelper(Context context, String publicKey) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
    }

    public void queryInventoryAsync(OnQueryFinishedListener listener) {
        listener.onQueryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
    }

    /**
     * No store to buy from: the purchase always fails and yields no purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnPurchaseFinishedListener listener, String developerPayload) {
        listener.onPurchaseFinished(new BillingResult(BillingResult.ERROR, "Billing service unavailable."), null);
    }

    /**
     * Nothing runs asynchronously here, so there is nothing to end.
     */
    public void endAsyncOperation() {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void dispose() {
    }
}
