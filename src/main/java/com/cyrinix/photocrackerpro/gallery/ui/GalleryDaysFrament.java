/*
 * Groups every media-store image by the local calendar day it was added, newest first, into a flat
 * list for a ListView. Each day produces one date header row (type 0), followed by rows of up to
 * four images (type 1). The adapter receives an ImageClickCallBack. A tapped image view carries
 * its thumb id and file path as tags, and addPhotoToListAnimation reads these tags, computes the
 * view's rectangle and hands everything to the hosting GalleryAllActivity.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyrinix.photocrackerpro.CommonUtils;
import com.cyrinix.photocrackerpro.GalleryAllActivity;
import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryDayData;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryDayListAdapter;
import com.cyrinix.photocrackerpro.gallery.utils.ImageClickCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class GalleryDaysFrament extends Fragment implements View.OnClickListener {
	
	int 				SCREEN_WIDTH = 0, MARGIN_SIZE = 0, CELL_SIZE = 0;
	
	GalleryDayListAdapter mAdapter;
	View				mParentView;
	ListView 			mListView;
	FrameLayout			mFrameContainer;
	
	/**
	 * Holds header and image rows mixed in display order, and the adapter reads this same list.
	 */
	List<GalleryDayData> mListData = new ArrayList<GalleryDayData>();
	
	int 			mSelCount;
	GalleryAllActivity 		mParent;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.fragment_gallery_day, container, false);
		mParent = (GalleryAllActivity) getActivity();
		getDisplaySize();

		mListView = (ListView) mParentView.findViewById(R.id.listDay);		
		
		setGirdView();
		return mParentView;
	}
	
	private void getDisplaySize() {
		SCREEN_WIDTH = (int) CommonUtils.getDisplaySize(getActivity()).x;
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE * (4 - 1)) / 4;
	}
	
	@Override
	public void onClick(View v) {	
	}
	
	private void setGirdView() {
		ImageClickCallBack mClickCallback = new ImageClickCallBack(){

			@Override
			public void clickImage(View v) {
				addPhotoToListAnimation(v);
			}			
		};
		
		mAdapter = new GalleryDayListAdapter(getActivity(), mListData, CELL_SIZE, mClickCallback);
		mListView.setAdapter(mAdapter);
		
		loadData();
	}

	private void addPhotoToListAnimation(View view) {
		// The tags must be a Long and a String. Unboxing a missing key_param1 tag throws
		// NullPointerException.
		long thumbid 		= (Long) view.getTag(R.string.key_param1);
		String filepath 	= (String) view.getTag(R.string.key_param2);
		
		Rect startRect = new Rect();
    	mListView.getGlobalVisibleRect(startRect);
		startRect.left = (int) view.getX() + startRect.left;
		// The image view's Y is relative to its row, so the vertical offset comes from the parent
		// row's Y inside the list. The horizontal offset uses the view's own X.
		startRect.top = (int) ((View) view.getParent()).getY() + startRect.top;
		startRect.right = startRect.left + view.getWidth();
		startRect.bottom = startRect.top + view.getHeight();
		
		ImageView thumbView = (ImageView) view;
		mParent.addPhotoToListAnimation(
				startRect, 
				null,
				thumbid,
				filepath	);
	}

	private void loadData() 
	{
		//get all image
		String [] projection = {
    		MediaStore.Images.Media._ID,
    		MediaStore.Images.Media.DATE_ADDED,
    		MediaStore.Images.Media.DATA,
    		MediaStore.Images.Media.SIZE
    	};             
		Cursor cur = mParent.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projection, null, null, 
				MediaStore.Images.Media.DATE_ADDED + " DESC");					    

		int cThumbId = cur.getColumnIndex(MediaStore.Images.Media._ID);
		int cImagePath = cur.getColumnIndex(MediaStore.Images.Media.DATA);
		int cDate = cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
		
		int i = 0, nImages = cur.getCount(); 
		cur.moveToFirst();
		
		// Day of month is always at least 1, so these zeros never match and the first image always
		// starts a new day group.
		int cur_year = 0;
		int cur_month = 0;
		int cur_day = 0;
		// Both are set on the first pass through the header branch, so they are non-null whenever
		// the else branch runs.
		GalleryDayData crRowItem = null, crDateItem = null;						
		// Grouping compares each image only with the previous one. This works because the
		// DATE_ADDED DESC sort makes same-day images adjacent.
		while(i ++ < nImages)
		{
			long thumbid = cur.getLong(cThumbId);
			String filepath = cur.getString(cImagePath);
	
			long new_date = cur.getLong(cDate);
			
			Calendar calendar = Calendar.getInstance();
			// DATE_ADDED is in seconds, so it is scaled to milliseconds. Calendar.getInstance uses
			// the default time zone, which means day boundaries are local.
			calendar.setTimeInMillis(new_date * 1000L);
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, which is why the header formats month + 1.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			if(cur_year != year || cur_month != month || cur_day != day) {
				// type 0: date header row
				crDateItem = new GalleryDayData();
				crDateItem.type 			= 0;
				// Counts every image of the day and grows at each later same-day image. It is not
				// the number of rows.
				crDateItem.count			= 1;
				crDateItem.strDate			= String.format(mParent.getResources().getString(R.string.day_title), month + 1, day);
				crDateItem.strYear 			= String.valueOf(year);								
				mListData.add(crDateItem);

				// type 1: row of up to 4 images
				crRowItem = new GalleryDayData();
				crRowItem.thumbids[0] 		= thumbid;
				crRowItem.filepaths[0] 		= filepath;
				crRowItem.count 			= 1;
				crRowItem.type				= 1;
				mListData.add(crRowItem);				
				
				cur_year 	= year;
				cur_month 	= month;
				cur_day 	= day;
			} else {					
				crDateItem.count++;
				// A full row starts a new one. Example for six images on one day: the header count
				// ends at 6, the first row holds 4 images and the second row holds 2.
				if(crRowItem.count == 4) {
					crRowItem = new GalleryDayData();
					crRowItem.thumbids[0] 		= thumbid;
					crRowItem.filepaths[0] 		= filepath;
					crRowItem.count 			= 1;
					crRowItem.type				= 1;
					mListData.add(crRowItem);				
				}
				else 
				{
					// count is 1 to 3 here, so the image goes into the next free slot of the
					// current row.
					crRowItem.thumbids[crRowItem.count] = thumbid;
					crRowItem.filepaths[crRowItem.count] = filepath;
					crRowItem.count ++;
				}
			}  
			
			cur.moveToNext();
		}
		cur.close();
		// Runs once, after all rows are built, so the list is refreshed in a single pass.
		mAdapter.notifyDataSetChanged();
	}
}
