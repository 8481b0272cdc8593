/*
 * Static fields shared between screens; they stay 0 until some screen assigns them.
 */
package com.cyrinix.photocrackerpro.filtercamera.utils;

/** Sizes the camera screens measure and keep for later. */
public class GlobalConst {

	/** heights of the camera screen's top and bottom bars, in pixels */
	public static int TOP_HIEHGT;
	public static int BOTTOM_HIEHGT;
}
