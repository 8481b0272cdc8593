/*
 * Keeps the state of one gesture in its fields: the last finger point for dragging, and the
 * distance, angle, scale and rotation taken when a second finger lands. With one finger,
 * translation moves by the finger's step. With two, scale and rotation are recomputed from that
 * start state, so they do not drift over many moves.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves a free-style picture with one finger, and with two also scales it and turns it about its
 * centre, through the view's translation, scale and rotation. The fingers are followed in the
 * parent's coordinates, which the view's own turning and scaling do not shift.
 */
public class RandomMultiTouchListener implements View.OnTouchListener {

	private float mLastX, mLastY;
	private float mStartDistance, mStartAngle;
	private float mStartScale, mStartRotation;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Puts the touched picture above its siblings for the rest of the gesture.
			view.bringToFront();
			remember(view, event, 0);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				float[] p = inParent(view, event);
				mStartDistance = distance(p);
				mStartAngle = angle(p);
				mStartScale = view.getScaleX();
				mStartRotation = view.getRotation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float[] p = inParent(view, event);
				// If both fingers land on one point, the start distance is 0 and the scale is left
				// as it is.
				if (mStartDistance > 0) {
					// Example: fingers 100 px apart at the start and 150 now, with a start scale
					// of 1, give a scale of 1.5; turning the fingers by 30 degrees adds 30 to the
					// start rotation.
					float scale = mStartScale * distance(p) / mStartDistance;
					view.setScaleX(scale);
					view.setScaleY(scale);
				}
				view.setRotation(mStartRotation + angle(p) - mStartAngle);
			} else {
				float[] p = inParent(view, event);
				view.setTranslationX(view.getTranslationX() + p[0] - mLastX);
				view.setTranslationY(view.getTranslationY() + p[1] - mLastY);
				mLastX = p[0];
				mLastY = p[1];
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays picks the drag up from where it is
			remember(view, event, event.getActionIndex() == 0 ? 1 : 0);
			break;
		}
		return true;
	}

	private void remember(View view, MotionEvent event, int index) {
		float[] p = { event.getX(index), event.getY(index) };
		// Mapping through the view's matrix cancels the view's own moves, so the next delta holds
		// only the finger's movement.
		view.getMatrix().mapPoints(p);
		mLastX = p[0];
		mLastY = p[1];
	}

	/** the first two fingers (or the first twice) as x0, y0, x1, y1 in the parent */
	private static float[] inParent(View view, MotionEvent event) {
		// With one finger both points are the same, which gives a distance of 0.
		int second = event.getPointerCount() > 1 ? 1 : 0;
		float[] p = { event.getX(0), event.getY(0), event.getX(second), event.getY(second) };
		view.getMatrix().mapPoints(p);
		return p;
	}

	private static float distance(float[] p) {
		float dx = p[2] - p[0];
		float dy = p[3] - p[1];
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private static float angle(float[] p) {
		return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
	}
}
