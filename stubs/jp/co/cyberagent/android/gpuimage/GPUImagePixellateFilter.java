/*
 * Stand-in for GPUImage's GPUImagePixellateFilter (OpenGL renderer, not run here): it keeps its
 * shader, fractional width and aspect ratio, and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePixellateFilter extends GPUImageFilter {
	private final float mFractionalWidth;
	private final float mAspectRatio;

	public GPUImagePixellateFilter(final String fragmentShader, final float fractionalWidth,
			final float aspectRatio) {
		super(NO_FILTER_VERTEX_SHADER, fragmentShader);
		mFractionalWidth = fractionalWidth;
		mAspectRatio = aspectRatio;
	}
}
