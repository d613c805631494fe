/*
 * Stands in for the store's in-app billing service, which cannot be had here.
 * It answers that nothing is bought; only a test's own call to setPaid makes it answer bought.
 */
package com.android.vending.billing;

public class StoreBilling {
	private static boolean ms_Paid = false;

	/** For tests only: what buy answers from now on. */
	public static void setPaid(boolean bPaid) {
		ms_Paid = bPaid;
	}

	/** Asks the store to buy the item; true only when the item is bought. */
	public static boolean buy(String sItemId) {
		return ms_Paid;
	}
}
