package com.cyrinix.photocrackerpro;

import android.graphics.Rect;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test helper: the soft keyboard, which Robolectric never shows. While {@link #height} is above 0
 * a layout's window's visible frame ends that far above the display's bottom, as it does over a keyboard.
 */
@Implements(ViewGroup.class)
public class SoftKeyboard extends ShadowViewGroup {

	public static int height;

	@Implementation
	protected void getWindowVisibleDisplayFrame(Rect outRect) {
		super.getWindowVisibleDisplayFrame(outRect);
		outRect.bottom -= height;
	}
}
