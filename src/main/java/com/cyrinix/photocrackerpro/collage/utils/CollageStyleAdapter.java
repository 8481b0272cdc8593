/*
 * Lists STYLE_COUNT style rows, each labelled with the size of the RandomImageDescription set for
 * its position; getItem hands out the matching grid number.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.R;

/**
 * The free-style collage styles, one item per RandomImageDescription set; an item is the grid
 * number that applies it (256 + position) and shows how many photos the style holds. Made in a
 * field initialiser, so the Context is first used in getView.
 */
public class CollageStyleAdapter extends BaseAdapter {
	private static final int STYLE_COUNT = 6;

	private final Context mContext;

	public CollageStyleAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return STYLE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		// Style numbers start at 256, so position 2 gives 258.
		return Integer.valueOf(256 + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView for both casts to hold.
		TextView item = (TextView) convertView;
		if (item == null) {
			item = (TextView) View.inflate(mContext, R.layout.line_collage_style, null);
		}
		// The set is fetched again on every getView, only to count its photos.
		int photos = RandomImageDescription.getRandomImageDescriptions(position).size();
		item.setText(mContext.getString(R.string.collage_style_photos, photos));
		return item;
	}
}
