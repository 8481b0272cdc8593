/*
 * Stand-in for GPUImage's GPUImageBrightnessFilter (an OpenGL renderer, not run here): it keeps
 * its brightness and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
	private float mBrightness;

	public GPUImageBrightnessFilter(final float brightness) {
		mBrightness = brightness;
	}

	/** Set by the brightness bar's adjuster. */
	public void setBrightness(final float brightness) {
		// Only stored; GPUImage also sets the shader uniform.
		mBrightness = brightness;
	}
}
