/*
 * Draws every entity of the parent GridImagesViewRandom onto one canvas, in list order, so the
 * list order is also the stacking order.
 */
package com.cyrinix.photocrackerpro.collage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.cyrinix.photocrackerpro.collage.utils.GridImagesViewRandom;

/**
 * Paints the photos of a free-style collage: the parent's entities in their order, so the last
 * one (the one touched last) lies on top.
 */
public class RandomGroupView extends View {
	private GridImagesViewRandom mParentView = null;

	public RandomGroupView(Context context) {
		super(context);
	}

	public void setParentView(GridImagesViewRandom parentView) {
		mParentView = parentView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws nothing until setParentView is called.
		if (mParentView == null) return;
		// Later entries paint over earlier ones.
		for (MultiTouchEntity entity : mParentView.m_vtImageEntities) {
			entity.draw(canvas);
		}
	}
}
