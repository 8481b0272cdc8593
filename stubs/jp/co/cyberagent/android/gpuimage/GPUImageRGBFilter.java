/*
 * Stand-in for GPUImage's GPUImageRGBFilter (an OpenGL renderer, not run here): it keeps its red,
 * green and blue factors and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageRGBFilter extends GPUImageFilter {
	private final float mRed;
	private final float mGreen;
	private final float mBlue;

	public GPUImageRGBFilter(final float red, final float green, final float blue) {
		// Only stored; GPUImage uploads them once initialised.
		mRed = red;
		mGreen = green;
		mBlue = blue;
	}
}
