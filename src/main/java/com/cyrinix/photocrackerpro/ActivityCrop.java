/*
 * Lets the user crop a bitmap that other screens share through CommonUtils.imgBitmap. onCreate
 * copies that bitmap into bitImage, enlarges it to the layout size passed in the intent when that
 * size is wider, and shows it in the CropImageView. The ratio buttons switch between a free crop
 * box and a fixed-ratio one, and they swap icons so that only the chosen button shows its
 * highlighted drawable. OK writes the crop back to CommonUtils.imgBitmap and returns the "path"
 * extra with RESULT_OK, while Cancel and back close the screen without a result.
 */
package com.cyrinix.photocrackerpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.edmodo.cropper.CropImageView;
import com.cyrinix.photocrackerpro.utills.SMLog;

public class ActivityCrop extends Activity implements View.OnClickListener{

	/**
	 * bitImage is the working bitmap this activity owns; it is recycled either in onExit or in
	 * onDestroy, whichever runs first.
	 */
	Bitmap croppedImage, bitImage;	
	private String path;
	/**
	 * layoutWidth and layoutHeight fall back to WRAP_CONTENT when the intent lacks them; that
	 * value is negative, so the enlarge check in onCreate can never pass without a width extra.
	 */
	private int layoutWidth, layoutHeight, mAspectRatioX = 10, mAspectRatioY = 10 ;
	
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final int ROTATE_NINETY_DEGREES = 90;
	private static final int ON_TOUCH = 1; 
	private CropImageView imgView;
	private ImageView btn_ratio_free,btn_ratio_1x1, btn_ratio_3x2,
	btn_ratio_4x3,btn_ratio_16x9,btn_ratio_4x6,btn_ratio_5x7,btn_ratio_3x4,btn_ratio_3x5;
	
	@Override
	public void onBackPressed() {
		// Closes the screen without calling setResult, so the caller gets RESULT_CANCELED;
		// bitImage is then released in onDestroy.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check skips a bitmap that onExit has already recycled and cleared.
		if(bitImage != null){
			bitImage.recycle();
			bitImage = null;
		}
	}
	
