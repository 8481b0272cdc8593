/*
 * Stand-in for Google Maps' MarkerOptions (Google Play services, not served here): the position,
 * picture and title a marker is made with.
 */
package com.google.android.gms.maps.model;

/**
 * Keeps only position, icon and title, not the real snippet or anchor.
 */
public final class MarkerOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private String mTitle;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public String getTitle() {
		return mTitle;
	}
}
