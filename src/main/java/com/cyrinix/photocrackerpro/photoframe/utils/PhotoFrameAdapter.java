package com.cyrinix.photocrackerpro.photoframe.utils;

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
 * Thumbnails of the photo frame list, and of the photo card list, in the list's order. Position 0
 * is the callers' download entry and gets its caption. Built-in entries (type 0) show their thumbid
 * drawable, downloaded ones (type 1) the thumbnail file at thumbUrl, a local path. The list is the
 * caller's own; it refills it and calls notifyDataSetChanged.
 */
public class PhotoFrameAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<PhotoFrameInfo> mList;
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.build();

	public PhotoFrameAdapter(Context context, List<PhotoFrameInfo> list) {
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
			row = View.inflate(mContext, R.layout.line_photoframe, null);
		}
		ImageView thumb = (ImageView) row.findViewById(R.id.imgPhotoFrameThumb);
		row.findViewById(R.id.txtPhotoFrameName).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		PhotoFrameInfo info = mList.get(position);
		if (info.type == 1) {
			// cleared first, so a recycled row does not show the earlier thumbnail while the file loads
			thumb.setImageBitmap(null);
			ImageLoader.getInstance().displayImage("file://" + info.thumbUrl, thumb, options);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(thumb);
			thumb.setImageResource(info.thumbid);
		}
		return row;
	}
}