	@SuppressLint("WrongViewCast")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop);
		SMLog.e("DEBUG", String.format("ActivityCrop"));

		imgView = (CropImageView) findViewById(R.id.cropImageView);
		imgView.setGuidelines(2);		
		// The shared bitmap is copied as mutable ARGB_8888, so recycling bitImage later never
		// frees CommonUtils.imgBitmap; it must be set before this activity starts.
		bitImage = CommonUtils.imgBitmap.copy(Bitmap.Config.ARGB_8888,true);
    	
	    path = getIntent().getStringExtra("path");
	    layoutWidth = getIntent().getIntExtra("layoutWidth", RelativeLayout.LayoutParams.WRAP_CONTENT); 
	    layoutHeight = getIntent().getIntExtra("layoutHeight", RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
		// Only the width is compared, yet the height is forced to layoutHeight, so the proportions
		// can change: a 400x300 bitmap with a 800x500 layout becomes 800x500.
		if(layoutWidth > bitImage.getWidth()) {
			Bitmap bitmap = Bitmap.createScaledBitmap(bitImage, layoutWidth, layoutHeight, true);
	        // The old bitmap is freed only after the scaled copy exists, because
	        // createScaledBitmap reads from it.
	        bitImage.recycle();
	        bitImage = null;
	        bitImage = bitmap;
		}
		imgView.setImageBitmap(bitImage);
		
		 btn_ratio_free = (ImageView) findViewById(R.id.btn_ratio_free);
		 btn_ratio_free.setOnClickListener(this);
		 
		 btn_ratio_1x1 = (ImageView) findViewById(R.id.btn_ratio_1x1);
		 btn_ratio_1x1.setOnClickListener(this);
		 
		 btn_ratio_3x2 = (ImageView) findViewById(R.id.btn_ratio_3x2);
		 btn_ratio_3x2.setOnClickListener(this);
		 
		 btn_ratio_4x3 = (ImageView) findViewById(R.id.btn_ratio_4x3);
		 btn_ratio_4x3.setOnClickListener(this);
		 
		 btn_ratio_16x9 = (ImageView) findViewById(R.id.btn_ratio_16x9);
		 btn_ratio_16x9.setOnClickListener(this);
		 
		 btn_ratio_4x6 = (ImageView) findViewById(R.id.btn_ratio_4x6);
		 btn_ratio_4x6.setOnClickListener(this);
		 
		 btn_ratio_5x7 = (ImageView) findViewById(R.id.btn_ratio_5x7);
		 btn_ratio_5x7.setOnClickListener(this);
		 
		 btn_ratio_3x4 = (ImageView) findViewById(R.id.btn_ratio_3x4);
		 btn_ratio_3x4.setOnClickListener(this);
		 
		 btn_ratio_3x5 = (ImageView) findViewById(R.id.btn_ratio_3x5);
		 btn_ratio_3x5.setOnClickListener(this);
		 
		 findViewById(R.id.imgOk).setOnClickListener(this);	
		 findViewById(R.id.imgCancel).setOnClickListener(this);	
				
		
	}
		
	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Frees the working bitmap before finishing, so the null check in onDestroy then skips the
	 * second recycle.
	 */
	public void onExit() {
		if(bitImage != null) {
			bitImage.recycle();
			bitImage = null;
		}
		finish();
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when a key is absent, so a bundle saved by other code would leave both
        // ratio fields at 0.
        mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
        mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the ratio fields across activity recreation; onRestoreInstanceState reads them
        // back under the same keys.
        outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
        outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Each ratio case sets its own button to the "_h" drawable and every other button to its
		// plain drawable, so exactly one looks selected; adding a ratio button means updating
		// every case.
		case R.id.btn_ratio_free:
			// Turning the fixed ratio off lets the crop box be dragged to any shape; the last
			// ratio given to the view is not reset here.
			imgView.setFixedAspectRatio(false);
			btn_ratio_free.setImageResource(R.drawable.subicon_crop_free_h);
			btn_ratio_1x1.setImageResource(R.drawable.subicon_crop_1_1);
			btn_ratio_3x2.setImageResource(R.drawable.subicon_crop_3_2);
			btn_ratio_3x4.setImageResource(R.drawable.subicon_crop_3_4);
			btn_ratio_3x5.setImageResource(R.drawable.subicon_crop_3_5);
			btn_ratio_4x3.setImageResource(R.drawable.subicon_crop_4_3);
			btn_ratio_16x9.setImageResource(R.drawable.subicon_crop_16_9);
			btn_ratio_4x6.setImageResource(R.drawable.subicon_crop_4_6);
			btn_ratio_5x7.setImageResource(R.drawable.subicon_crop_5_7);
			break;
		case R.id.btn_ratio_1x1:
			imgView.setFixedAspectRatio(true);
    		// Ratios are passed as tens, for example 3:2 as 30,20 and 16:9 as 160,90; only the
    		// proportion between the two numbers matters.
    		imgView.setAspectRatio(10, 10);
    		btn_ratio_free.setImageResource(R.drawable.subicon_crop_free);
			btn_ratio_1x1.setImageResource(R.drawable.subicon_crop_1_1_h);
			btn_ratio_3x2.setImageResource(R.drawable.subicon_crop_3_2);
			btn_ratio_3x4.setImageResource(R.drawable.subicon_crop_3_4);
			btn_ratio_3x5.setImageResource(R.drawable.subicon_crop_3_5);
			btn_ratio_4x3.setImageResource(R.drawable.subicon_crop_4_3);
			btn_ratio_16x9.setImageResource(R.drawable.subicon_crop_16_9);
			btn_ratio_4x6.setImageResource(R.drawable.subicon_crop_4_6);
			btn_ratio_5x7.setImageResource(R.drawable.subicon_crop_5_7);			
			break;
		case R.id.btn_ratio_3x2:
			imgView.setFixedAspectRatio(true);
    		imgView.setAspectRatio(30, 20);
    		btn_ratio_free.setImageResource(R.drawable.subicon_crop_free);
			btn_ratio_1x1.setImageResource(R.drawable.subicon_crop_1_1);
			btn_ratio_3x2.setImageResource(R.drawable.subicon_crop_3_2_h);
			btn_ratio_3x4.setImageResource(R.drawable.subicon_crop_3_4);
			btn_ratio_3x5.setImageResource(R.drawable.subicon_crop_3_5);
			btn_ratio_4x3.setImageResource(R.drawable.subicon_crop_4_3);
			btn_ratio_16x9.setImageResource(R.drawable.subicon_crop_16_9);
			btn_ratio_4x6.setImageResource(R.drawable.subicon_crop_4_6);
			btn_ratio_5x7.setImageResource(R.drawable.subicon_crop_5_7);
			break;
		case R.id.btn_ratio_3x4:
			imgView.setFixedAspectRatio(true);
    		imgView.setAspectRatio(30, 40);
    		btn_ratio_free.setImageResource(R.drawable.subicon_crop_free);
			btn_ratio_1x1.setImageResource(R.drawable.subicon_crop_1_1);
			btn_ratio_3x2.setImageResource(R.drawable.subicon_crop_3_2);
			btn_ratio_3x4.setImageResource(R.drawable.subicon_crop_3_4_h);
			btn_ratio_3x5.setImageResource(R.drawable.subicon_crop_3_5);
			btn_ratio_4x3.setImageResource(R.drawable.subicon_crop_4_3);
			btn_ratio_16x9.setImageResource(R.drawable.subicon_crop_16_9);
			btn_ratio_4x6.setImageResource(R.drawable.subicon_crop_4_6);
			btn_ratio_5x7.setImageResource(R.drawable.subicon_crop_5_7);
			break;
		case R.id.btn_ratio_3x5:
			imgView.setFixedAspectRatio(true);
    		imgView.setAspectRatio(30, 50);
    		btn_ratio_free.setImageResource(R.drawable.subicon_crop_free);
			btn_ratio_1x1.setImageResource(R.drawable.subicon_crop_1_1);
			btn_ratio_3x2.setImageResource(R.drawable.subicon_crop_3_2);
			btn_ratio_3x4.setImageResource(R.drawable.subicon_crop_3_4);
			btn_ratio_3x5.setImageResource(R.drawable.subicon_crop_3_5_h);
			btn_ratio_4x3.setImageResource(R.drawable.subicon_crop_4_3);
			btn_ratio_16x9.setImageResource(R.drawable.subicon_crop_16_9);
			btn_ratio_4x6.setImageResource(R.drawable.subicon_crop_4_6);
			btn_ratio_5x7.setImageResource(R.drawable.subicon_crop_5_7);
			break;
		case R.id.btn_ratio_4x3:
			imgView.setFixedAspectRatio(true);
    		imgView.setAspectRatio(40, 30);
    		btn_ratio_free.setImageResource(R.drawable.subicon_crop_free);
			btn_ratio_1x1.setImageResource(R.drawable.subicon_crop_1_1);
			btn_ratio_3x2.setImageResource(R.drawable.subicon_crop_3_2);
			btn_ratio_3x4.setImageResource(R.drawable.subicon_crop_3_4);
			btn_ratio_3x5.setImageResource(R.drawable.subicon_crop_3_5);
			btn_ratio_4x3.setImageResource(R.drawable.subicon_crop_4_3_h);
			btn_ratio_16x9.setImageResource(R.drawable.subicon_crop_16_9);
			btn_ratio_4x6.setImageResource(R.drawable.subicon_crop_4_6);
			btn_ratio_5x7.setImageResource(R.drawable.subicon_crop_5_7);
			break;
		case R.id.btn_ratio_16x9:
			imgView.setFixedAspectRatio(true);
    		imgView.setAspectRatio(160, 90);
    		btn_ratio_free.setImageResource(R.drawable.subicon_crop_free);
			btn_ratio_1x1.setImageResource(R.drawable.subicon_crop_1_1);
			btn_ratio_3x2.setImageResource(R.drawable.subicon_crop_3_2);
			btn_ratio_3x4.setImageResource(R.drawable.subicon_crop_3_4);
			btn_ratio_3x5.setImageResource(R.drawable.subicon_crop_3_5);
			btn_ratio_4x3.setImageResource(R.drawable.subicon_crop_4_3);
			btn_ratio_16x9.setImageResource(R.drawable.subicon_crop_16_9_h);
			btn_ratio_4x6.setImageResource(R.drawable.subicon_crop_4_6);
			btn_ratio_5x7.setImageResource(R.drawable.subicon_crop_5_7);
			break;
		case R.id.btn_ratio_4x6:
			imgView.setFixedAspectRatio(true);
    		imgView.setAspectRatio(40, 60);
    		btn_ratio_free.setImageResource(R.drawable.subicon_crop_free);
			btn_ratio_1x1.setImageResource(R.drawable.subicon_crop_1_1);
			btn_ratio_3x2.setImageResource(R.drawable.subicon_crop_3_2);
			btn_ratio_3x4.setImageResource(R.drawable.subicon_crop_3_4);
			btn_ratio_3x5.setImageResource(R.drawable.subicon_crop_3_5);
			btn_ratio_4x3.setImageResource(R.drawable.subicon_crop_4_3);
			btn_ratio_16x9.setImageResource(R.drawable.subicon_crop_16_9);
			btn_ratio_4x6.setImageResource(R.drawable.subicon_crop_4_6_h);
			btn_ratio_5x7.setImageResource(R.drawable.subicon_crop_5_7);
			break;
		case R.id.btn_ratio_5x7:
			imgView.setFixedAspectRatio(true);
    		imgView.setAspectRatio(50, 70);
    		btn_ratio_free.setImageResource(R.drawable.subicon_crop_free);
			btn_ratio_1x1.setImageResource(R.drawable.subicon_crop_1_1);
			btn_ratio_3x2.setImageResource(R.drawable.subicon_crop_3_2);
			btn_ratio_3x4.setImageResource(R.drawable.subicon_crop_3_4);
			btn_ratio_3x5.setImageResource(R.drawable.subicon_crop_3_5);
			btn_ratio_4x3.setImageResource(R.drawable.subicon_crop_4_3);
			btn_ratio_16x9.setImageResource(R.drawable.subicon_crop_16_9);
			btn_ratio_4x6.setImageResource(R.drawable.subicon_crop_4_6);
			btn_ratio_5x7.setImageResource(R.drawable.subicon_crop_5_7_h);
			break;
			
		case R.id.imgOk:
			// bitImage now points at the cropped bitmap, so onExit recycles the crop and not the
			// shown image.
			bitImage = imgView.getCroppedImage();
  	      	// createBitmap may return its source unchanged, so the copy call is what gives the
  	      	// shared field a separate mutable bitmap that survives the recycle in onExit.
  	      	CommonUtils.imgBitmap = Bitmap.createBitmap(bitImage).copy(Bitmap.Config.ARGB_8888, true);
	      	
	      	Intent i = new Intent();
		    // The caller gets back the same path it sent; the image itself travels through
		    // CommonUtils.imgBitmap, not the intent.
		    i.putExtra("path", path);
		   
	      	setResult(RESULT_OK, i);
	      	// setResult must come before finish inside onExit, or the result would not reach the
	      	// caller.
	      	onExit();
			
			break;	
		case R.id.imgCancel:
			// Cancel reuses the back behaviour, so both paths end with no result set.
			onBackPressed();
			break;
		}				
	}
}
