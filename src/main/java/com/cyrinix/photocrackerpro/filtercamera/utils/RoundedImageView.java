/*
 * Draws the image clipped to a rounded rectangle, then strokes a rounded border on top;
 * setBorderColor only swaps the border paint's colour and asks for a redraw.
 */
package com.cyrinix.photocrackerpro.filtercamera.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A thumbnail with rounded corners and a border whose colour tells whether it is chosen. */
public class RoundedImageView extends ImageView {

	private final Path mClip = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private float mBorderWidth;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2 the corners have a 12 px radius and the border is 4 px wide.
		mRadius = 6 * density;
		mBorderWidth = 2 * density;
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mBorderPaint.setColor(Color.WHITE);
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on mRect; insetting by half its width keeps the whole stroke
		// inside the view.
		float inset = mBorderWidth / 2;
		mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		mClip.reset();
		mClip.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		// Restoring the canvas before drawing the border keeps the border out of the clip, so its
		// outer half is not cut off.
		canvas.restoreToCount(save);
		canvas.drawRoundRect(mRect, mRadius, mRadius, mBorderPaint);
	}
}
