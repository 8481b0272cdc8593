/*
 * An ImageView that tints its drawable while pressed and fires a click only if the touch never
 * left the view's bounds before lifting.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ClickEffectImageView extends ImageView {
	private Rect rect;
	/**
	 * Set once a move leaves the bounds, so that the following UP skips performClick.
	 */
	boolean m_bOutOf;

	public ClickEffectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_bOutOf = false;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a drawable no events are consumed.
		if (getDrawable() == null)
			return false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getDrawable().setColorFilter(0x30000000, PorterDuff.Mode.SRC_ATOP);
			invalidate();

			// The bounds are in parent coordinates.
			rect = new Rect(getLeft(), getTop(), getRight(), getBottom());

			m_bOutOf = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			getDrawable().clearColorFilter();
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (m_bOutOf)
				break;

			// getX and getY are relative to the view, so getLeft and getTop are added to compare
			// against the parent-coordinate rect.
			if (!rect.contains(getLeft() + (int) ev.getX(), getTop()
					+ (int) ev.getY())) {
				getDrawable().clearColorFilter();
				invalidate();
				m_bOutOf = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			getDrawable().clearColorFilter();
			invalidate();
			if (!m_bOutOf)
				performClick();
			return true;
		}
		return false;
	}

}
