package com.cyrinix.photocrackerpro.portfolio.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PortfolioImageCardTest {

	/** A 400x300 photo in a 300x200 hole. */
	private PortfolioImageCard card() {
		PortfolioImageCard card = new PortfolioImageCard(RuntimeEnvironment.getApplication());
		card.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		card.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		card.layout(0, 0, 300, 200);
		return card;
	}

	private static float[] values(PortfolioImageCard card) {
		float[] v = new float[9];
		card.getImageMatrix().getValues(v);
		return v;
	}

	private static void touch(PortfolioImageCard card, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		card.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void photoCoversTheHoleCentred() {
		float[] v = values(card());
		// 300/400 covers the width; 300x225 overflows the height by 25, split above and below
		assertEquals(0.75f, v[Matrix.MSCALE_X], 0.001f);
		assertEquals(0f, v[Matrix.MTRANS_X], 0.001f);
		assertEquals(-12.5f, v[Matrix.MTRANS_Y], 0.001f);
	}

	@Test
	public void dragStopsAtThePhotosEdges() {
		PortfolioImageCard card = card();
		touch(card, MotionEvent.ACTION_DOWN, 150, 100);
		touch(card, MotionEvent.ACTION_MOVE, 100, 300);
		float[] v = values(card);
		// no room sideways; downwards only until the photo's top edge meets the hole's
		assertEquals(0f, v[Matrix.MTRANS_X], 0.001f);
		assertEquals(0f, v[Matrix.MTRANS_Y], 0.001f);

		touch(card, MotionEvent.ACTION_MOVE, 150, -300);
		assertEquals(-25f, values(card)[Matrix.MTRANS_Y], 0.001f);
	}
}
