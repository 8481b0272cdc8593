/*
 * Lists sticker categories for a picker. Built-in sets come from the CommonUtils arrays, and
 * downloaded categories take their count, names and thumbnail URLs from SharedPreferences, read
 * afresh on every getCount and getView. Downloaded thumbnails load asynchronously through
 * ImageLoader, built-in ones use drawable resources, and the row at selPos gets an orange border.
 */
package com.cyrinix.photocrackerpro.edit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.CommonUtils;
import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.filtercamera.utils.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StickerAdapter extends BaseAdapter {

	/**
	 * -1 highlights no row. setSelectPos does not notify the list, so the border moves only when
	 * rows are next rebound.
	 */
	int selPos = -1;
	boolean mHaveUpdate = true;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public StickerAdapter(Context c) {
		this.c = c;
		selPos = -1;
		mHaveUpdate = true;

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public StickerAdapter(Context c, boolean haveUpdate) {
		this.c = c;
		selPos = -1;
		mHaveUpdate = haveUpdate;

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public void setSelectPos(int pos) {
		selPos = pos;
	}

	@Override
	public int getCount() {
		SharedPreferences prefs = c.getSharedPreferences("PhotoCrackerPro",
				Context.MODE_PRIVATE);
		int updateCnt = prefs.getInt("Update_Category_Count", 0);
		if (mHaveUpdate) {
			return CommonUtils.STICKER_SET_THUMBS.length + updateCnt;
		} else {
			// Without the update slot, built-in set 0 is never shown, hence one fewer row.
			return CommonUtils.STICKER_SET_THUMBS.length + updateCnt - 1;
		}
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = View.inflate(c, R.layout.line_sticker_one, null);

			holder.img_thumb = (RoundedImageView) convertView
					.findViewById(R.id.img_thumb);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.tv_sticker);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		Context context = c;
		SharedPreferences prefs = c.getSharedPreferences("PhotoCrackerPro",
				Context.MODE_PRIVATE);
		int updateCnt = prefs.getInt("Update_Category_Count", 0);
		boolean bIsUpdateCategory = false;
		int idx = 0;
		// Here downloaded categories come first, newest index first, then built-in sets from 1.
		// With updateCnt 2, positions 0 and 1 map to update indices 1 and 0, and position 2 maps
		// to built-in 1.
		if (!mHaveUpdate) {
			if (position >= updateCnt) {
				idx = position - updateCnt + 1;
			} else {
				idx = updateCnt - position - 1;
				bIsUpdateCategory = true;
			}
		} else {
			// Here built-in set 0 stays at position 0, downloaded categories follow in reverse,
			// then the built-in sets resume. With updateCnt 3, positions 1 to 3 give update
			// indices 2, 1 and 0, and position 4 gives built-in 1.
			if (position > 0 && position <= updateCnt) {
				idx = updateCnt - position;
				bIsUpdateCategory = true;
			} else {
				if (position == 0)
					idx = 0;
				else
					idx = position - updateCnt;
			}
		}
		if (bIsUpdateCategory) {
			String name = CommonUtils.getCategoryNameFromPref(c,
					"Update_Category_", idx);
			String imgUrl = prefs.getString("Update_Category_Img_" + idx, "");
			// Clearing first stops a recycled row from showing its old picture while the download
			// runs.
			holder.img_thumb.setImageBitmap(null);
			imageLoader.displayImage(imgUrl, holder.img_thumb, options);
			holder.txt_name.setText(name);
		} else {
			// Cancelling the recycled row's pending load stops it from later overwriting the
			// built-in thumbnail.
			imageLoader.cancelDisplayTask(holder.img_thumb);
			holder.img_thumb.setImageResource(CommonUtils.STICKER_SET_THUMBS[idx]);
			holder.txt_name.setText(c.getResources().getString(CommonUtils.STICKER_SET_NAMES[idx]));
		}
		if (selPos == position) {
			holder.img_thumb.setBorderColor(Color.parseColor("#ffff874c"));
		} else {
			holder.img_thumb.setBorderColor(Color.WHITE);
		}

		return convertView;
	}

	private Context c;

	class ViewHolder {
		RoundedImageView img_thumb;
		TextView txt_name;
	}
}
