package com.cyrinix.photocrackerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityOutfocusTest {

	/** a 200 x 100 checkerboard of 2-pixel black and white squares, which a blur turns grey */
	private static Bitmap checkerboard() {
		int[] pixels = new int[200 * 100];
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 200; x++) {
				pixels[y * 200 + x] = ((x / 2 + y / 2) % 2 == 0) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		return Bitmap.createBitmap(pixels, 200, 100, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
	}

	private static Activity start() {
		Intent intent = new Intent().putExtra("path", "/photo.jpg").putExtra("layoutWidth", 200)
				.putExtra("layoutHeight", 100);
		Activity activity = Robolectric.buildActivity(ActivityOutfocus.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static boolean isGrey(int pixel) {
		int red = (pixel >> 16) & 0xff;
		return red > 64 && red < 192;
	}

	@Test
	public void tappedSpotStaysSharpTheRestIsBlurredAndOkHandsTheResultBack() {
		Bitmap source = checkerboard();
		CommonUtils.imgBitmap = source;
		Activity activity = start();

		// the sharp spot moves to the tapped corner
		View image = activity.findViewById(R.id.imgView);
		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		activity.findViewById(R.id.imgOk).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("/photo.jpg", shadowOf(activity).getResultIntent().getStringExtra("path"));
		Bitmap result = CommonUtils.imgBitmap;
		assertEquals(200, result.getWidth());
		assertEquals(100, result.getHeight());
		assertEquals(0xFF000000, result.getPixel(0, 0));
		assertEquals(0xFFFFFFFF, result.getPixel(3, 1));
		assertTrue(isGrey(result.getPixel(100, 50)));
		assertTrue(isGrey(result.getPixel(199, 99)));
	}

	@Test
	public void cancelLeavesTheHandedPhotoAlone() {
		Bitmap source = checkerboard();
		CommonUtils.imgBitmap = source;
		Activity activity = start();

		activity.findViewById(R.id.imgCancel).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertSame(source, CommonUtils.imgBitmap);
		assertFalse(source.isRecycled());
		assertEquals(0xFFFFFFFF, source.getPixel(100, 50));
	}
}
