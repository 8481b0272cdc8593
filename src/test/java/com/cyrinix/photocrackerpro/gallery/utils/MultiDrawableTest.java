package com.cyrinix.photocrackerpro.gallery.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiDrawableTest {
	private static final int SIZE = 40;

	/** Thumbnails of the given colours, each with bounds 0,0,dim,dim as the map renderer sets them. */
	private static Bitmap draw(int... colors) {
		List<Drawable> drawables = new ArrayList<Drawable>();
		for (int color : colors) {
			Bitmap thumb = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
			thumb.eraseColor(color);
			Drawable drawable = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), thumb);
			drawable.setBounds(0, 0, SIZE, SIZE);
			drawables.add(drawable);
		}
		MultiDrawable multi = new MultiDrawable(drawables);
		multi.setBounds(0, 0, SIZE, SIZE);
		Bitmap out = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		multi.draw(new Canvas(out));
		return out;
	}

	@Test
	public void oneFillsTwoSplitInHalvesThreeTakeQuarters() {
		Bitmap one = draw(Color.RED);
		assertEquals(Color.RED, one.getPixel(2, 2));
		assertEquals(Color.RED, one.getPixel(37, 37));

		Bitmap two = draw(Color.RED, Color.GREEN);
		assertEquals(Color.RED, two.getPixel(10, 2));
		assertEquals(Color.RED, two.getPixel(10, 37));
		assertEquals(Color.GREEN, two.getPixel(30, 2));
		assertEquals(Color.GREEN, two.getPixel(30, 37));

		Bitmap three = draw(Color.RED, Color.GREEN, Color.BLUE);
		assertEquals(Color.RED, three.getPixel(10, 10));
		assertEquals(Color.GREEN, three.getPixel(30, 10));
		assertEquals(Color.BLUE, three.getPixel(10, 30));
		assertEquals(Color.TRANSPARENT, three.getPixel(30, 30));
	}
}
