/*
 * Stand-in for Google Mobile Ads' AdView (Google Play services, not served here): an ad service that
 * is not rebuilt. It is a plain View that keeps its unit id and size, loads nothing and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private String mAdUnitId;
	private AdSize mAdSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void loadAd(AdRequest request) {
		// no ad service here: nothing is requested and the view stays empty
	}
}
