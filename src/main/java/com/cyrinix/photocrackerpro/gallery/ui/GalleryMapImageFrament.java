/*
 * Lists, in a four-column grid, the photos the activity selected on the map. onCreateView sizes
 * the cells from the screen width, builds the adapter over mListData, and loadData copies the
 * activity's mSelMapThumbIds and mSelMapFilepaths into that list. A tap works out the cell's
 * screen rectangle and passes it, with the photo's id and path, to the activity's
 * addPhotoToListAnimation.
 */
package com.cyrinix.photocrackerpro.gallery.ui;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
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
public class GalleryMapImageFrament extends Fragment implements View.OnClickListener {
    /**
     * Grid measurements in pixels, set by getDisplaySize before the adapter is built.
     */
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
		// Four columns with three gaps between them. Example: a 1080-pixel-wide screen at density
		// 3 gives a 9-pixel margin and (1080 - 27) / 4 = 263 pixels per cell, the fraction
		// dropped.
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
    	// getX and getY are relative to the grid, so the grid's visible on-screen origin is added
    	// to get screen coordinates.
    	startBounds.left = (int)view.getX() + startBounds.left;
    	startBounds.top = (int)view.getY() + startBounds.top;
    	startBounds.right = startBounds.left + view.getWidth();
    	startBounds.bottom = startBounds.top + view.getHeight();
		ImageView thumb = (ImageView)view.findViewById(R.id.img_thumb);
		mParent.addPhotoToListAnimation(startBounds, null, mListData.get(position).thumbid, 
				mListData.get(position).filepath);
	}
	
	private void loadData() {
		// The two activity arrays are read at the same index, so the path array must be at least
		// as long as the id array.
		for(int i=0; i<mParent.mSelMapThumbIds.length; i++) {
			GalleryImageData li = new GalleryImageData();
			li.thumbid = mParent.mSelMapThumbIds[i];
			li.filepath = mParent.mSelMapFilepaths[i];
			mListData.add(li);
		}
		// The adapter is told to redraw once, after every selected photo is appended.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		
	}
}
