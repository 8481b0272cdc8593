/*
 * Stand-in for android-maps-utils' IconGenerator (the served library is built against the real GoogleMap
 * and needs its own resources): draws its content view into a bitmap for a marker picture, with an
 * optional label written across the middle.
 */
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

public class IconGenerator {
	/** Size of the label text, in dp. */
	private static final int LABEL_DP = 16;

	private final float mDensity;
	private View mContentView;

	public IconGenerator(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public void setContentView(View contentView) {
		mContentView = contentView;
	}

	/** The content view measured at its layout size (or its own size where it has none) and drawn. */
	public Bitmap makeIcon() {
		if (mContentView == null) {
			// A blank 1×1 bitmap, where the real generator would still draw its default bubble.
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		ViewGroup.LayoutParams params = mContentView.getLayoutParams();
		mContentView.measure(measureSpec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width),
				measureSpec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height));
		int width = Math.max(1, mContentView.getMeasuredWidth());
		int height = Math.max(1, mContentView.getMeasuredHeight());
		mContentView.layout(0, 0, width, height);
		Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mContentView.draw(new Canvas(icon));
		return icon;
	}

	/** The content view's picture with the text written in white across its centre. */
	public Bitmap makeIcon(CharSequence text) {
		Bitmap icon = makeIcon();
		if (text == null || text.length() == 0) {
			return icon;
		}
		// Painted straight onto the bitmap; the real generator sets the text into a text view
		// inside its content and draws a bubble background, which this stub never does.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(LABEL_DP * mDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setShadowLayer(2 * mDensity, 0, 0, Color.BLACK);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float baseline = icon.getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
		new Canvas(icon).drawText(text, 0, text.length(), icon.getWidth() / 2f, baseline, paint);
		return icon;
	}

	private static int measureSpec(int size) {
		return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}
}
