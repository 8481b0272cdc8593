/*
 * Shows the images of one media-store bucket as a four-column thumbnail grid, newest first,
 * reusing the all-images grid layout and adapter. The bucket is read from the host
 * GalleryAllActivity's mSelFolder when the view is created, so the host must set it before this
 * fragment's view is created. Setup, sizing and the tap handling match the all-images grid: a tap
 * sends the cell's window rectangle, image id and path to the host.
 */
package com.cyrinix.photocrackerpro.gallery.ui;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.CommonUtils;
import com.cyrinix.photocrackerpro.GalleryAllActivity;
import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryImageData;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryImageGridAdapter;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class GalleryFolderImageFrament extends Fragment implements View.OnClickListener {
	
	int 				SCREEN_WIDTH = 0, MARGIN_SIZE = 0, CELL_SIZE = 0;
	
	GalleryImageGridAdapter mAdapter;
	View				mParentView;
	GridView 			mGridView;
	RelativeLayout	 	mLayoutBack;
	FrameLayout			mFrameContainer;
	
	List<GalleryImageData> mListData = new ArrayList<GalleryImageData>();
	
	int 			mSelCount;
	GalleryAllActivity 		mParent;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the all-images layout, so the grid is found under the same gridGallery id.
		mParentView = inflater.inflate(R.layout.fragment_gallery_all, container, false);
		mParent = (GalleryAllActivity) getActivity();
		getDisplaySize();

		mGridView = (GridView) mParentView.findViewById(R.id.gridGallery);		
		
		setGirdView();
		return mParentView;
	}
	
	private void getDisplaySize() {
		SCREEN_WIDTH = (int) CommonUtils.getDisplaySize(getActivity()).x;
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		// Same four-column sizing as the all-images grid: width minus three margin gaps, divided
		// by four.
		CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE * (4 - 1)) / 4;
	}
	
	@Override
	public void onClick(View v) {	
	}
	
	private void setGirdView() {
		mAdapter = new GalleryImageGridAdapter(getActivity(), mListData, CELL_SIZE);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addPhotoToListAnimation(view, position);
			}
		});
		
		
		loadData();
	}

	/**
	 * Adds the grid's visible window position to the cell's offset inside the grid to get the
	 * cell's rectangle. The position indexes mListData, which the adapter shares.
	 */
	private void addPhotoToListAnimation(View v, int position) {
		Rect startRect = new Rect();
		mGridView.getGlobalVisibleRect(startRect);
		startRect.left = (int) v.getX() + startRect.left;
		startRect.top = (int) v.getY() + startRect.top;
		startRect.right = startRect.left + v.getWidth();
		startRect.bottom = startRect.top + v.getHeight();
		
		ImageView thumbView = (ImageView) v.findViewById(R.id.img_thumb);
		mParent.addPhotoToListAnimation(
				startRect, 
				null,
				mListData.get(position).thumbid,
				mListData.get(position).filepath	);
	}

	private void loadData() 
	{
		//get all image of the selected folder
		String [] projection = {
    		MediaStore.Images.Media._ID,    		
    		MediaStore.Images.Media.DATA,
    		MediaStore.Images.Media.SIZE
    	};             
		Cursor cur = mParent.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projection, 
				MediaStore.Images.Media.BUCKET_ID + "=?", 
				new String[] { String.valueOf(mParent.mSelFolder) }, 
				MediaStore.Images.Media.DATE_ADDED + " DESC");					    

		int cThumbId = cur.getColumnIndex(MediaStore.Images.Media._ID);
		int cImagePath = cur.getColumnIndex(MediaStore.Images.Media.DATA);
		
		// Loops by row count, so an empty folder adds nothing; the cursor is closed after the loop.
		int i = 0, nImages = cur.getCount(); 
		cur.moveToFirst();
		while(i ++ < nImages)
		{
			GalleryImageData mData = new GalleryImageData();
			mData.thumbid = cur.getInt(cThumbId);
			mData.filepath = cur.getString(cImagePath);
			mListData.add(mData);

			cur.moveToNext();
		}
		cur.close();
		// Refreshes the grid once, after the whole folder has been read into the shared list.
		mAdapter.notifyDataSetChanged();
	}
}
