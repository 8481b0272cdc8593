/*
 * Stand-in for GPUImage's GPUImageTwoPassTextureSamplingFilter in the form this project calls (a
 * first-pass filter whose output the second shader samples): it keeps both, and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Renders nothing; GPUImage's version takes four shader strings and draws two passes.
 */
public class GPUImageTwoPassTextureSamplingFilter extends GPUImageFilter {
	private final GPUImageFilter mFirstPass;

	public GPUImageTwoPassTextureSamplingFilter(final GPUImageFilter firstPass,
			final String vertexShader, final String fragmentShader) {
		super(vertexShader, fragmentShader);
		mFirstPass = firstPass;
	}

	/** Where a GL renderer looks up the sampling offsets; nothing to look up here. */
	protected void initTexelOffsets() {
	}
}
