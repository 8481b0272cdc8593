/*
 * Draws rule-of-thirds guide lines over its area while the guideline setting is 1, and nothing
 * while it is 0. With isRect set, the lines span only a centred square as tall as the view is
 * wide, matching a square capture area inside a taller view. Both setters invalidate, so changes
 * show at once.
 */
package com.cyrinix.photocrackerpro.filtercamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.edmodo.cropper.util.PaintUtil;

public class GuideOverlayView extends View {

	private static final int GUIDELINES_OFF = 0;
	private static final int GUIDELINES_ON = 1;

	private Paint mGuidelinePaint;
	private int mGuidelines = GUIDELINES_OFF;
	private boolean isRect = false;

	public GuideOverlayView(Context context) {
		super(context);
		init(context);
	}

	public GuideOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void drawRuleOfThirdsGuidelines(Canvas canvas) {

		// Draw vertical guidelines.
		float width = getWidth();
		float height = getHeight();

		float top = 0;
		float bottom = height;

		// Height minus width is halved in integer arithmetic before the float conversion. For
		// 480×800: top 160, bottom 640, vertical lines at x 160 and 320, horizontal lines at y 320
		// and 480.
		if (isRect) {
			top = (getHeight() - getWidth()) / 2;
			bottom = top + width;
		}

		float oneThirdCropWidth = width / 3.0f;

		float x1 = oneThirdCropWidth;
		canvas.drawLine(x1, top, x1, bottom, mGuidelinePaint);
		float x2 = width - oneThirdCropWidth;
		canvas.drawLine(x2, top, x2, bottom, mGuidelinePaint);

		float oneThirdCropHeight = (bottom - top) / 3.0f;

		float y1 = top + oneThirdCropHeight;
		canvas.drawLine(0, y1, width, y1, mGuidelinePaint);
		float y2 = bottom - oneThirdCropHeight;
		canvas.drawLine(0, y2, width, y2, mGuidelinePaint);
	}

	// Private Methods

	private void init(Context context) {
		mGuidelinePaint = PaintUtil.newGuidelinePaint();

		mGuidelinePaint = new Paint();
		mGuidelinePaint.setColor(Color.parseColor("#AAf8f8f8"));
		mGuidelinePaint.setStrokeWidth(1);
		mGuidelines = GUIDELINES_OFF;
	}

	public boolean isRect() {
		return isRect;
	}

	// View Methods

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mGuidelines == GUIDELINES_ON) {
			drawRuleOfThirdsGuidelines(canvas);
		}
	}

	/**
	 * Accepts only 0 or 1; anything else throws IllegalArgumentException and leaves the current
	 * setting unchanged.
	 */
	public void setGuidelines(int guidelines) {
		if (guidelines < 0 || guidelines > 1) {
			throw new IllegalArgumentException(
					"Guideline value must be set between 0 and 2. See documentation.");
		}

		mGuidelines = guidelines;
		invalidate();
	}

	public void setRect(boolean isRect) {
		this.isRect = isRect;
		invalidate();
	}

}
