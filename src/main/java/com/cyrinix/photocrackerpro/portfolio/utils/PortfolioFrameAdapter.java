/*
 * Shows one row per PhotoFrameInfo. Each reused row shows the caption only at position 0 and picks
 * its thumbnail by type: 0 means a drawable resource, anything else a local file loaded through
 * the shared ImageLoader. The list is held as given and read on every call.
 */
package com.cyrinix.photocrackerpro.portfolio.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.photoframe.utils.PhotoFrameInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Thumbnails of a frame list (the polaroid backs, the photo frames, the photo cards), in the list's
 * order: row 0 is the download entry the callers put first, with its caption, then the downloaded
 * frames (thumbUrl, a local file) and the built-in ones (thumbid). The list is the caller's own; it
 * refills it and calls notifyDataSetChanged.
 */
public class PortfolioFrameAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<? extends PhotoFrameInfo> mList;
	/**
	 * One options object serves all rows, so decoded files stay in memory for rows scrolled back
	 * into view.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.build();

	public PortfolioFrameAdapter(Context context, List<? extends PhotoFrameInfo> list) {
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
			row = View.inflate(mContext, R.layout.line_portfolio_frame, null);
		}
		ImageView thumb = (ImageView) row.findViewById(R.id.imgPortfolioFrameThumb);
		// Set on every row, because a reused row may have been row 0 before.
		row.findViewById(R.id.txtPortfolioFrameName).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		PhotoFrameInfo info = mList.get(position);
		if (info.type != 0) {
			// cleared first, so a recycled row does not show the earlier thumbnail while the file loads
			thumb.setImageBitmap(null);
			ImageLoader.getInstance().displayImage("file://" + info.thumbUrl, thumb, options);
		} else {
			// Stops a file load still running on this reused view from replacing the resource set
			// next.
			ImageLoader.getInstance().cancelDisplayTask(thumb);
			thumb.setImageResource(info.thumbid);
		}
		return row;
	}
}
