/*
 * Shows a grid of sticker thumbnails for one category. Built-in stickers are read from assets,
 * followed by downloaded stickers whose file paths are stored in SharedPreferences. updateRefresh
 * reads the downloaded count for the current type, and loadUpdateInfo then fills update_thumbs, so
 * both run again whenever setType changes the category. Built-in cells decode synchronously during
 * the bind, while downloaded ones load through ImageLoader and fade in.
 */
package com.cyrinix.photocrackerpro.edit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrinix.photocrackerpro.CommonUtils;
import com.cyrinix.photocrackerpro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;

public class StickerGridAdapter extends BaseAdapter {

	public int type = 0;
	/**
	 * Side in pixels of each square thumbnail, applied only when a cell is first inflated.
	 */
	public int IMAGE_SIZE = 0;
	public String update_thumbs[];

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	SharedPreferences prefs;
	int updateCount = 0;

	public StickerGridAdapter(Context c, int category, int totalSize) {
		this.c = c;
		type = category;
		IMAGE_SIZE = totalSize;

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();

		updateRefresh();
	}

	public void updateRefresh() {

		prefs = c.getSharedPreferences("PhotoCrackerPro",
				Context.MODE_PRIVATE);
		// Keys embed the category: type 3 reads Update_Sticker_Count3_ and the paths
		// Update_Sticker_ImageUrl3_0, Update_Sticker_ImageUrl3_1 and so on.
		updateCount = prefs.getInt("Update_Sticker_Count" + type + "_", 0);
		loadUpdateInfo();
	}

	public void loadUpdateInfo() {
		update_thumbs = new String[updateCount];
		for (int i = 0; i < updateCount; i++) {
			String thumb = prefs
					.getString("Update_Sticker_ImageUrl" + type + "_" + i, "");
			update_thumbs[i] = thumb;
		}
	}

	public void setType(int category) {
		type = category;
		updateRefresh();
	}

	public int getType() {
		return type;
	}

	@Override
	public int getCount() {
		// A type outside the built-in table has no built-in stickers, only downloaded ones.
		if (type >= 0 && type < CommonUtils.STICKER_SET_COUNT.length) {
			return CommonUtils.STICKER_SET_COUNT[type] + updateCount;
		} else {
			return updateCount;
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

			convertView = View.inflate(c, R.layout.line_sticker_gridone, null);

			holder.img_thumb = (ImageView) convertView
					.findViewById(R.id.img_thumb);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.img_thumb.getLayoutParams();
			lp.width = IMAGE_SIZE;
			lp.height = IMAGE_SIZE;
			holder.img_thumb.setLayoutParams(lp);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		int cntSticker = 0;
		if (type >= 0 && type < CommonUtils.STICKER_SET_COUNT.length) {
			cntSticker = CommonUtils.STICKER_SET_COUNT[type];
		}
		// Positions below the built-in count are assets, and the rest index update_thumbs from
		// zero. With 10 built-in and 3 downloaded stickers, position 11 shows update_thumbs[1].
		if (position < cntSticker) {
			imageLoader.cancelDisplayTask(holder.img_thumb);
			String imageFile = String.format("images/stickers/s%d/s%d.png",
					type, position);

			try {
				Bitmap bmSticker = BitmapFactory.decodeStream(c.getAssets()
						.open(imageFile));
				Drawable drawSelected = new BitmapDrawable(c.getResources(),
						bmSticker);
				holder.img_thumb.setImageDrawable(drawSelected);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			holder.img_thumb.setImageBitmap(null);
			imageLoader.displayImage("file://"
					+ update_thumbs[position - cntSticker], holder.img_thumb,
					options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// A null result leaves the cell cleared; otherwise the bitmap is set
							// and faded in over 500 ms.
							if (loadedImage == null) {
								return;
							} else {
								ImageView imgView = (ImageView) view;
								imgView.setImageBitmap(loadedImage);

								FadeInBitmapDisplayer.animate(imgView, 500);
							}
						}

					});
		}

		return convertView;
	}

	class ViewHolder {
		ImageView img_thumb;
	}

	private Context c;
}
