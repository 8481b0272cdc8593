/*
 * Splits its own bounds into tiles according to the list size, then draws each of the first
 * MAX_TILES drawables into its tile on a clipped, scaled canvas. Alpha and colour filter go to
 * every drawable in the list, whether shown or not. The list belongs to the caller and is read on
 * each draw.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Tiles up to four drawables inside its bounds, as the picture of a map cluster: one fills them, two
 * take the left and right halves, three or four take the quarters (left to right, then top to
 * bottom). Each drawable is scaled to cover its tile, centred, and cut to it.
 */
public class MultiDrawable extends Drawable {
	private static final int MAX_TILES = 4;

	private final List<Drawable> mDrawables;

	public MultiDrawable(List<Drawable> drawables) {
		mDrawables = drawables;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// An empty list draws nothing; items past the fourth are never drawn.
		int count = Math.min(MAX_TILES, mDrawables.size());
		for (int i = 0; i < count; i++) {
			Rect tile = new Rect(bounds);
			if (count == 2) {
				// halves side by side
				if (i == 0)
					tile.right = bounds.centerX();
				else
					tile.left = bounds.centerX();
			} else if (count > 2) {
				// quarters: index 0 top left, 1 top right, 2 bottom left, 3 bottom right
				if (i % 2 == 0)
					tile.right = bounds.centerX();
				else
					tile.left = bounds.centerX();
				// With three drawables the loop stops at index 2, which leaves the bottom-right
				// quarter empty.
				if (i < 2)
					tile.bottom = bounds.centerY();
				else
					tile.top = bounds.centerY();
			}
			drawInTile(canvas, mDrawables.get(i), tile);
		}
	}

	/**
	 * The drawable keeps its own bounds (the callers give each one 0,0,dim,dim); the canvas is scaled
	 * so that those bounds cover the tile, centred on it.
	 */
	private void drawInTile(Canvas canvas, Drawable drawable, Rect tile) {
		if (tile.isEmpty())
			return;
		Rect own = drawable.getBounds();
		// A drawable without bounds is given the tile's size, and it keeps those bounds for later
		// draws too.
		if (own.isEmpty()) {
			drawable.setBounds(0, 0, tile.width(), tile.height());
			own = drawable.getBounds();
		}
		// Example: bounds of 0,0,200,100 in a 50 x 50 tile give a scale of max(0.25, 0.5) = 0.5,
		// so the drawable is drawn 100 x 50, centred, and the parts beyond the tile are clipped.
		float scale = Math.max((float) tile.width() / own.width(), (float) tile.height() / own.height());
		canvas.save();
		canvas.clipRect(tile);
		canvas.translate(tile.exactCenterX() - own.width() * scale / 2, tile.exactCenterY() - own.height() * scale / 2);
		canvas.scale(scale, scale);
		// Moves the bounds' corner to the origin, so a non-zero left or top does not push the
		// picture off centre.
		canvas.translate(-own.left, -own.top);
		drawable.draw(canvas);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		for (Drawable drawable : mDrawables)
			drawable.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		for (Drawable drawable : mDrawables)
			drawable.setColorFilter(colorFilter);
		invalidateSelf();
	}

	/** Three tiles leave a quarter empty, and the thumbnails may have transparent parts. */
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
