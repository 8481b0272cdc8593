/*
 * Stand-in for Google Mobile Ads' AdRequest (Google Play services, not served here): an empty request
 * that the AdView stand-in accepts and never sends.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
