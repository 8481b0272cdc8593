package com.cyrinix.photocrackerpro.filtercamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The seek bars' 0..20 scale: 10 leaves a tone filter as it is, 0 leaves the vignette off. */
@RunWith(RobolectricTestRunner.class)
public class FilterAdjusterTest {

	private float seen;

	@Test
	public void tenIsNeutralForEveryToneFilterAndTheEndsReachTheirRange() {
		GPUImageFilterTools.FilterAdjuster brightness = new GPUImageFilterTools.FilterAdjuster(
				new GPUImageBrightnessFilter(0f) {
					@Override
					public void setBrightness(float b) {
						FilterAdjusterTest.this.seen = b;
					}
				});
		brightness.adjust(10);
		assertEquals(0f, seen, 1e-6);
		brightness.adjust(20);
		assertEquals(1f, seen, 1e-6);
		brightness.adjust(0);
		assertEquals(-1f, seen, 1e-6);

		new GPUImageFilterTools.FilterAdjuster(new GPUImageContrastFilter(1f) {
			@Override
			public void setContrast(float c) {
				FilterAdjusterTest.this.seen = c;
			}
		}).adjust(10);
		assertEquals(1f, seen, 1e-6);

		new GPUImageFilterTools.FilterAdjuster(new GPUImageSaturationFilter(1f) {
			@Override
			public void setSaturation(float s) {
				FilterAdjusterTest.this.seen = s;
			}
		}).adjust(10);
		assertEquals(1f, seen, 1e-6);

		new GPUImageFilterTools.FilterAdjuster(new GPUImageSharpenFilter() {
			@Override
			public void setSharpness(float s) {
				FilterAdjusterTest.this.seen = s;
			}
		}).adjust(10);
		assertEquals(0f, seen, 1e-6);
	}

	@Test
	public void vignetteIsOffAtZeroAndGrowsWithTheBar() {
		GPUImageFilterTools.FilterAdjuster vignette = new GPUImageFilterTools.FilterAdjuster(
				new GPUImageVignetteFilter() {
					@Override
					public void setVignetteStart(float s) {
						FilterAdjusterTest.this.seen = s;
					}
				});
		vignette.adjust(0);
		// the corners lie 0.71 from the centre: a start past them darkens nothing
		assertTrue(seen >= 0.71f);
		vignette.adjust(10);
		float half = seen;
		vignette.adjust(20);
		assertTrue(half < 0.71f && seen < half);
	}
}
