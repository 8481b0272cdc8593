/*
 * Stand-in for Google Maps' GoogleMap (Google Play services, not served here): a map with no tiles. It
 * keeps its markers and camera, calls the camera listeners when the camera moves and the marker click
 * listener when a tap on the MapView lands on a marker; it draws nothing.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	/** The reason given to OnCameraMoveStartedListener for a move the app asked for. */
	private static final int REASON_API_ANIMATION = 2;
	/** Side of a marker that has no picture, in dp. */
	private static final int PLAIN_MARKER_DP = 32;
	/** The camera before the app moves it: the whole world. */
	private static final float START_ZOOM = 2f;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnCameraMoveListener {
		void onCameraMove();
	}

	public interface OnCameraMoveStartedListener {
		void onCameraMoveStarted(int reason);
	}

	public interface OnCameraMoveCanceledListener {
		void onCameraMoveCanceled();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final float mDensity;
	private int mViewWidth;
	private int mViewHeight;
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), START_ZOOM);
	private final List<Marker> mMarkers = new ArrayList<Marker>();

	private OnCameraChangeListener mCameraChangeListener;
	private OnCameraIdleListener mCameraIdleListener;
	private OnCameraMoveListener mCameraMoveListener;
	private OnCameraMoveStartedListener mCameraMoveStartedListener;
	private OnCameraMoveCanceledListener mCameraMoveCanceledListener;
	private OnMarkerClickListener mMarkerClickListener;
	private OnInfoWindowClickListener mInfoWindowClickListener;

	GoogleMap(float density) {
		mDensity = density;
	}

	void setViewSize(int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
	}

	public void clear() {
		for (Marker marker : mMarkers) {
			marker.remove();
		}
		mMarkers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Projection getProjection() {
		return new Projection(mCamera, mViewWidth, mViewHeight, mDensity);
	}

	/** Moves at once, so the listeners hear the start, the move, the change and the stop in turn. */
	public void moveCamera(CameraUpdate update) {
		if (mCameraMoveStartedListener != null) {
			// Here the listeners hear the whole move, from start to idle, inside this call; the
			// real map reports camera moves later, from its own rendering.
			mCameraMoveStartedListener.onCameraMoveStarted(REASON_API_ANIMATION);
		}
		mCamera = new CameraPosition(update.mTarget, update.mZoom);
		if (mCameraMoveListener != null) {
			mCameraMoveListener.onCameraMove();
		}
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChange(mCamera);
		}
		if (mCameraIdleListener != null) {
			mCameraIdleListener.onCameraIdle();
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		mCameraIdleListener = listener;
	}

	public void setOnCameraMoveListener(OnCameraMoveListener listener) {
		mCameraMoveListener = listener;
	}

	public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
		mCameraMoveStartedListener = listener;
	}

	public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
		mCameraMoveCanceledListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	/** Kept only: the stand-in shows no info windows, so none is ever clicked. */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	/**
	 * A tap at x, y on the map view: the topmost marker whose picture covers the point (pictures stand
	 * above their position, centred) goes to the marker click listener.
	 */
	boolean onTap(float x, float y) {
		// The real GoogleMap has no such method. Here the scan starts at the last added marker, so
		// that marker wins where pictures overlap. A 40 x 60 picture anchored at 100, 200 takes
		// taps with x from 80 to 120 and y from 140 to 200.
		Projection projection = getProjection();
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			Marker marker = mMarkers.get(i);
			if (marker.isRemoved()) {
				mMarkers.remove(i);
				continue;
			}
			Point anchor = projection.toScreenLocation(marker.getPosition());
			Bitmap picture = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
			int plain = Math.round(PLAIN_MARKER_DP * mDensity);
			int width = picture != null ? picture.getWidth() : plain;
			int height = picture != null ? picture.getHeight() : plain;
			if (x >= anchor.x - width / 2f && x <= anchor.x + width / 2f && y >= anchor.y - height && y <= anchor.y) {
				// Unlike the real map, a false answer or a missing listener leads to nothing else
				// here: the camera does not move to the marker and no info window opens.
				return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
			}
		}
		return false;
	}
}
