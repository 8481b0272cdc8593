/*
 * Lists text background images, one per entry of CommonUtils.TEXTBACK_COLOR_CNT, with each cell
 * using images/ground/ground_<position>.png from assets as the background of a rounded view.
 */
package com.cyrinix.photocrackerpro.edit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cyrinix.photocrackerpro.CommonUtils;
import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.filtercamera.utils.RoundedImageView;

import java.io.IOException;

public class TextBackAdapter extends BaseAdapter {
	
	/**
	 * Cell width in pixels; the height is a third of it, so 300 gives 300x100.
	 */
	int IMAGE_CELL = 0;
	
	public TextBackAdapter(Context c, int cell) {
		this.c = c;
		IMAGE_CELL = cell;
	}
	@Override
	public int getCount() {
		
		return CommonUtils.TEXTBACK_COLOR_CNT.length; 
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	/**
	 * setBackground needs API 16, hence the lint suppression.
	 */
	@SuppressLint("NewApi") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(c, R.layout.line_textback_one, null);

			holder.img_thumb = (RoundedImageView) convertView
					.findViewById(R.id.img_thumb);
			convertView.setTag(holder);
			
			// The size is set only on first inflation, and recycled cells keep it.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.img_thumb.getLayoutParams();
			lp.width = IMAGE_CELL;
			lp.height = IMAGE_CELL/3;
			holder.img_thumb.setLayoutParams(lp);
		}else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		
		String imageFile = String.format("images/ground/ground_%d.png", position);

		Drawable drawSelected = null;
		try {
			drawSelected = Drawable.createFromStream
					(c.getAssets().open(imageFile), null);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		holder.img_thumb.setBackground(drawSelected);
		 
		return convertView;
	}
	
	
	class ViewHolder {
		RoundedImageView img_thumb;
	}
	private Context c;
}
