/*
 * Each getView reuses or inflates a cell, clears its thumbnail, and hands the cell's image view to
 * the caller's ImageLoader with the caller's options. It then forces the cell's layoutImage to a
 * square of IMAGECELL_SIZE pixels. The list is read on every call, so the caller's list and
 * notifyDataSetChanged decide what is shown.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrinix.photocrackerpro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Square image grid of the SNS picker, each cell IMAGECELL_SIZE on a side. Unlike
 * GalleryImageGridAdapter it shows each item's thumbpath as given (a file:// or an http(s) address)
 * through the caller's loader and options. A cell's img_thumb always holds a BitmapDrawable, empty
 * until the thumbnail has loaded, because the activity takes its bitmap when the cell is tapped.
 */
public class GallerySnsImageGridAdapter extends BaseAdapter {
	Context mContext;
	private List<GalleryImageData> listdata;
	private LayoutInflater inflater = null;

	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	int IMAGECELL_SIZE;

	public GallerySnsImageGridAdapter(Context context, List<GalleryImageData> arrays, int imgSize,
			ImageLoader imgLoader, DisplayImageOptions opts) {
		mContext = context;
		listdata = arrays;
		IMAGECELL_SIZE = imgSize;
		imageLoader = imgLoader;
		options = opts;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position, not the GalleryImageData stored there.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi;
		GalleryImageData data = listdata.get(position);
		if (convertView == null)
			vi = inflater.inflate(R.layout.gallery_image_one, null);
		else
			vi = convertView;

		ImageView thumb = (ImageView) vi.findViewById(R.id.img_thumb);
		// setImageBitmap(null) leaves an empty BitmapDrawable, not a recycled cell's old picture
		thumb.setImageBitmap(null);
		// No loading listener is passed, so nothing outside the ImageView learns when the load
		// ends.
		imageLoader.displayImage(data.thumbpath, thumb, options, null);

		// layoutImage's parent must be a LinearLayout for this cast to hold.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vi.findViewById(R.id.layoutImage).getLayoutParams();
		// Width and height take the same value, so every cell is square whatever the picture's
		// shape.
		param.width = IMAGECELL_SIZE;
		param.height = IMAGECELL_SIZE;
		vi.findViewById(R.id.layoutImage).setLayoutParams(param);

		return vi;
	}
}
