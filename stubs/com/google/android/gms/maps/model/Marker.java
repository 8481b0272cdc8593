/*
 * Stand-in for Google Maps' Marker (Google Play services, not served here): a marker the stand-in
 * GoogleMap keeps until it is removed or the map is cleared. The map draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions mOptions;
	private boolean mRemoved;

	/** Made by the stand-in GoogleMap's addMarker. */
	public Marker(MarkerOptions options) {
		mOptions = options;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	/** Not in the real API: the picture the stand-in map hit-tests taps against. */
	public BitmapDescriptor getIcon() {
		return mOptions.getIcon();
	}

	/**
	 * Only sets the flag; unlike the real remove, nothing is taken off a map by this call.
	 */
	public void remove() {
		mRemoved = true;
	}

	/** Not in the real API: the stand-in map drops removed markers. */
	public boolean isRemoved() {
		return mRemoved;
	}
}
