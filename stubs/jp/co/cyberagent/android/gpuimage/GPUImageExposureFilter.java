/*
 * Stand-in for GPUImage's GPUImageExposureFilter (an OpenGL renderer, not run here): it keeps its
 * exposure, which can be read back, and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {
	private float mExposure;

	public GPUImageExposureFilter(final float exposure) {
		mExposure = exposure;
	}

	public void setExposure(final float exposure) {
		// Only stored; GPUImage also sets the shader uniform.
		mExposure = exposure;
	}

	public float getmExposure() {
		return mExposure;
	}
}
