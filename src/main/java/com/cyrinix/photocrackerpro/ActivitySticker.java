/*
 * Shows the image to decorate and lets the user place stickers on it, then flattens the result
 * into CommonUtils.imgBitmap. The image is either a copy of CommonUtils.imgBitmap or, when
 * isbitmap is false, the file at path loaded at the layout size. mLayoutMain is centred and sized
 * to layoutWidth by layoutHeight. On OK it is drawn to a bitmap with getViewBitmap, so the image
 * and its stickers are captured together. Back closes the alpha panel first, then the sticker
 * grid, and only then finishes.
 */
package com.cyrinix.photocrackerpro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.cyrinix.photocrackerpro.utills.SMLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import it.sephiroth.android.library.widget.HListView;

public class ActivitySticker extends BaseStickerActivity implements OnClickListener {
	RelativeLayout mLayoutMain;
	/**
	 * Width of one sticker grid cell: a quarter of the display width, e.g. 270 px on a 1080 px
	 * display.
	 */
	int GRIDITEM_SIZE;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private Bitmap bitImage;
	private String path;
	private int layoutWidth;
	private int layoutHeight;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        //View Decor
    	getWindow().setFormat(PixelFormat.RGBA_8888);  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sticker);
		SMLog.e("DEBUG", String.format("ActivitySticker"));
		
		// Defaults to true, so a missing extra means the shared bitmap is used.
		boolean isBitmap = getIntent().getBooleanExtra("isbitmap", true);
		path = getIntent().getStringExtra("path");
		layoutWidth = getIntent().getIntExtra("layoutWidth", LayoutParams.WRAP_CONTENT);
		layoutHeight = getIntent().getIntExtra("layoutHeight", LayoutParams.WRAP_CONTENT);

		if(isBitmap) {
			// flip recycles its input, so it is given this private copy rather than the shared
			// bitmap.
			bitImage = Bitmap.createBitmap(CommonUtils.imgBitmap).copy(Config.ARGB_8888, true); 
			if(getIntent().getBooleanExtra("hori", false) && !getIntent().getBooleanExtra("isPick", false))
		    	bitImage = flip(bitImage);
			ImageView imgView = (ImageView)findViewById(R.id.imgView);
			imgView.setImageBitmap(bitImage);
		}
		else {
			ImageSize targetSize = new ImageSize(layoutWidth, layoutHeight);
			options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(false)
		        .imageScaleType(ImageScaleType.EXACTLY)
		        .bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
			imageLoader = ImageLoader.getInstance();
			// Loading is asynchronous, with no memory or disk caching and exact scaling to the
			// target size; bitImage stays null until onLoadingComplete runs.
			imageLoader.loadImage("file://"+path, targetSize, options, new SimpleImageLoadingListener() {
	            @Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
	            	bitImage = bitmap;
	            	if(bitImage == null) 
	            		Log.e("frame", "null");
	            	ImageView imgView = (ImageView)findViewById(R.id.imgView);
	            	imgView.setImageBitmap(bitImage);
	            }
	        });
		}
		mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		// mLayoutMain gets the caller's exact size, which is also the size of the bitmap captured
		// on OK.
		LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLayoutMain.setLayoutParams(params);

		mLayoutSticker = (RelativeLayout) findViewById(R.id.layoutSticker);
		mLayoutSticker.setOnClickListener(this);
		
		mLayoutGridViews = (LinearLayout) findViewById(R.id.layoutGridSticker);
		mLayoutAlpha = (LinearLayout) findViewById(R.id.layout_subbottom);
		
		findViewById(R.id.imgOk).setOnClickListener(this);
	    findViewById(R.id.imgCancel).setOnClickListener(this);
	    findViewById(R.id.btnColorInit).setOnClickListener(this);
	    
	    mListStickerSet = (HListView) findViewById(R.id.lv_stickerset);
	    mGridStickers = (GridView)findViewById(R.id.gridView);
	    mSeekAlpha = (SeekBar) findViewById(R.id.seekbarRange);
	    initDisplaySize();
	    initStickerSetList();
    }
    
    private void initDisplaySize() {
		GRIDITEM_SIZE = (int) (CommonUtils.getDisplaySize(this).x / 4f);
		// swallow touches so they don't reach the views below
    	mLayoutAlpha.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
    	});
		// Any tap on the root deactivates the stickers and brings back the sticker set list.
		// Returning false lets the touch still reach the view it hit.
		findViewById(R.id.parent).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if (currentStickerImageView != null)
						currentStickerImageView.setActive(false);
					resetAllStickerActive();
					mLayoutAlpha.setVisibility(View.GONE);
					mListStickerSet.setVisibility(View.VISIBLE);
					setTimeForHideMenu();
				}
				return false;
			}
		});
		mSeekAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags change the alpha. Progress is divided by 100, so 40 gives 0.4.
				if(fromUser) {
					if (currentStickerImageView != null)
						currentStickerImageView.setMyAlpha((float) progress/100);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		initStickerGrid(GRIDITEM_SIZE, layoutWidth, layoutHeight);
	}
    
    /**
     * Returns a left-right mirror of src and recycles src when a new bitmap was made. On null
     * input or out of memory it returns src unchanged, so callers must always use the returned
     * bitmap.
     */
    public static Bitmap flip(Bitmap src) { 
    	if(src == null)
    		return src;
    	Bitmap bm=null;
    	try {
    		Matrix m = new Matrix();
    		m.setScale(-1, 1);   //镜像水平翻转
    		bm = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    	} catch(OutOfMemoryError e) {
    		e.printStackTrace();
    		return src;
    	}
    	// createBitmap may hand back the source itself; it must not be recycled then
        if (src == bm) { 
               return bm; 
        } 
        src.recycle(); // free the source bitmap's memory
        return bm; 
	}
    
    /**
     * Draws v through its drawing cache with a transparent cache background and copies the cache
     * into a new bitmap. It then destroys the cache and restores the caching flag and the
     * background colour. Returns null when no cache could be built.
     */
    public static final Bitmap getViewBitmap(View v) {
    	v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);
		
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);
		// A cache built with another background colour is destroyed, so the rebuild uses the
		// transparent one.
		if (color != 0) {
			v.destroyDrawingCache();
		}

		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e("Get Edit bitmap", "failed getViewBitmap(" + v + ")",
					new RuntimeException());
			return null;
		}

		// The copy is needed because destroyDrawingCache below frees the cache bitmap.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(),
				cacheBitmap.getHeight(), new Matrix(), true);

		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);
		return bitmap;
	}
    
    @Override
    public void onClick(View v) {
		if(v.getId() == R.id.imgOk) {
			resetAllStickerActive();
			mLayoutAlpha.setVisibility(View.GONE);
			// Stickers are deactivated and the alpha panel hidden first, so they are in that state
			// when the layout is captured.
			CommonUtils.imgBitmap = getViewBitmap(mLayoutMain);
			// bitImage is not needed once the view is captured; the catch also covers bitImage
			// still being null after an unfinished file load.
			try {
				((ImageView)findViewById(R.id.imgView)).setImageBitmap(null);
				bitImage.recycle();
	    		bitImage = null;
			} catch(Exception e) {
				
			}
			Intent intent = new Intent();
			intent.putExtra("path", path);
	        setResult(RESULT_OK, intent);
			finish();
	    } else if(v.getId() == R.id.imgCancel) {
	    	finish();
		} else if(v.getId() == R.id.btnColorInit) {
			// Removes every placed sticker and forgets the selected one.
			currentStickerImageView = null;
			mLayoutSticker.removeAllViews();
			mLayoutAlpha.setVisibility(View.GONE);
		} else if(v.getId() == R.id.layoutSticker) {
			if (currentStickerImageView != null)
				currentStickerImageView.setActive(false);
			resetAllStickerActive();
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.VISIBLE);
			setTimeForHideMenu();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Each press closes only the topmost open layer: first the alpha panel, then the sticker
		// grid, whose set selection is reset to -1.
		if(mLayoutAlpha.getVisibility() == View.VISIBLE){
			mLayoutAlpha.setVisibility(View.GONE);
			resetAllStickerActive();
			currentStickerImageView = null;
			return;
		} else if(mLayoutGridViews.getVisibility() == View.VISIBLE){
			mLayoutGridViews.setVisibility(View.GONE);
			mAdapterStickerSet.setSelectPos(-1);
			mAdapterStickerSet.notifyDataSetChanged();
			return;
		} else {
			finish();
		}
	}
    
	public void openTextFragment() {
	}
}
