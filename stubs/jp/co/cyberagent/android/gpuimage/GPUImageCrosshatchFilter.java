/*
 * Stand-in for GPUImage's GPUImageCrosshatchFilter (an OpenGL renderer, not run here): it keeps
 * its line spacing and width and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageCrosshatchFilter extends GPUImageFilter {
	private final float mCrossHatchSpacing;
	private final float mLineWidth;

	/** Lines 0.03 of the image width apart and 0.003 wide. */
	public GPUImageCrosshatchFilter() {
		this(0.03f, 0.003f);
	}

	public GPUImageCrosshatchFilter(final float crossHatchSpacing, final float lineWidth) {
		// Only stored; GPUImage passes both to its shader once initialised.
		mCrossHatchSpacing = crossHatchSpacing;
		mLineWidth = lineWidth;
	}
}
