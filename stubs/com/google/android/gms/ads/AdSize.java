/*
 * Stand-in for Google Mobile Ads' AdSize (Google Play services, not served here): the standard banner
 * size, 320 x 50 dp, which the screens reserve below their content.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidthDp;
	private final int mHeightDp;

	public AdSize(int widthDp, int heightDp) {
		mWidthDp = widthDp;
		mHeightDp = heightDp;
	}

	public int getHeightInPixels(Context context) {
		return Math.round(mHeightDp * context.getResources().getDisplayMetrics().density);
	}
}
