/*
 * Shows three point packs as buttons and starts a store purchase for the one tapped. The only
 * outcome shown here is a toast saying whether it was paid.
 */
package com.cyrinix.photocrackerpro;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.cyrinix.photocrackerpro.utills.SMLog;

import billing.BillingService;

/**
 * 내 포인트: the points screen, opened from the menu (type 13) and from checkPoint's no-points
 * dialog, on top of the screen that opened it. A pack is bought through the store's billing; the
 * points themselves are kept by the server, which ItemPay.asp asks, so this screen grants nothing
 * itself.
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener {

	// the packs on sale, by button: their store product ids and points
	final int[] PACK_IDS = { R.id.btnPack100, R.id.btnPack300, R.id.btnPack1000 };
	/**
	 * Matches PACK_IDS by index. The product id is "point_" plus the points, so the second button
	 * buys "point_300".
	 */
	final int[] PACK_POINTS = { 100, 300, 1000 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payment);

		SMLog.e("DEBUG", String.format("PaymentActivity"));

		findViewById(R.id.btnClose).setOnClickListener(this);

		for (int i = 0; i < PACK_IDS.length; i++) {
			Button button = (Button) findViewById(PACK_IDS[i]);
			// The label is the payment_pack string formatted with the pack's points, e.g. 1000 for
			// the third button.
			button.setText(getString(R.string.payment_pack, PACK_POINTS[i]));
			button.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnClose) {
			finish();
			return;
		}

		for (int i = 0; i < PACK_IDS.length; i++) {
			if (v.getId() == PACK_IDS[i]) {
				// The listener only reports the result in a toast; nothing in this screen changes
				// on a paid purchase.
				BillingService.purchase(this, "point_" + PACK_POINTS[i], new BillingService.OnPurchaseFinishedListener() {
					@Override
					public void onPurchaseFinished(String productId, boolean paid) {
						Toast.makeText(PaymentActivity.this, paid ? R.string.payment_done : R.string.payment_refused,
								Toast.LENGTH_SHORT).show();
					}
				});
				// Stops at the first matching button; an unmatched click does nothing.
				return;
			}
		}
	}
}
