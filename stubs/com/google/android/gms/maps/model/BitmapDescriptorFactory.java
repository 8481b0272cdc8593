/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (Google Play services, not served here): wraps a
 * bitmap as a marker picture.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Only fromBitmap is here; the real factory also has defaultMarker and fromResource.
 */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}
}
