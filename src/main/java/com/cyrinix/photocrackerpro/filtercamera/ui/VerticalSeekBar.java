/*
 * Runs the stock horizontal SeekBar on a canvas turned a quarter turn. Measuring and sizing are
 * passed on with width and height swapped, drawing is rotated, and touches are turned into a
 * progress here. The caller's listener is kept apart from the one installed on the superclass,
 * which forwards changes and marks those made during a touch as the user's.
 */
package com.cyrinix.photocrackerpro.filtercamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is 0 and the top the maximum. A drag reports fromUser
 * true to the listener; setProgressAndThumb reports every call, changed or not.
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * Receives the forwarded changes and the start and end of each touch; null means nothing is
	 * told.
	 */
	private OnSeekBarChangeListener mListener;
	/**
	 * True only while trackTouch is calling setProgress.
	 */
	private boolean mTouching = false;

	public VerticalSeekBar(Context context) {
		super(context);
		init();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// the bar's own changes come through here, so a drag can be told as the user's
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mListener != null) {
					mListener.onProgressChanged(VerticalSeekBar.this, progress, fromUser || mTouching);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
	}

	/** sets the progress, moves the drawn thumb there and tells the listener */
	public synchronized void setProgressAndThumb(int progress) {
		int before = getProgress();
		setProgress(progress);
		// A changed progress has already gone out through the forwarding listener; only the
		// unchanged case is reported here.
		if (getProgress() == before && mListener != null) {
			mListener.onProgressChanged(this, getProgress(), false);
		}
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// the bar is laid out as a horizontal one as long as this view is high
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The superclass measured itself lying down; swapping its result stands it up.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// After the turn and this shift, bar position x is drawn at height h - x, so the start of
		// the bar sits at the bottom.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			// falls through
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		// Every touch is consumed, so the superclass's own horizontal tracking never runs.
		return true;
	}

	private void trackTouch(MotionEvent event) {
		// along the bar, from the bottom, inside the paddings the horizontal bar has at its ends
		int length = getHeight() - getPaddingLeft() - getPaddingRight();
		// Example: a height of 300 with end paddings of 20 gives a length of 260; a touch at y 150
		// is 130 along, a fraction of 0.5 and a progress of 50 out of 100. Touches past either end
		// clamp to 0 or the maximum.
		float along = getHeight() - event.getY() - getPaddingLeft();
		float fraction = length > 0 ? Math.max(0f, Math.min(1f, along / length)) : 0f;
		mTouching = true;
		setProgress(Math.round(fraction * getMax()));
		mTouching = false;
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
