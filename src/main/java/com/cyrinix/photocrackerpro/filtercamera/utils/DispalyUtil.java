/*
 * Converts dp to pixels by the display density, rounding to the nearest pixel.
 */
package com.cyrinix.photocrackerpro.filtercamera.utils;

import android.content.Context;

/** Display unit conversion. */
public class DispalyUtil {

	/** the pixels that dp density-independent pixels take on this display */
	public static int DPFromPixel(Context context, int dp) {
		// For example, 3 dp at density 1.5 is 4.5, which rounds to 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
