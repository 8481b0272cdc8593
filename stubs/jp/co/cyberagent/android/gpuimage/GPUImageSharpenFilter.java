/*
 * Stand-in for GPUImage's GPUImageSharpenFilter (an OpenGL renderer, not run here): it keeps its
 * sharpness (0, none, at first) and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {
	private float mSharpness = 0.0f;

	/** Set by the sharpness bar's adjuster. */
	public void setSharpness(final float sharpness) {
		// Only stored; no shader uniform is set.
		mSharpness = sharpness;
	}
}
