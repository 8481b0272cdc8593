/*
 * Fills thumbnail rows from the caller's BackgroundInfo list, which is read on every getCount and
 * getView call, so a refill followed by notifyDataSetChanged is all an update needs. Each row is
 * reused from convertView when one is passed, then either starts an asynchronous file load through
 * the shared ImageLoader or sets a drawable resource straight away.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrinix.photocrackerpro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Thumbnails of a background or frame list, in the list's order (the callers put their download
 * entry first): built-in entries show their thumbResId drawable, downloaded ones (isUpdate) the
 * thumbnail file at thumbUrl, a local path. The list is the caller's own; it refills it and calls
 * notifyDataSetChanged. Serves the collage's backgrounds and the editor's frames.
 */
public class CollageFrameAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<BackgroundInfo> mList;
	/**
	 * One options object serves every row, so decoded thumbnails stay in memory and rows scrolled
	 * back into view do not reread their files.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.build();

	public CollageFrameAdapter(Context context, List<BackgroundInfo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = View.inflate(mContext, R.layout.line_collage_frame, null);
		}
		ImageView thumb = (ImageView) row.findViewById(R.id.imgCollageFrameThumb);
		BackgroundInfo info = mList.get(position);
		if (info.isUpdate) {
			// cleared first, so a recycled row does not show the earlier thumbnail while the file loads
			thumb.setImageBitmap(null);
			ImageLoader.getInstance().displayImage("file://" + info.thumbUrl, thumb, options);
		} else {
			// A reused row may still have a file load under way; cancelling it stops that load
			// from finishing on top of the resource set next.
			ImageLoader.getInstance().cancelDisplayTask(thumb);
			thumb.setImageResource(info.thumbResId);
		}
		return row;
	}
}
