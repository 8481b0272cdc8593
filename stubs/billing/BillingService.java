/*
 * Stand-in for an app-store billing service (the in-app purchase of point packs): every purchase is
 * answered unpaid; only a test's own call to setPaid(true) makes it answer paid.
 */
package billing;

import android.app.Activity;

public class BillingService {
	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(String productId, boolean paid);
	}

	private static volatile boolean sPaid = false;

	/** For tests only: what the store answers to the next purchases. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** Buys one product; the listener hears whether the store took the payment. */
	public static void purchase(Activity activity, String productId, OnPurchaseFinishedListener listener) {
		listener.onPurchaseFinished(productId, sPaid);
	}
}
