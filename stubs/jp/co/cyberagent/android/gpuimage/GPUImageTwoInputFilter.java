/*
 * Stand-in for GPUImage's GPUImageTwoInputFilter (an OpenGL renderer, not run here): a filter that
 * takes a second image; it keeps that bitmap and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {
	private Bitmap mBitmap;

	public void setBitmap(final Bitmap bitmap) {
		// Only kept; GPUImage uploads it as a texture.
		mBitmap = bitmap;
	}
}
