/*
 * Turns touch events into new positions for one object at a time. onTouchEvent copies each event's
 * fingers into mCurrPt. When a gesture starts or the finger count changes, it anchors the start
 * touch and the object's position. Each move then calls move, which works out a new centre, scales
 * and angle from that anchor and offers them to the MultiTouchObjectCanvas, which may refuse them.
 */
package com.cyrinix.photocrackerpro.collage.ui;

import android.view.MotionEvent;

/**
 * Turns the touches on a view into moves of the object under them. One finger drags the object;
 * two fingers drag, pinch (scale) and twist (rotate) it about the point between them, so the
 * object stays under the fingers. The view takes part through MultiTouchObjectCanvas: it finds
 * the object at a point, reports its current position, and accepts or refuses each new one.
 */
public class MultiTouchController<T> {
	/** Finger distances below this many pixels are too unsteady to scale or rotate from. */
	private static final float MIN_SPAN = 30;

	private final MultiTouchObjectCanvas<T> objectCanvas;
	/**
	 * The fingers of the event being handled, replaced on every call.
	 */
	private final PointInfo mCurrPt = new PointInfo();
	// The touch and the object's position when the current set of fingers came down; every move
	// is measured from them, so a refused move does not drift the object.
	private final PointInfo mStartPt = new PointInfo();
	private final PositionAndScale mStartPos = new PositionAndScale();
	private final PositionAndScale mNewPos = new PositionAndScale();
	private T selectedObject = null;
	// true while one finger works the object's grab area: then it scales and rotates the object
	// about its centre instead of moving it
	private boolean mGrabbing = false;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The mask removes the pointer index from the action, so ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP compare equal for any finger.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// The finger count before this event. ACTION_DOWN forces 0, so a new gesture always starts
		// fresh, even if the previous ACTION_UP never arrived.
		int prevCount = (mCurrPt.isDown() && action != MotionEvent.ACTION_DOWN) ? mCurrPt.getNumTouchPoints() : 0;
		mCurrPt.setFrom(event);

