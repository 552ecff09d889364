/*
 * Checks and sells one in-app product through a BillingHelper built from the context and public
 * key. checkBilling2 must run first: it sets up the helper, and once setup succeeds it queries the
 * inventory asynchronously. The query callback tells every registered BillingListener whether a
 * purchase for the configured sku exists. purchasePro relies on that same helper to launch the
 * purchase flow; a successful purchase shows a thank-you dialog and then fires onPurchased.
 * dispose nulls the helper, so callbacks that arrive later return early.
 */
package com.lib.licensing.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.lib.licensing.AppResources.StringIds;
import com.lib.licensing.billing.helper.BillingHelper;
import com.lib.licensing.billing.helper.BillingResult;
import com.lib.licensing.billing.helper.Inventory;
import com.lib.licensing.billing.helper.Purchase;

import java.util.ArrayList;

/**
 * Helps to initiate and manage billing checks
 */
public class BillingManager {

    /**
     * Static, so each constructor call overwrites it for all instances. The last sku passed wins,
     * and "pro" only applies until a manager is constructed.
     */
    private static String productSku = "pro";
    private final String publicKey;
    private BillingHelper helper;
    private Context context;
    
    /**
     * Listeners are notified in the order they were added. Adding the same one twice notifies it
     * twice, and nothing here removes listeners.
     */
    private ArrayList<BillingListener> listeners = new ArrayList<BillingListener>();
    
    /**
     * Creates manager
     */
    public BillingManager(Context context, String publicKey, String sku) {
        this.context = context;
        this.publicKey = publicKey;
        productSku = sku;
    }

    /**
     * Run this to init billing. 
     */
    public void checkBilling2() {
        // Ends the old helper's pending async operation before replacing it, so calling setup
        // again starts from a fresh helper.
        if (helper != null) {
            helper.endAsyncOperation();
        }
        helper = new BillingHelper(context, publicKey);
        helper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // On setup failure only an error is logged and debug logging is enabled. No
                // listener hears anything, so neither onProDetected nor onNotPro fires.
                if (!result.isSuccess()) {
                    helper.enableDebugLogging(true);
                    Log.e("Billing", context.getString(StringIds.billing_setup_error) + result);
                    return;
                }
                // dispose may have nulled the helper before this callback arrived, so the query is
                // skipped then.
                if (helper != null) helper.queryInventoryAsync(queryListener);
            }
        });
    }
    
    /**
     * Call this to destroy billing
     */
    public void dispose() {
        if (helper != null) {
            helper.dispose();
            helper = null; 
        }
    }
    
    /**
     * Public access to internal helper
     */
    public BillingHelper getHelper() {
        return helper;
    }

    /**
     * Inventory query listener
     */
    private BillingHelper.OnQueryFinishedListener queryListener = new BillingHelper.OnQueryFinishedListener() {
        @Override
        public void onQueryFinished(BillingResult result, Inventory inventory) {
            // Results that arrive after dispose are dropped without notifying anyone.
            if (helper == null) return;
            
            // A failed query is only logged, so listeners get neither pro nor not-pro.
            if (result.isFailure()) {
                Log.e("Billing", context.getString(StringIds.billing_query_error) + result);
            } else {
                Purchase premiumPurchase = inventory.getPurchase(productSku);
                // If the inventory has no purchase for the sku, getPurchase returns null and the
                // user counts as not pro. With sku "pro" and an empty inventory, notifyNotPro
                // runs.
                boolean isPro = (premiumPurchase != null && verifyPurchase(premiumPurchase));
                Log.d("Billing", "User is " + (isPro ? "PRO" : "NOT PRO"));
                if (isPro) {
                    notifyPro();
                } else {
                    notifyNotPro();
                }
            }
        }
    };
    
    /**
     * Purchase finished listener
     */
    private BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Log.d("Billing", "Purchase finished: " + result + ", purchase: " + purchase);

            // Same guard as the query callback: after dispose the result is logged but otherwise
            // ignored.
            if (helper == null) return;

            if (result.isFailure()) {
                Log.e("Billing", context.getString(StringIds.billing_error_purchasing) + result);
                return;
            }
            if (!verifyPurchase(purchase)) {
                Log.e("Billing", context.getString(StringIds.billing_error_verification));
                return;
            }

            Log.d("Billing", "Purchase is made to pro. Congratulating user.");
            // The dialog is shown before listeners are told about the purchase.
            showMessage(context.getString(StringIds.billing_thanks));
            notifyPurchased();
        }
    };
    
    /**
     * Starts purchasing process
     * Should be called from activity UI thread
     */
    public void purchasePro() {
        if (helper != null) {
            // Clears any async operation the helper still marks as running before
            // launchPurchaseFlow starts a new one.
            helper.endAsyncOperation();
            // The cast requires that this manager was constructed with an Activity context; any
            // other Context throws ClassCastException here.
            helper.launchPurchaseFlow((Activity)context, productSku, 10001, purchaseListener, "");
        } else {
            Log.e("Billing", "Call checkBilling() to setup first.");
        }
    }
    
    /**
     * Verifies purchase; currently every purchase is accepted
     */
    private boolean verifyPurchase(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        return true;
    }
    
    /**
     * Shows message 
     */
    private void showMessage(String message) {
        Log.e("Billing", message);
        showDialog(message);
    }
    
    /**
     * Shows dialog
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // The button's listener is empty, so clicking it only dismisses the dialog, as AlertDialog
        // does by default.
        builder.setNeutralButton(context.getString(StringIds.billing_ok_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }
    
    /**
     * Add billing listener
     */
    public void addListener(BillingListener listener) {
        listeners.add(listener);
    }
    
    /**
     * Iterates the ArrayList directly. A listener that calls addListener from inside its callback
     * would cause a ConcurrentModificationException.
     */
    protected void notifyPro() {
        for (BillingListener listener : listeners) {
            listener.onProDetected();
        }
    }
    
    protected void notifyNotPro() {
        for (BillingListener listener : listeners) {
            listener.onNotPro();
        }
    }
    
    protected void notifyPurchased() {
        for (BillingListener listener : listeners) {
            listener.onPurchased();
        }
    }
}
