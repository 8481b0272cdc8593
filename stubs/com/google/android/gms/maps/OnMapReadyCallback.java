/*
 * Stand-in for Google Maps' OnMapReadyCallback (Google Play services, not served here): told when the
 * MapView's map can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
