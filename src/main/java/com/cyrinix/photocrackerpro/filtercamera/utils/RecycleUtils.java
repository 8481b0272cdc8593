/*
 * Walks the view tree depth first from the given root, clearing each view's background first, then
 * its children, then its image.
 */
package com.cyrinix.photocrackerpro.filtercamera.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of a closing screen's views: every drawable and background is taken off its view and
 * unhooked, and the view groups are emptied, so the pictures can be collected. The bitmaps are not
 * recycled here, since a drawable of the app's resources shares its bitmap with later screens.
 */
public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		// Clearing the callback stops the drawable from invalidating a view it no longer belongs
		// to.
		if (root.getBackground() != null) {
			root.getBackground().setCallback(null);
			root.setBackground(null);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children are visited before removeAllViews because the loop needs them still
				// attached; a null child simply ends that branch.
				recursiveRecycle(group.getChildAt(i));
			}
			// an adapter view's children belong to its adapter, which refuses removeAllViews
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
		if (root instanceof ImageView) {
			ImageView image = (ImageView) root;
			if (image.getDrawable() != null) {
				image.getDrawable().setCallback(null);
			}
			image.setImageDrawable(null);
		}
	}
}
