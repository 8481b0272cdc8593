/*
 * Stand-in for GPUImage's GPUImageGaussianBlurFilter (an OpenGL renderer, not run here): it keeps
 * its blur size and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {
	private final float mBlurSize;

	public GPUImageGaussianBlurFilter(final float blurSize) {
		// Only stored; no blur pass is built.
		mBlurSize = blurSize;
	}
}
