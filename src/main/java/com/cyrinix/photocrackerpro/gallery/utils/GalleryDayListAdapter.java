/*
 * Supplies rows for a day list, inflating a header layout or a four-thumbnail layout according to
 * each row's type. Each thumbnail gets the given cell height and is tagged with its id and path.
 * It is then loaded through MyImageLoader, and taps are forwarded to the caller's
 * ImageClickCallBack. getItem and getItemId both return the position.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryDayListAdapter extends BaseAdapter {
	Context mContext;
	private List<GalleryDayData> listdata;
	private LayoutInflater inflater= null;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	int IMAGECELL_SIZE;
	ImageClickCallBack mCallBack;
	
	public GalleryDayListAdapter(Context context, List<GalleryDayData> arrays, int imgSize, ImageClickCallBack callback ) {
		mContext = context;
		listdata = arrays;
	    IMAGECELL_SIZE = imgSize;
	    mCallBack = callback;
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
		// Returns the position itself, not the row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh view from one of the two layouts; convertView is not used.
		View vi;
		GalleryDayData  data;
		ImageView imgThumb;
		// Slot i of the data arrays is drawn in the view with the id at index i.
		int[] iImgIds = {R.id.imgThumb1, R.id.imgThumb2, R.id.imgThumb3, R.id.imgThumb4};
	    
			data = (GalleryDayData) listdata.get(position);
			
			if ( data.type == 0 )
			{
				// comments
				vi = inflater.inflate(R.layout.gallery_daycomment_one, null);
				
				((TextView) vi.findViewById(R.id.txtDate)).setText(data.strDate);
				((TextView) vi.findViewById(R.id.txtYear)).setText(data.strYear);
				((TextView) vi.findViewById(R.id.txtCount)).setText(String.format(mContext.getResources().getString(R.string.number_comment), data.count));
			}
			else {
				vi = inflater.inflate(R.layout.gallery_day_one, null);

				// count must not exceed four, the length of iImgIds and of the data arrays, or
				// indexing throws.
				for ( int i = 0; i < data.count; i++ )
				{
					imgThumb = (ImageView) vi.findViewById(iImgIds[i]);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)imgThumb.getLayoutParams();
					// Only the height is forced; the width comes from the layout.
					param.height = IMAGECELL_SIZE;
					imgThumb.setLayoutParams(param);
					
					// key_param1 holds the thumbid boxed as a Long and key_param2 holds the path,
					// for the callback to read.
					imgThumb.setTag(R.string.key_param1, data.thumbids[i]);
					imgThumb.setTag(R.string.key_param2, data.filepaths[i]);
						MyImageLoader.loadImageWithPicasso(mContext, imgThumb,
								"file://" + data.filepaths[i],
								R.drawable.no_image,
								R.drawable.no_image, true,
								IMAGECELL_SIZE, IMAGECELL_SIZE);
					imgThumb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mCallBack.clickImage(view);
						}
					});
		    	}
			}
		
		return vi;
	}
		
}
