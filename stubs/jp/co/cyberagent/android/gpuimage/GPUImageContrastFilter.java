/*
 * Stand-in for GPUImage's GPUImageContrastFilter (an OpenGL renderer, not run here): it keeps its
 * contrast and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
	private float mContrast;

	public GPUImageContrastFilter(final float contrast) {
		mContrast = contrast;
	}

	/** Set by the contrast bar's adjuster. */
	public void setContrast(final float contrast) {
		// Only stored; GPUImage also sets the shader uniform.
		mContrast = contrast;
	}
}
