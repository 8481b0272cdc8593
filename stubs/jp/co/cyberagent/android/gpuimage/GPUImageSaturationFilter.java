/*
 * Stand-in for GPUImage's GPUImageSaturationFilter (an OpenGL renderer, not run here): it keeps
 * its saturation and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
	private float mSaturation;

	public GPUImageSaturationFilter(final float saturation) {
		mSaturation = saturation;
	}

	/** Set by the saturation bar's adjuster. */
	public void setSaturation(final float saturation) {
		// Only stored; GPUImage also sets the shader uniform.
		mSaturation = saturation;
	}
}
