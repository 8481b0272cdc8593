/*
 * Stand-in for GPUImage's GPUImageVignetteFilter (an OpenGL renderer, not run here): it keeps its
 * centre, colour, start and end, and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * Setters only store values, where GPUImage's also set shader uniforms; GPUImage's
 * setVignetteCenter and setVignetteColor are absent.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
	private final PointF mVignetteCenter;
	private final float[] mVignetteColor;
	private float mVignetteStart;
	private float mVignetteEnd;

	/** A black vignette centred on the image, from 0.3 to 0.75 of the distance to the corners. */
	public GPUImageVignetteFilter() {
		this(new PointF(0.5f, 0.5f), new float[] { 0.0f, 0.0f, 0.0f }, 0.3f, 0.75f);
	}

	public GPUImageVignetteFilter(final PointF vignetteCenter, final float[] vignetteColor,
			final float vignetteStart, final float vignetteEnd) {
		mVignetteCenter = vignetteCenter;
		mVignetteColor = vignetteColor;
		mVignetteStart = vignetteStart;
		mVignetteEnd = vignetteEnd;
	}

	/** Start and end are set by the vignette bar's adjuster. */
	public void setVignetteStart(final float vignetteStart) {
		mVignetteStart = vignetteStart;
	}

	public void setVignetteEnd(final float vignetteEnd) {
		mVignetteEnd = vignetteEnd;
	}
}
