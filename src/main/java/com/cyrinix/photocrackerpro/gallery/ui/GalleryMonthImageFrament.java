/*
 * Lists, in a four-column grid and newest first, the photos added to the external image store
 * during the day chosen on the activity through mSelYear, mSelMonth and mSelDay. onCreateView
 * sizes the cells from the screen width and builds the adapter over mListData, and loadData then
 * queries the media store for that day's range and fills the list. A tap works out the cell's
 * screen rectangle and passes it, with the photo's id and path, to the activity's
 * addPhotoToListAnimation.
 */
package com.cyrinix.photocrackerpro.gallery.ui;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class GalleryMonthImageFrament extends Fragment implements android.view.View.OnClickListener {
    int SCREEN_WIDTH = 0;
    int MARGIN_SIZE = 0;
    int CELL_SIZE = 0;

    GridView mGridView;

	GalleryAllActivity mParent;
    List<GalleryImageData> mListData = new ArrayList<GalleryImageData>();
 
	int mSelCount;

    FrameLayout mFrameContainer;
    RelativeLayout mLayoutBack;
    
    GalleryImageGridAdapter mAdapter;
    
    View mParentView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 mParentView = inflater.inflate(R.layout.fragment_gallery_all, container, false);
		mParent = (GalleryAllActivity)getActivity();

        getDisplaySize();
        mGridView = (GridView) mParentView.findViewById(R.id.gridGallery);
        
        setGirdView();
        
		return mParentView;
	}

	private void getDisplaySize() {
		SCREEN_WIDTH = (int)CommonUtils.getDisplaySize(getActivity()).x;
		MARGIN_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		// Four columns with three 3 dp gaps; e.g. 720 pixels at density 2 gives a 6-pixel margin
		// and (720 - 12) / 4 = 177 pixels per cell.
		CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE*3)/4;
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
	private void addPhotoToListAnimation(View view, int position) {
    	Rect startBounds = new Rect(); 
    	mGridView.getGlobalVisibleRect(startBounds);
    	// The child's x and y are relative to the grid, so the grid's visible on-screen origin is
    	// added.
    	startBounds.left = (int)view.getX() + startBounds.left;
    	startBounds.top = (int)view.getY() + startBounds.top;
    	startBounds.right = startBounds.left + view.getWidth();
    	startBounds.bottom = startBounds.top + view.getHeight();
		ImageView thumb = (ImageView)view.findViewById(R.id.img_thumb);
		mParent.addPhotoToListAnimation(startBounds, null, mListData.get(position).thumbid, 
				mListData.get(position).filepath);
	}
	private void loadData() {
		Log.e("date", "" + mParent.mSelYear + "-" + mParent.mSelMonth + "-" + mParent.mSelDay);
		Cursor cursor = null;
		String[] projection = new String[] {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.SIZE
				};
		// Images added during the selected day, in seconds
		Calendar cal = Calendar.getInstance();
		// Calendar months start at 0, so mSelMonth must already be 0 to 11. Seconds are zeroed
		// next, but milliseconds are not; the division by 1000 drops them.
		cal.set(mParent.mSelYear, mParent.mSelMonth, mParent.mSelDay, 0, 0);
		cal.set(Calendar.SECOND, 0);
		// DATE_ADDED holds seconds, hence the division; the query keeps rows with from <=
		// DATE_ADDED < to, so an image added exactly at the next midnight falls on the next day.
		long from = cal.getTimeInMillis()/1000;
		// Adding one calendar day rather than 86400 seconds keeps the end at the next midnight
		// even across a daylight-saving change, when the day lasts 23 or 25 hours.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		long to = cal.getTimeInMillis()/1000;
		// A null cursor is not handled; the cursor is closed after the loop.
		cursor = mParent.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					projection, MediaStore.Images.Media.DATE_ADDED + ">=" + from + " and " + 
							MediaStore.Images.Media.DATE_ADDED + "<" + to, null, 
							MediaStore.Images.Media.DATE_ADDED + " DESC");
		int id_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		int data_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
		int iSize = cursor.getCount();

		cursor.moveToFirst();
		for(int i=0; i<iSize; i++) {
			GalleryImageData li = new GalleryImageData();
			// The media _ID is read as an int and kept as the id passed to the activity when the
			// photo is tapped.
			li.thumbid = cursor.getInt(id_index);
			li.filepath = cursor.getString(data_index);
			mListData.add(li);
			cursor.moveToNext();
		}
		cursor.close();
		// The adapter is told to redraw once, after all rows are appended.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		
	}
}
