/*
 * Stand-in for GPUImage's GPUImageColorMatrixFilter (an OpenGL renderer, not run here): it keeps
 * its intensity and 4x4 colour matrix and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorMatrixFilter extends GPUImageFilter {
	private final float mIntensity;
	private final float[] mColorMatrix;

	public GPUImageColorMatrixFilter(final float intensity, final float[] colorMatrix) {
		// Only stored; GPUImage uploads both once initialised.
		mIntensity = intensity;
		mColorMatrix = colorMatrix;
	}
}
