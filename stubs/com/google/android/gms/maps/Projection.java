/*
 * Stand-in for Google Maps' Projection (Google Play services, not served here): places a point on the
 * map view with the Web Mercator projection, for the camera at the time the projection was taken.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Only toScreenLocation is offered; the real Projection also has fromScreenLocation and
 * getVisibleRegion.
 */
public final class Projection {
	/** Width of the whole world at zoom 0, in dp. */
	private static final double WORLD_DP = 256;

	private final double mWorldSize;
	private final double mCenterX;
	private final double mCenterY;
	private final int mViewWidth;
	private final int mViewHeight;

	Projection(CameraPosition camera, int viewWidth, int viewHeight, float density) {
		mWorldSize = WORLD_DP * density * Math.pow(2, camera.zoom);
		mCenterX = worldX(camera.target);
		mCenterY = worldY(camera.target);
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(mViewWidth / 2.0 + worldX(location) - mCenterX),
				(int) Math.round(mViewHeight / 2.0 + worldY(location) - mCenterY));
	}

	private double worldX(LatLng p) {
		return (p.longitude + 180) / 360 * mWorldSize;
	}

	private double worldY(LatLng p) {
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorldSize;
	}
}