		if (!mCurrPt.isDown()) {
			// The last finger is up or the gesture was cancelled.
			selectedObject = null;
			mGrabbing = false;
			objectCanvas.selectObject(null, mCurrPt);
		} else if (prevCount == 0) {
			// The touched object may be null; moves are then ignored until a finger change finds
			// one.
			selectedObject = objectCanvas.getDraggableObjectAtPoint(mCurrPt);
			objectCanvas.selectObject(selectedObject, mCurrPt);
			anchor();
		} else if (mCurrPt.getNumTouchPoints() != prevCount) {
			// A finger came or went: carry on from here with the new set of fingers.
			if (selectedObject == null) {
				selectedObject = objectCanvas.getDraggableObjectAtPoint(mCurrPt);
				if (selectedObject != null) objectCanvas.selectObject(selectedObject, mCurrPt);
			}
			anchor();
		} else if (selectedObject != null && action == MotionEvent.ACTION_MOVE) {
			move();
		}
		return true;
	}

	private void anchor() {
		mStartPt.set(mCurrPt);
		mGrabbing = false;
		if (selectedObject != null) {
			objectCanvas.getPositionAndScale(selectedObject, mStartPos);
			// A grab works only with one finger; two fingers always pinch and twist.
			mGrabbing = mCurrPt.getNumTouchPoints() == 1 && objectCanvas.pointInObjectGrabArea(mCurrPt, selectedObject);
		}
	}

	private void move() {
		PositionAndScale s = mStartPos;
		if (mCurrPt.getNumTouchPoints() == 1 && !mGrabbing) {
			// A plain drag adds the finger's travel to the start centre and keeps scales and
			// angle. A start centre of (200, 300) and a finger moving from (50, 50) to (80, 40)
			// give (230, 290).
			mNewPos.set(s.xOff + mCurrPt.getX() - mStartPt.getX(), s.yOff + mCurrPt.getY() - mStartPt.getY(),
					s.updateScale, s.scale, s.updateScaleXY, s.scaleX, s.scaleY, s.updateAngle, s.angle);
		} else {
			// Two fingers: the vector between them, about their midpoint. A grab: the vector from
			// the object's centre to the finger, about that centre.
			float pivotX0, pivotY0, pivotX1, pivotY1, vx0, vy0, vx1, vy1;
			if (mGrabbing) {
				pivotX0 = pivotX1 = s.xOff;
				pivotY0 = pivotY1 = s.yOff;
				vx0 = mStartPt.xs[0] - s.xOff; vy0 = mStartPt.ys[0] - s.yOff;
				vx1 = mCurrPt.xs[0] - s.xOff; vy1 = mCurrPt.ys[0] - s.yOff;
			} else {
				pivotX0 = mStartPt.getX(); pivotY0 = mStartPt.getY();
				pivotX1 = mCurrPt.getX(); pivotY1 = mCurrPt.getY();
				vx0 = mStartPt.xs[1] - mStartPt.xs[0]; vy0 = mStartPt.ys[1] - mStartPt.ys[0];
				vx1 = mCurrPt.xs[1] - mCurrPt.xs[0]; vy1 = mCurrPt.ys[1] - mCurrPt.ys[0];
			}
			float span0 = (float) Math.hypot(vx0, vy0), span1 = (float) Math.hypot(vx1, vy1);
			// Both spans must reach 30 px, or scale and angle stay unchanged, because a tiny span
			// makes the ratio and angle jump.
			boolean steady = span0 >= MIN_SPAN && span1 >= MIN_SPAN;
			float ratio = (steady && s.updateScale) ? span1 / span0 : 1;
			float ratioX = ratio, ratioY = ratio;
			if (s.updateScaleXY) {
				// Per-axis stretch compares each axis component separately. An axis whose start
				// component is under 30 px keeps a ratio of 1.
				ratioX = (Math.abs(vx0) >= MIN_SPAN) ? Math.abs(vx1 / vx0) : 1;
				ratioY = (Math.abs(vy0) >= MIN_SPAN) ? Math.abs(vy1 / vy0) : 1;
			}
			float turn = (steady && s.updateAngle) ? (float) (Math.atan2(vy1, vx1) - Math.atan2(vy0, vx0)) : 0;
			// The object's centre keeps its place relative to the fingers: turned and stretched
			// about the pivot as they are.
			double cos = Math.cos(turn), sin = Math.sin(turn);
			// The centre's offset from the pivot is turned and scaled along with the fingers. With
			// the pivot fixed at (100, 100), a centre at (150, 100), a 90° turn and a doubled
			// span, the offset (50, 0) becomes (0, 100), so the centre lands at (100, 200). The
			// position always uses the uniform ratio, even when the per-axis scales differ.
			float cx = s.xOff - pivotX0, cy = s.yOff - pivotY0;
			float x = pivotX1 + (float) (cx * cos - cy * sin) * ratio;
			float y = pivotY1 + (float) (cx * sin + cy * cos) * ratio;
			mNewPos.set(x, y, s.updateScale, s.scale * ratio, s.updateScaleXY, s.scaleX * ratioX, s.scaleY * ratioY,
					s.updateAngle, s.angle + turn);
		}
		// If the canvas refuses, the object stays put; the next move is measured from the same
		// anchor, so it can still succeed.
		objectCanvas.setPositionAndScale(selectedObject, mNewPos, mCurrPt);
	}

	/** The fingers down at one moment of a touch. */
	public static class PointInfo {
		private static final int MAX_POINTS = 10;
		/**
		 * Room for 10 fingers; any more are dropped.
		 */
		private final float[] xs = new float[MAX_POINTS];
		private final float[] ys = new float[MAX_POINTS];
		private final float[] pressures = new float[MAX_POINTS];
		private int numPoints = 0;
		private boolean isDown = false;

		public PointInfo() {
		}

		public void set(PointInfo other) {
			// Copies all slots, including stale ones past numPoints.
			System.arraycopy(other.xs, 0, xs, 0, MAX_POINTS);
			System.arraycopy(other.ys, 0, ys, 0, MAX_POINTS);
			System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTS);
			numPoints = other.numPoints;
			isDown = other.isDown;
		}

		/** The fingers still down after the event; a finger being lifted no longer counts. */
		void setFrom(MotionEvent event) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			// On ACTION_POINTER_UP the event still lists the finger being lifted, so it is skipped
			// here.
			int lifted = (action == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
			numPoints = 0;
			// Kept fingers are packed from slot 0, so xs[0] and xs[1] are always the first two
			// fingers still down.
			for (int i = 0; i < event.getPointerCount() && numPoints < MAX_POINTS; i++) {
				if (i == lifted) continue;
				xs[numPoints] = event.getX(i);
				ys[numPoints] = event.getY(i);
				pressures[numPoints] = event.getPressure(i);
				numPoints++;
			}
			// ACTION_UP and ACTION_CANCEL still report one pointer, so they are ruled out by
			// action, not by count.
			isDown = numPoints > 0 && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		}

		public boolean isDown() {
			return isDown;
		}

		public int getNumTouchPoints() {
			return numPoints;
		}

		/**
		 * These are the live arrays, overwritten by the next event.
		 */
		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		/** The first finger, or the midpoint of the first two. */
		public float getX() {
			// With no finger down this returns the value left in slot 0.
			return numPoints >= 2 ? (xs[0] + xs[1]) / 2 : xs[0];
		}

		public float getY() {
			return numPoints >= 2 ? (ys[0] + ys[1]) / 2 : ys[0];
		}
	}

	/**
	 * Where an object is (its centre), its uniform scale, its scale per axis and its angle in
	 * radians, with the flags telling which of them a gesture may change.
	 */
	public static class PositionAndScale {
		/**
		 * Scales default to 1, and the flags default to false until set fills them.
		 */
		private float xOff, yOff, scale = 1, scaleX = 1, scaleY = 1, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		/** Per-axis scales; when only uniform scaling is on, both follow the uniform one. */
		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}
	}

	/** The view whose objects the controller moves. */
	public interface MultiTouchObjectCanvas<T> {
		/** The topmost object under the touch, or null. */
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		/** Whether a single finger here works the object's handle (scale and rotate) rather than moving it. */
		boolean pointInObjectGrabArea(PointInfo touchPoint, T obj);

		/** Fills objPosAndScaleOut with the object's current position, scales, angle and flags. */
		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		/** Applies a new position; returns false to refuse it. */
		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		/** A touch picked obj (null: none, or the touch ended). */
		void selectObject(T obj, PointInfo touchPoint);
	}
}
