/*
 * Keeps the picture's placement in a single Matrix, shown through ScaleType.MATRIX. The first
 * layout after a new image fits it with fixCurrentSize. Each touch event then rebuilds the matrix
 * from savedMatrix, taken at the gesture's start, plus the finger's offset or the zoom ratio, and
 * keepCovered clamps it before it is shown. Because every move starts again from savedMatrix, the
 * clamping never builds up across moves.
 */
package com.cyrinix.photocrackerpro.portfolio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyrinix.photocrackerpro.BaseStickerActivity;

/**
 * The photo in the polaroid's hole: the picture covers the card and is centred, then one finger
 * drags it and two fingers zoom it, never leaving a gap at the card's edges; a touch on it lets go
 * of the stickers. The same card as photoframe.utils.PhotoFrameCard, without its ties to
 * PhotoFrameActivity (frame switching, popup menu).
 */
public class PortfolioImageCard extends ImageView implements View.OnTouchListener {

	/**
	 * The live placement; savedMatrix holds it as it was when the current drag or zoom began.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	// Remember some things for zooming
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * The finger spacing when the zoom began, used as the denominator of the zoom ratio.
	 */
	private float oldDist = 1f;

	private boolean isInit = false;

	public PortfolioImageCard(Context context) {
		this(context, null);
	}

	public PortfolioImageCard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PortfolioImageCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Fit runs once per new image; the setImage* overrides clear isInit.
		if (!isInit) {
			init();
			isInit = true;
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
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

	public void init() {
		setImageMatrix(matrix);
		// Uses the laid-out size, so it only gives a useful fit after layout, which is when
		// onLayout calls it.
		fixCurrentSize(getWidth(), getHeight());
	}

	/**
	 * Scales the drawable to the smallest size that covers width x height and centres it. Callers
	 * pass the size they have just set in the layout params, before the layout has run.
	 */
	public void fixCurrentSize(int width, int height) {
		Drawable d = getDrawable();
		if (d == null || width <= 0 || height <= 0) {
			return;
		}
		float[] values = new float[9];
		matrix.getValues(values);

		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();

		// Offsets are cleared and the scale is replaced, so any earlier drag or zoom is discarded.
		values[Matrix.MTRANS_X] = 0;
		values[Matrix.MTRANS_Y] = 0;
		coverScale(values, width, height, w, h);

		w = (int) (w * values[Matrix.MSCALE_X]);
		h = (int) (h * values[Matrix.MSCALE_Y]);
		// Example: a 600 x 400 drawable on a 300 x 300 card scales by max(0.5, 0.75) = 0.75 to 450
		// x 300, and is offset by 150 - 225 = -75 in x and 0 in y.
		values[Matrix.MTRANS_X] = width / 2.0f - w / 2.0f;
		values[Matrix.MTRANS_Y] = height / 2.0f - h / 2.0f;

		matrix.setValues(values);
		setImageMatrix(matrix);
	}

	/** The cover scale: one side fits exactly, the other overflows. */
	private void coverScale(float[] values, int width, int height, int w, int h) {
		float scale = Math.max((width * 1.0f) / w, (height * 1.0f) / h);
		values[Matrix.MSCALE_X] = scale;
		values[Matrix.MSCALE_Y] = scale;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			((BaseStickerActivity) getContext()).resetAllStickerActive();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Zoom starts only when the fingers are more than 10px apart, so the ratio stays stable.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// Lifting either finger of a zoom ends the gesture; the finger left on the card does
			// not drag until it is put down again.
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// The offset is measured from where the finger went down and applied to
				// savedMatrix, not added step by step.
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers 100 px apart at the start and 150 now zoom savedMatrix by
					// 1.5 about the midpoint taken at the start.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		default:
			handled = false;
			break;
		}

		// Runs after every event, including unhandled ones, so the matrix is always clamped before
		// it is shown.
		keepCovered(matrix);
		setImageMatrix(matrix);
		return handled;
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

	/** Restores the cover scale if the picture got smaller than the card, then clamps the offsets. */
	private void keepCovered(Matrix matrix) {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float[] values = new float[9];
		matrix.getValues(values);

		int width = getWidth();
		int height = getHeight();
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();

		// Example: on a 300 x 300 card, a 600 x 400 drawable at scale 0.4 would be 240 x 160, so
		// the cover scale of 0.75 is restored while the offsets are kept for the clamping below.
		if ((int) (w * values[Matrix.MSCALE_X]) < width || (int) (h * values[Matrix.MSCALE_Y]) < height) {
			coverScale(values, width, height, w, h);
		}
		int nowWidth = (int) (w * values[Matrix.MSCALE_X]);
		int nowHeight = (int) (h * values[Matrix.MSCALE_Y]);

		// The left edge may go no further right than 0 and the right edge no further left than the
		// card's width: a picture 450 wide on a 300 card keeps x within -150..0.
		if (values[Matrix.MTRANS_X] < width - nowWidth)
			values[Matrix.MTRANS_X] = width - nowWidth;
		if (values[Matrix.MTRANS_Y] < height - nowHeight)
			values[Matrix.MTRANS_Y] = height - nowHeight;
		if (values[Matrix.MTRANS_X] > 0)
			values[Matrix.MTRANS_X] = 0;
		if (values[Matrix.MTRANS_Y] > 0)
			values[Matrix.MTRANS_Y] = 0;

		matrix.setValues(values);
	}
}
