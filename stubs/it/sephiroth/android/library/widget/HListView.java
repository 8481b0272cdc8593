/*
 * Stand-in for Sephiroth's HListView (not served here): the horizontal list of AbsHListView with a
 * settable gap between its items.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HListView extends AbsHListView {
	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Gap between items, in pixels. */
	public void setDividerWidth(int width) {
		mDividerWidth = width;
		mDataChanged = true;
		requestLayout();
	}
}
