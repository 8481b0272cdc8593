/*
 * Stand-in for Google Maps' BitmapDescriptor (Google Play services, not served here): the picture of a
 * marker.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/** Not in the real API: the stand-in map reads the marker's size from it. */
	public Bitmap getBitmap() {
		return mBitmap;
	}
}
