/*
 * Supplies square image cells from GalleryImageData, reusing recycled views. Each cell is cleared,
 * and then its file is loaded through MyImageLoader at IMAGECELL_SIZE on both sides. The cell's
 * container is forced to the same square size. getItem and getItemId return the position.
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

public class GalleryImageGridAdapter extends BaseAdapter {
	Context mContext;
	private List<GalleryImageData> listdata;
	private LayoutInflater inflater= null;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	int IMAGECELL_SIZE;
	
	public GalleryImageGridAdapter(Context context, List<GalleryImageData> arrays, int imgSize ) {
		mContext = context;
		listdata = arrays;
	    IMAGECELL_SIZE = imgSize;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
	}

	@Override
	public int getCount() {
		return listdata.size();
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
		View vi;
		GalleryImageData  data;
		
		data = (GalleryImageData) listdata.get(position);
		// A recycled view is reused as is, so every field it shows is reset below.
		if(convertView == null)
			vi = inflater.inflate(R.layout.gallery_image_one, null);
		else
			vi = convertView;
	         
		((ImageView) vi.findViewById(R.id.img_thumb)).setImageBitmap(null);
		
		MyImageLoader.loadImageWithPicasso(mContext, 
				((ImageView) vi.findViewById(R.id.img_thumb)),
				"file://" + data.filepath,
				R.drawable.no_image,
				R.drawable.no_image, true, IMAGECELL_SIZE, IMAGECELL_SIZE);
		
		// Forcing both sides to IMAGECELL_SIZE keeps every cell square, matching the requested
		// decode size.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vi.findViewById(R.id.layoutImage).getLayoutParams();
		param.width = IMAGECELL_SIZE;
		param.height = IMAGECELL_SIZE;
        vi.findViewById(R.id.layoutImage).setLayoutParams(param);        
		
		return vi;
	}
		
}
