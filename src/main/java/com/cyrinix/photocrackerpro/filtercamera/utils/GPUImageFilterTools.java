/*
 * Maps one integer slider position onto the parameter of the GPUImage filter an adjuster was built
 * for, picking the filter kind by instanceof on each call.
 */
package com.cyrinix.photocrackerpro.filtercamera.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/** Tools for the app's adjustable filters. */
public class GPUImageFilterTools {

	/**
	 * Drives one filter from a seek bar of 0..20. For brightness, contrast, saturation, sharpness
	 * and exposure 10 is neutral (the filter's own default); for the vignette 0 is off and 20 the
	 * strongest. Other filters are left as they are.
	 */
	public static class FilterAdjuster {

		/**
		 * Held as passed, so adjust changes the very filter the caller gave.
		 */
		private final GPUImageFilter mFilter;

		public FilterAdjuster(GPUImageFilter filter) {
			mFilter = filter;
		}

		/**
		 * Each call sets the parameter from progress alone, never from the filter's current value,
		 * so calls can repeat in any order. Progress outside 0..20 is passed on unchanged, except
		 * that the vignette start stops at 0. Vignette example: progress 10 gives a start of 0.375
		 * and an end of 0.825; progress 20 gives 0 and 0.45.
		 */
		public void adjust(int progress) {
			if (mFilter instanceof GPUImageBrightnessFilter) {
				// -1 .. 1
				((GPUImageBrightnessFilter) mFilter).setBrightness((progress - 10) / 10f);
			} else if (mFilter instanceof GPUImageContrastFilter) {
				// 0 .. 2
				((GPUImageContrastFilter) mFilter).setContrast(progress / 10f);
			} else if (mFilter instanceof GPUImageSaturationFilter) {
				// 0 (grey) .. 2
				((GPUImageSaturationFilter) mFilter).setSaturation(progress / 10f);
			} else if (mFilter instanceof GPUImageSharpenFilter) {
				// -4 (soft) .. 4
				((GPUImageSharpenFilter) mFilter).setSharpness((progress - 10) * 0.4f);
			} else if (mFilter instanceof GPUImageExposureFilter) {
				// -1 .. 1, as the editor's exposure bar and the camera's hand-over read it
				((GPUImageExposureFilter) mFilter).setExposure((progress - 10) / 10f);
			} else if (mFilter instanceof GPUImageVignetteFilter) {
				// The darkening starts at this distance from the centre; at 0.75 and beyond it
				// lies past the corners (0.71), so nothing is darkened.
				float start = Math.max(0f, 0.75f - progress * 0.0375f);
				((GPUImageVignetteFilter) mFilter).setVignetteStart(start);
				((GPUImageVignetteFilter) mFilter).setVignetteEnd(start + 0.45f);
			}
		}
	}
}
