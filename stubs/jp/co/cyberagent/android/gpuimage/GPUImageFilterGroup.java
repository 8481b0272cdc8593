/*
 * Stand-in for GPUImage's GPUImageFilterGroup (an OpenGL renderer, not run here): it keeps the
 * filters added to it, in order; nothing is drawn.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
	private final List<GPUImageFilter> mFilters = new ArrayList<GPUImageFilter>();

	public void addFilter(GPUImageFilter aFilter) {
		// A null filter is added here, whereas GPUImage skips it.
		mFilters.add(aFilter);
	}

	/** The group's own list: removing from it takes the filter out of the group. */
	public List<GPUImageFilter> getFilters() {
		return mFilters;
	}
}
