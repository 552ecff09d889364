package com.lib.licensing.billing.helper;

/** Test-only: makes the billing stand-in's store own the pro product, or nothing. */
public class TestStore {

	public static void ownPro(boolean owned) {
		BillingHelper.inventory = new Inventory();
		if (owned) {
			BillingHelper.inventory.addPurchase(new Purchase("pro", ""));
		}
	}
}
