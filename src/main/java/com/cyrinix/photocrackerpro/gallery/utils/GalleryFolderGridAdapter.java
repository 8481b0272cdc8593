/*
 * Supplies cells for a folder grid from GalleryFolderData, reusing recycled views. Entries with
 * images get a thumbnail, one of two alternating frame backgrounds and a caption built from name
 * and count. Empty entries are drawn blank. Every cell's frame is then sized and given margins by
 * position parity. The thumbnail carries its data object as a tag and reports clicks to the
 * context, which must implement View.OnClickListener.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryFolderGridAdapter extends BaseAdapter {
	Context mContext;
	private List<GalleryFolderData> listdata;
	private LayoutInflater inflater= null;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	int IMAGECELL_SIZE;
	int MARGIN_SIZE;
	
	public GalleryFolderGridAdapter(Context context, List<GalleryFolderData> arrays, int imgSize, int marginSize ) {
		mContext = context;
		listdata = arrays;
	    IMAGECELL_SIZE = imgSize;
	    MARGIN_SIZE = marginSize;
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
		GalleryFolderData  data;
		
	    data = (GalleryFolderData) listdata.get(position);
		if(convertView == null)
			vi = inflater.inflate(R.layout.gallery_folder_one, null);
		else
			vi = convertView;
	         
		// Because views are recycled, both branches reset the image, background and caption so
		// that nothing carries over from an earlier position.
		if ( data.count == 0 )
		{
			((ImageView) vi.findViewById(R.id.imgThumb)).setImageBitmap(null);
			vi.findViewById(R.id.layoutThumb).setBackgroundColor(0x00000000);
			((TextView) vi.findViewById(R.id.txtFolderName)).setText("");
		}
		else
		{
			((ImageView) vi.findViewById(R.id.imgThumb)).setImageBitmap(null);
				MyImageLoader.loadImageWithPicasso(mContext, 
						((ImageView) vi.findViewById(R.id.imgThumb)),
						"file://" + data.thumbFilepath,
						R.drawable.no_image,
						R.drawable.no_image, true, IMAGECELL_SIZE, IMAGECELL_SIZE);
			
			if ( position % 2 == 0 )
			{
				vi.findViewById(R.id.layoutThumb).setBackgroundResource(R.drawable.gallery_folder_icon1);
			}
			else {
				vi.findViewById(R.id.layoutThumb).setBackgroundResource(R.drawable.gallery_folder_icon2);
			}
			((TextView) vi.findViewById(R.id.txtFolderName)).setText(String.format(
					mContext.getResources().getString(R.string.folder_title), 
					data.name,
					data.count 
					));
		}
		
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) vi.findViewById(R.id.layoutThumb).getLayoutParams();
		// The frame plus its margins fills the cell exactly. For example, a 300 px cell with a 6
		// px margin gives a 282 px frame, and 12 + 6 px of margins restores 300.
		param.width = IMAGECELL_SIZE - MARGIN_SIZE*3;
		param.height = IMAGECELL_SIZE - MARGIN_SIZE*3;
		
		// Even positions take the wider margin on the left and odd positions on the right.
		if ( position % 2 == 0 )
		{
			param.leftMargin = MARGIN_SIZE*2;
			param.rightMargin = MARGIN_SIZE;
		}
		else {
			param.leftMargin = MARGIN_SIZE;
			param.rightMargin = MARGIN_SIZE*2;
		}
        vi.findViewById(R.id.layoutThumb).setLayoutParams(param);        

        // The whole data object is tagged so the click handler can tell which folder was tapped.
        vi.findViewById(R.id.imgThumb).setTag(data);
		// A context that does not implement View.OnClickListener makes this cast throw
		// ClassCastException.
		vi.findViewById(R.id.imgThumb).setOnClickListener((android.view.View.OnClickListener) mContext);
		
		return vi;
	}
		
}
