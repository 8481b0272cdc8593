/*
 * Lists downloadable sticker categories. Each row shows a thumbnail loaded from the item's
 * imageUrl, a name from CommonUtils.getCategoryName and a check icon that mirrors the item's
 * checked flag. Items are cast to UpdateCategoryData when bound, so the list must hold only that
 * type.
 */
package com.cyrinix.photocrackerpro.edit.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.CommonUtils;
import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.filtercamera.utils.RoundedImageView;
import com.cyrinix.photocrackerpro.update.UpdateCategoryData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StickerNewCategoryAdapter extends BaseAdapter {

	

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	/**
	 * getCount calls size() on this list, so an adapter attached to a list view needs the
	 * two-argument constructor.
	 */
	private  List<?> arrListItem = null;

	public StickerNewCategoryAdapter(Context c) {
		this.c = c;
		
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	
	public StickerNewCategoryAdapter(Context c,List<?> arrListItem) {
		this.c = c;
		
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		
		this.arrListItem = arrListItem;
	}
	
	@Override
	public int getCount() {
		return arrListItem.size();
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

			convertView = View.inflate(c, R.layout.line_new_sticker_one, null);

			holder.img_thumb = (RoundedImageView) convertView
					.findViewById(R.id.img_thumb);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.tv_sticker);
			holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
			
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Positions past the list end are not bound and keep their inflated or recycled content.
		if(position <arrListItem.size()){
			UpdateCategoryData data = (UpdateCategoryData)arrListItem.get(position);
			
			// Clearing before the asynchronous load stops a recycled row from showing another
			// category's image in the meantime.
			holder.img_thumb.setImageBitmap(null);
			imageLoader.displayImage(data.imageUrl, holder.img_thumb, options);
			holder.txt_name.setText(CommonUtils.getCategoryName(c, data));
			
			// The icon reflects checked only as of this bind, so toggling the flag needs the list
			// to be refreshed.
			if(data.checked)
				holder.imgCheck.setImageResource(R.drawable.img_check_on);
			else
				holder.imgCheck.setImageResource(R.drawable.img_check_off);
			
		}
		
		return convertView;
	}
	
	

	class ViewHolder {
		RoundedImageView img_thumb;
		TextView txt_name;
		ImageView imgCheck;
	}

	private Context c;
}
