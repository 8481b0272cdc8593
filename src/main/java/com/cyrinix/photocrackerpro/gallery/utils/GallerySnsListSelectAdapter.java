/*
 * Adapts a list of GallerySelectData slots into framed picture cells, each with its image, a
 * delete button and a number marker placed by a per-position rectangle. The image comes from the
 * slot's thumbnail id when that is set, otherwise from its file path, through a Universal Image
 * Loader that is either passed in or taken from the shared instance. Tapping delete empties the
 * slot and hands its position back to the hosting GallerySnsActivity, so the Context must be one.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.GallerySnsActivity;
import com.cyrinix.photocrackerpro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GallerySnsListSelectAdapter extends BaseAdapter {
	

	private LayoutInflater inflater=null;
	private List<GallerySelectData> listdata;
	Context mContext;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	int IMAGECELL_SIZE;
	int mFrameResid;
	RectF mFrameRects[];
	
	public GallerySnsListSelectAdapter(Context c, List<GallerySelectData> ld, int imgsize, int resid, RectF rects[], ImageLoader imgLoader, DisplayImageOptions opts) {
		
		mContext = c;
		listdata = ld;
		IMAGECELL_SIZE = imgsize;
		mFrameResid = resid;
		mFrameRects = rects;
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imgLoader;
		options = opts;
	}
	
	public GallerySnsListSelectAdapter(Context c, List<GallerySelectData> ld, int imgsize, int resid, RectF rects[]) {
		
		// Falls back to the shared loader instance, with options that cache in memory and on disk.
		imageLoader = ImageLoader.getInstance();
		mContext = c;
		listdata = ld;
		IMAGECELL_SIZE = imgsize;
		mFrameResid = resid;
		mFrameRects = rects;
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}
	
		
	public int getCount() {
		return listdata.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		final GallerySelectData row=listdata.get(position);

		if(convertView==null) {
			vi = inflater.inflate(R.layout.gallery_selectimage_one, null);
		}

		((ImageView) vi.findViewById(R.id.img_thumb)).setImageBitmap(null);
		if (row.thumbid != -1) {
			String thumberUri = "thumbnail" + "://" + String.valueOf(row.thumbid);
			imageLoader.displayImage(thumberUri, (ImageView) vi.findViewById(R.id.img_thumb), options, null);
			vi.findViewById(R.id.imgDelete).setVisibility(View.VISIBLE);
		}
		else if (row.filepath != null && row.filepath.equals("") == false) {
      		String thumberUri = Uri.decode(row.filepath);
			imageLoader.displayImage(thumberUri, (ImageView) vi.findViewById(R.id.img_thumb), options, null);
			vi.findViewById(R.id.imgDelete).setVisibility(View.VISIBLE);
		}
		else {
			vi.findViewById(R.id.imgDelete).setVisibility(View.INVISIBLE);
		}
		// Row and position are re-tagged on each bind because the view may be recycled. The
		// listener reads them back from the tapped view rather than capturing them.
		vi.findViewById(R.id.imgDelete).setTag(row);
		vi.findViewById(R.id.imgDelete).setTag(R.string.key_param1, position);
		vi.findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				int pos = (Integer) v.getTag(R.string.key_param1);
				GallerySelectData row = (GallerySelectData) v.getTag();
				// Resets the slot to the empty state GallerySelectData starts with, then refreshes
				// so the cell redraws without an image.
				row.thumbid = -1;
				row.filepath = "";
				((GallerySnsActivity)mContext).setSelectItem(pos);				
				((GallerySnsActivity)mContext).mSelPosition = pos;
				notifyDataSetChanged();
				((GallerySnsActivity)mContext).setTextState();
			}
		});
		vi.findViewById(R.id.img_back).setBackgroundResource(mFrameResid);
		
		if (row.isSelected) {
			vi.findViewById(R.id.img_back).setSelected(true);
			((ImageView) vi.findViewById(R.id.img_back)).setImageResource(R.drawable.gallery_select_imagemask);
		}
		else {
			vi.findViewById(R.id.img_back).setSelected(false);	
			((ImageView) vi.findViewById(R.id.img_back)).setImageBitmap(null);
		}

		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams) (vi.findViewById(R.id.imgNumber)).getLayoutParams();
		// mFrameRects needs an entry for every position. A rect from (10,20) to (60,80) gives
		// margins of 10 and 20 and a 50 by 60 box.
		lp.leftMargin = (int)mFrameRects[position].left;
		lp.topMargin = (int)mFrameRects[position].top;
		lp.width = (int)(mFrameRects[position].right - mFrameRects[position].left);
		lp.height = (int)(mFrameRects[position].bottom - mFrameRects[position].top);
		vi.findViewById(R.id.imgNumber).setLayoutParams(lp);
		
		return vi;
	}

}
