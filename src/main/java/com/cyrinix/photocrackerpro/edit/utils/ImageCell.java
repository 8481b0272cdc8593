/*
 * An ImageView that draws its drawable through a matrix. It fits the image to cover the view on
 * first layout, then lets the user drag it with one finger and pinch-zoom it with two. The fit
 * runs once per new image, because every setImage override clears the isInit flag that onLayout
 * checks. Touch handling keeps the matrix as it stood when a gesture began and rebuilds the live
 * matrix from it on each move, so offsets and scales never compound between move events.
 */
package com.cyrinix.photocrackerpro.edit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageCell extends ImageView implements View.OnTouchListener {

	Context mContext = null;

	/**
	 * matrix is the live transform shown by the view, and savedMatrix is its copy from the start
	 * of the current drag or zoom.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Matrix savedMatrix2 = new Matrix();

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * DRAG after the first finger goes down, ZOOM once a second finger lands more than 10 px away,
	 * NONE after any finger lifts.
	 */
	private int mode = NONE;

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private static Drawable tempDrawable = null;

	private boolean isInit = false;

	public ImageCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		this.setOnTouchListener(this);

		// The image matrix only takes effect with the MATRIX scale type.
		this.setScaleType(ScaleType.MATRIX);
	}

	public ImageCell(Context context) {
		this(context, null);

		mContext = context;

		this.setOnTouchListener(this);

		this.setScaleType(ScaleType.MATRIX);
	}

	public ImageCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

		mContext = context;

		this.setOnTouchListener(this);

		this.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean performLongClick() {
		return super.performLongClick();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The fit waits for layout so that getWidth and getHeight are known, and the flag stops
		// later layouts from undoing the user's pan and zoom.
		if (!isInit) {
			init();
			isInit = true;
		}
	}

	public boolean isEmpty() {
		return false;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Clearing the flag makes the next onLayout fit the new image.
		isInit = false;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		isInit = false;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		isInit = false;
	}

	protected void init() {
		this.setImageMatrix(matrix);
		setImagePit();
	}

	// Scales the image to cover the view and centers it along the longer side
	public void setImagePit() {

		float matricValues[] = new float[9];
		matrix.getValues(matricValues);

		int viewWidth = this.getWidth();
		int viewHeight = this.getHeight();

		Drawable d = getDrawable();

		if (d == null)
			return;

		int intrinsicWidth = d.getIntrinsicWidth();
		int intrinsicHeight = d.getIntrinsicHeight();

		matricValues[Matrix.MTRANS_X] = 0;
		matricValues[Matrix.MTRANS_Y] = 0;

		// Landscape views fit the width first and other views fit the height first; the other side
		// is then enlarged if it would fall short, so the image always covers the view. Example: a
		// 200x200 image in a 400x200 view gets scale 400/200 = 2, the height of 400 is not below
		// 200, and the scale stays 2.
		if (viewWidth > viewHeight) {

			matricValues[Matrix.MSCALE_X] = (float) viewWidth
					/ (float) intrinsicWidth;
			matricValues[Matrix.MSCALE_Y] = matricValues[Matrix.MSCALE_X];

			if (((int) (matricValues[Matrix.MSCALE_Y] * intrinsicHeight)) < viewHeight) {

				matricValues[Matrix.MSCALE_Y] = (float) viewHeight
						/ (float) intrinsicHeight;
				matricValues[Matrix.MSCALE_X] = matricValues[Matrix.MSCALE_Y];
			}

		} else {

			matricValues[Matrix.MSCALE_Y] = (float) viewHeight
					/ (float) intrinsicHeight;
			matricValues[Matrix.MSCALE_X] = matricValues[Matrix.MSCALE_Y];

			if (((int) (matricValues[Matrix.MSCALE_X] * intrinsicWidth)) < viewWidth) {

				matricValues[Matrix.MSCALE_X] = (float) viewWidth
						/ (float) intrinsicWidth;
				matricValues[Matrix.MSCALE_Y] = matricValues[Matrix.MSCALE_X];
			}
		}

		int scaleWidth = (int) (intrinsicWidth * matricValues[Matrix.MSCALE_X]);
		int scaleHeight = (int) (intrinsicHeight * matricValues[Matrix.MSCALE_Y]);

		// Centres along both sides. In the 400x200 example, transY = 100 - 200 = -100 and transX
		// = 200 - 200 = 0.
		matricValues[Matrix.MTRANS_X] = viewWidth / 2f
				- scaleWidth / 2f;
		matricValues[Matrix.MTRANS_Y] = viewHeight / 2f
				- scaleHeight / 2f;
		matrix.setValues(matricValues);
		this.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		Log.d("View", "onTouch===============");

		ImageView view = (ImageView) v;
		boolean processed = true;

		// Masking strips the pointer index bits, so second-finger down and up events match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				// Save the matrix
				savedMatrix.set(matrix);

				// add only one finger to work
				start.set(event.getX(), event.getY());
				mode = DRAG;

				break;

			case MotionEvent.ACTION_POINTER_DOWN:

				oldDist = spacing(event);
				Log.e("ImageCell", "double touch----------------");

				// start zoom
				if (oldDist > 10f) {
					Log.e("ImageCell", "zoom start----------------");
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:

				// Lifting any finger ends the gesture, and the remaining finger does nothing until
				// a fresh ACTION_DOWN.
				mode = NONE;

				break;

			case MotionEvent.ACTION_MOVE:

				if (mode == DRAG) {

					// Restarting from savedMatrix makes the offset the total distance from
					// touch-down, not the step since the last move.
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY()
							- start.y);

				} else if (mode == ZOOM) {

					Log.e("ImageCell", "zoom----------------");
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// Example: fingers 100 px apart at zoom start and 150 px now give a scale
						// of 1.5 about the saved midpoint.
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;

			default:
				// Other actions, such as cancel, report unhandled but still reapply the matrix
				// below.
				processed = false;
				break;
		}
		matrixTurning(matrix);
		view.setImageMatrix(matrix);

		return processed; // indicate whether the event was handled
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void matrixTurning(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		float[] values2 = new float[9];
		savedMatrix2.getValues(values2);

		int viewWidth = getWidth();
		int viewHeight = getHeight();

		Drawable d = getDrawable();
		if (d == null)
			return;
		int bmWidth = d.getIntrinsicWidth();
		int bmHeight = d.getIntrinsicHeight();

		float scaleX = values[0];
		float scaleY = values[4];

		m.setValues(values);

		savedMatrix2.set(m);

	}
}
