/*
 * Shows the slots of a selection list, one per GallerySelectData, each over a frame resource with
 * a number badge placed from the matching RectF. A slot with a thumbid loads its file through
 * MyImageLoader. A slot with thumbid -1 but a non-empty path is URI-decoded and shown through
 * Universal Image Loader, and any other slot hides its delete button. Deleting empties the slot in
 * place, reports the index to the owning GalleryAllActivity, and refreshes both the list and the
 * activity's text state. mFrameRects needs an entry for every position.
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

import com.cyrinix.photocrackerpro.GalleryAllActivity;
import com.cyrinix.photocrackerpro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryListSelectAdapter extends BaseAdapter {
	Context mContext;
	private List<GallerySelectData> listdata;
	private LayoutInflater inflater= null;
	/**
	 * Either the singleton, set in the first constructor, or a loader passed to the second.
	 */
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	
	int IMAGECELL_SIZE;
	int mFrameResid;
	RectF[] mFrameRects;
	
	/**
	 * This constructor uses the singleton loader with memory and disk caching.
	 */
	public GalleryListSelectAdapter(Context context, List<GallerySelectData> arrays, int imgSize, int mResid, RectF[] rtResult ) {
		imageLoader = ImageLoader.getInstance();
		mContext = context;
		listdata = arrays;
	    IMAGECELL_SIZE = imgSize;
	    mFrameResid = mResid;
	    mFrameRects = rtResult;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
	}

	/**
	 * This constructor takes the loader and display options from the caller.
	 */
	public GalleryListSelectAdapter(Context context, List<GallerySelectData> arrays, int imgSize, int mResid, RectF[] rtResult, 
			ImageLoader imageLoader, DisplayImageOptions options ) {
		this.imageLoader = imageLoader;
		mContext = context;
		listdata = arrays;
	    IMAGECELL_SIZE = imgSize;
	    mFrameResid = mResid;
	    mFrameRects = rtResult;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.options = options;
		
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
		GallerySelectData  data;
		
			data = (GallerySelectData) listdata.get(position);
			if(convertView == null)
				vi = inflater.inflate(R.layout.gallery_selectimage_one, null);
			else
				vi = convertView;
			
			((ImageView) vi.findViewById(R.id.img_thumb)).setImageBitmap(null);
			
			// A thumbid of -1 marks a slot with no media id.
			if ( data.thumbid != -1 )
			{
					String uriThumb = "thumbnail://" + String.valueOf(data.thumbid);
					MyImageLoader.loadImageWithPicasso(mContext, 
							((ImageView) vi.findViewById(R.id.img_thumb)),
							"file://" + data.filepath,
							R.drawable.no_image,
							R.drawable.no_image, true, IMAGECELL_SIZE, IMAGECELL_SIZE);
					
					vi.findViewById(R.id.imgDelete).setVisibility(View.VISIBLE);
			}
			else  if (data.filepath != null && !data.filepath.equals("")){
				String decCoded = "";
					// Uri.decode undoes percent-encoding; for example, "%20" becomes a space.
					decCoded = Uri.decode(data.filepath);
				imageLoader.displayImage(decCoded, ((ImageView) vi.findViewById(R.id.img_thumb)),
						options, null);
				vi.findViewById(R.id.imgDelete).setVisibility(View.VISIBLE);
			}
			else 
			{
				// INVISIBLE hides the button but keeps its space in the layout.
				vi.findViewById(R.id.imgDelete).setVisibility(View.INVISIBLE);
			}
			
			// Both tags are rewritten on every call, so a recycled delete button always reports
			// its current data and position.
			vi.findViewById(R.id.imgDelete).setTag(data);
			vi.findViewById(R.id.imgDelete).setTag(R.string.key_param1, position);
			vi.findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					int nIndex = (Integer) view.getTag(R.string.key_param1);
					
					GallerySelectData selobj;
					selobj = (GallerySelectData) view.getTag();
					// These are the same values getView treats as an empty slot.
					selobj.thumbid = -1;
					selobj.filepath = "";
					((GalleryAllActivity) mContext).setSelectItem(nIndex);

					((GalleryAllActivity) mContext).mSelPosition = nIndex;
					// Redraws the list so the cleared slot appears empty.
					GalleryListSelectAdapter.this.notifyDataSetChanged();

					((GalleryAllActivity) mContext).setTextState();
				}
			});
			
			vi.findViewById(R.id.img_back).setBackgroundResource(mFrameResid);
			// The else branch clears the mask so that a recycled view does not keep it.
			if ( data.isSelected )
			{
				vi.findViewById(R.id.img_back).setSelected(true);
				((ImageView) vi.findViewById(R.id.img_back)).setImageResource(R.drawable.gallery_select_imagemask);
			}
			else {
				vi.findViewById(R.id.img_back).setSelected(false);
				((ImageView) vi.findViewById(R.id.img_back)).setImageBitmap(null);
			}
			
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) vi.findViewById(R.id.imgNumber).getLayoutParams();
			// Float edges are truncated to ints. For example, left 10.7 becomes 10, and right 50.2
			// gives a width of 39.5, truncated to 39.
			param.leftMargin = (int) mFrameRects[position].left;
			param.topMargin = (int) mFrameRects[position].top;
			param.width = (int) (mFrameRects[position].right - mFrameRects[position].left);
			param.height = (int) (mFrameRects[position].bottom - mFrameRects[position].top);

			vi.findViewById(R.id.imgNumber).setLayoutParams(param);
		
		return vi;
	}
		
}
