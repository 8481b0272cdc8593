/*
 * Stand-in for Google Maps' MapView (Google Play services, not served here): a View with no tiles that
 * hands its one GoogleMap stand-in to getMapAsync callers and passes taps on to it. It draws nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {
	private final GoogleMap mMap;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mTapping;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new GoogleMap(getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Like the real map, the callback comes later on the main thread, never within this call. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(mMap);
			}
		});
	}

	// There is no map service, so the lifecycle calls have nothing to start, stop or save.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mMap.setViewSize(w, h);
	}

	/**
	 * Only taps reach the map here: a drag or pinch never moves or zooms the camera, unlike the
	 * real MapView, whose gestures pan and zoom it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mTapping = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mTapping = false;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mTapping) {
				mTapping = false;
				mMap.onTap(event.getX(), event.getY());
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mTapping = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
