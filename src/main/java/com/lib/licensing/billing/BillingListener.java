package com.lib.licensing.billing;

public abstract class BillingListener {

    /**
     * User is PRO
     */
    public abstract void onProDetected();
    /**
     * User is not PRO
     */
    public abstract void onNotPro();
    /**
     * Purchase was made
     */
    public abstract void onPurchased();
}
