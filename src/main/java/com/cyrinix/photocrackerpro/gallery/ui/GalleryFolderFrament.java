/*
 * Builds one tile per media-store bucket (folder) in a two-column grid. loadData scans every image
 * once. The first image seen in a bucket creates an entry with the bucket's name and count 1.
 * Later images in that bucket raise the count and replace the tile's thumbnail path. A parallel
 * folderIds list maps each bucket id to its index in mListData. A blank entry pads an odd count,
 * and tapping a non-blank tile asks GalleryAllActivity to show that bucket's images.
 */
package com.cyrinix.photocrackerpro.gallery.ui;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.CommonUtils;
import com.cyrinix.photocrackerpro.GalleryAllActivity;
import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryFolderData;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryFolderGridAdapter;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class GalleryFolderFrament extends Fragment implements View.OnClickListener {
	
	/**
	 * MARGIN_SIZE here is 10dp and is given to the adapter, while CELL_SIZE is simply half the
	 * screen width, e.g. 540 px for a 1080 px screen.
	 */
	int 				SCREEN_WIDTH = 0, MARGIN_SIZE = 0, CELL_SIZE = 0;
	
	GalleryFolderGridAdapter mAdapter;
	View				mParentView;
	GridView 			mGridView;
	RelativeLayout	 	mLayoutBack;
	FrameLayout			mFrameContainer;
	
	/**
	 * Holds one entry per bucket plus an optional padding entry at the end.
	 */
	List<GalleryFolderData> mListData = new ArrayList<GalleryFolderData>();
	
	int 			mSelCount;
	GalleryAllActivity 		mParent;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.fragment_gallery_folder, container, false);
		mParent = (GalleryAllActivity) getActivity();
		getDisplaySize();

		mGridView = (GridView) mParentView.findViewById(R.id.gridGallery);		
		
		setGirdView();
		return mParentView;
	}
	
	private void getDisplaySize() {
		SCREEN_WIDTH = (int) CommonUtils.getDisplaySize(getActivity()).x;
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		CELL_SIZE = SCREEN_WIDTH / 2;
	}
	
	@Override
	public void onClick(View v) {	
	}
	
	private void setGirdView() {
		mAdapter = new GalleryFolderGridAdapter(getActivity(), mListData, CELL_SIZE, MARGIN_SIZE);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the blank cell that pads the grid is no folder, as GalleryAllActivity's thumbnail tap knows
				if (mListData.get(position).count > 0)
					mParent.showImagesOfFolder(mListData.get(position).folderid);
			}
		});
		
		
		loadData();
	}

	private void loadData() 
	{		
		Uri images;
		Cursor imagecursor;
		int image_column_index;
		String[] projection;
		
		images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		projection = new String[] {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME
			}; 
				
		// No sort order is given, so the order of the tiles and the image that ends up as each
		// tile's thumbnail follow whatever order the provider returns.
		imagecursor = mParent.getContentResolver().query(images, 
			projection,               // Which columns to return
			null,       // Which rows to return (all rows)
			null,       // Selection arguments (none)
			null              // Ordering
		);	
		
		// Index i here is the index of the same bucket in mListData. This holds because both lists
		// are appended together, and the padding entry is added only after the loop.
		ArrayList<String> folderIds = new ArrayList<String>();
		String imgPath;
		
		// Clearing first means a reload replaces the folder list rather than appending to it.
		mListData.clear();
		
		// A null cursor leaves the list empty. Zero is even, so no padding entry is added either.
		if (imagecursor != null) {
			while (imagecursor.moveToNext()) {
				GalleryFolderData item = new GalleryFolderData ();
				
				imgPath = imagecursor.getString(imagecursor
						.getColumnIndex(MediaStore.Images.Media.DATA));

				item.folderid = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
				
				// contains and indexOf are linear scans, so the whole pass costs about images ×
				// buckets comparisons.
				if(!folderIds.contains(item.folderid)) {
					item.name = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					
					image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
					item.thumbFilepath = imgPath;
									
					item.count = 1;
					mListData.add(item);					
					folderIds.add(item.folderid);					
				}
				else {
					mListData.get(folderIds.indexOf(item.folderid)).count++;
					image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
					// Each later image overwrites the path, so a tile shows the last image the
					// cursor returned for that bucket.
					mListData.get(folderIds.indexOf(item.folderid)).thumbFilepath = imgPath;
				}

			}
			imagecursor.close();
		}
		
		// pad to an even count so the two-column grid is filled
		if(mListData.size() % 2 == 1) {
			// Only count is set. The click handler ignores tiles whose count is 0, so this entry
			// never opens a folder. Example: five buckets become six tiles, and the sixth is
			// blank.
			GalleryFolderData newItem = new GalleryFolderData ();
			newItem.count = 0;
			mListData.add(newItem);
		}
		mAdapter.notifyDataSetChanged();
	}
}
