/*
 * Shows a focus indicator bitmap at a point on the preview, chosen by focus state: 300 means idle
 * and draws nothing, 301, 302 and 303 each load their own drawable. Each setFocusState overload
 * stores the state, swaps the bitmap through decodeBit and invalidates. When a 302 or 303 bitmap
 * is drawn, a delayed handler message returns the view to 300 after 500 ms and redraws it, so
 * those two indicators clear on their own.
 */
package com.cyrinix.photocrackerpro.filtercamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.cyrinix.photocrackerpro.R;

public class FocusRectangle extends View {

	private static final String TAG = "FocusRectangle";

	Rect rect;
	Paint drawingPaint;
	int x, y;
	Rect touchArea;

	/**
	 * 300 is idle; 301, 302 and 303 select the in-progress, failed and succeeded drawables in
	 * decodeBit.
	 */
	private int FOCUS_STATE;

	private Bitmap focusBitmap;

	private Context context;

	/**
	 * Built with the no-argument Handler constructor, so messages run on the thread that created
	 * the view.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 300:

				FOCUS_STATE = 300;
				invalidate();
				break;
			}
		};
	};

	public FocusRectangle(Context context, AttributeSet attributeSet) {

		super(context, attributeSet);
		this.context = context;

		drawingPaint = new Paint();
		drawingPaint.setColor(Color.WHITE);
		drawingPaint.setStyle(Paint.Style.STROKE);
		drawingPaint.setStrokeWidth(2);

		FOCUS_STATE = 300;

		focusBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.focus_focusing);
	}

	/**
	 * Recycles the current bitmap before loading the next one, so only one indicator bitmap is
	 * held at a time. Any state other than 301 to 303 leaves focusBitmap null.
	 */
	public void decodeBit() {

		if (focusBitmap != null) {
			focusBitmap.recycle();
			focusBitmap = null;
		}

		switch (FOCUS_STATE) {

		case 301:
			focusBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.preview_rect_focus_ing);
			break;

		case 302:
			focusBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.preview_rect_focus_failed);

			break;

		case 303:
			focusBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.preview_rect_focus_successed);
			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (FOCUS_STATE != 300) {

			canvas.drawBitmap(focusBitmap, x, y, drawingPaint);

			// Failed or succeeded focus indicators disappear after a short delay
			if (FOCUS_STATE == 302
					|| FOCUS_STATE == 303) {
				// Drops any pending reset so every redraw restarts the full 500 ms delay instead
				// of stacking resets.
				if (mHandler.hasMessages(300)) {
					mHandler.removeMessages(300);
				}
				mHandler.sendEmptyMessageDelayed(300,
						500);
			}

		}

	}

	public void setFocusState(int state, Rect r) {
		FOCUS_STATE = state;
		decodeBit();
		rect = r;
		invalidate();
	}

	/**
	 * Centres the bitmap on the touch point. For example, a 120×120 bitmap at touch (400,300) is
	 * drawn at (340,240).
	 */
	public void setFocusState(int state, int x1, int y1) {
		FOCUS_STATE = state;
		decodeBit();

		// 给出对象的左上角
		x = x1 - focusBitmap.getWidth() / 2;
		y = y1 - focusBitmap.getHeight() / 2;

		invalidate();
	}

	public void setFocusState(int state) {

		FOCUS_STATE = state;
		decodeBit();
		invalidate();
	}
}
