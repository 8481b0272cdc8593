/*
 * Redraws itself every animation frame while shown: first a full ring, then a quarter arc whose
 * start advances by SPEED times the time since the last frame. Drawing stops by itself once the
 * view is hidden, and the next frame after it is shown again starts a new time base.
 */
package com.cyrinix.photocrackerpro.filtercamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A wait indicator: an arc spinning round a faint ring while the view is shown. */
public class ProgressWheel extends View {

	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private float mAngle = 0;
	private long mLastFrame = 0;

	/** degrees a second */
	private static final float SPEED = 270f;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float width = 4 * context.getResources().getDisplayMetrics().density;
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(width);
		mRimPaint.setColor(0x33FFFFFF);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(width);
		mBarPaint.setStrokeCap(Paint.Cap.ROUND);
		mBarPaint.setColor(0xFFFF874C);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the stroke width plus a pixel keeps the stroke, which is centred on the arc, inside
		// the view.
		float inset = mBarPaint.getStrokeWidth() / 2 + 1;
		float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - 2 * inset;
		// With no room left after the paddings and the inset, nothing is drawn and no further
		// frame is requested.
		if (side <= 0) {
			return;
		}
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2;
		mBounds.set(left, top, left + side, top + side);
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);

		long now = System.currentTimeMillis();
		if (mLastFrame != 0) {
			// The step depends on elapsed time, so the speed holds at any frame rate: 16 ms adds
			// 4.32 degrees.
			mAngle = (mAngle + SPEED * (now - mLastFrame) / 1000f) % 360;
		}
		mLastFrame = now;
		// The -90 offset makes an angle of 0 start the arc at the top.
		canvas.drawArc(mBounds, mAngle - 90, 90, false, mBarPaint);
		if (isShown()) {
			postInvalidateOnAnimation();
		} else {
			mLastFrame = 0;
		}
	}
}
