/*
 * Lets the user turn an image a quarter turn either way or mirror it left-right or top-bottom,
 * then hands the result back through CommonUtils.imgBitmap. All edits go to bitImage, a private
 * mutable copy shown in imgView. Each button press lays an overlay ImageView with the same
 * drawable over imgView and animates it for 1.5 s. Only when the animation ends is the real change
 * applied to bitImage, through rotate or flip. While mSelAngle or mSelInvert is set, further
 * presses, OK and back are ignored; mHandlerRemove clears both 100 ms after the animation ends.
 */
package com.cyrinix.photocrackerpro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cyrinix.photocrackerpro.animation.util.ViewRotateTranslateThenScaleAnimation;
import com.cyrinix.photocrackerpro.utills.SMLog;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class ActivityRotate extends Activity implements OnClickListener {
	Bitmap croppedImage, bitImage;
	RelativeLayout mLayoutMain;
	int screenWidth = 0, screenHeight = 0;
	/**
	 * Polls every 100 ms until the main layout has been measured, then stores its size. rotate and
	 * rotateAnimation use screenWidth and screenHeight as the area the image must fit, so they
	 * rely on this having completed.
	 */
	Handler mWidthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLayoutMain.getWidth() > 0) {
				//init screen width
				screenWidth = mLayoutMain.getWidth();
				screenHeight = mLayoutMain.getHeight();
			} else {
				mWidthHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	/**
	 * -1 means no rotation animation is running; otherwise it holds the angle, -90 or 90, of the
	 * one in flight.
	 */
	float mSelAngle = -1;
	ImageView mSelImageView;
	/**
	 * Ends an animation by removing the overlay and resetting both markers, so the buttons, OK and
	 * back respond again.
	 */
	Handler mHandlerRemove = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLayoutMain.removeView(mSelImageView);
			mSelAngle = -1;
			mSelInvert = 0;
		}
	};
	/**
	 * 0 means no flip animation is running; -1 marks a left-right mirror and 1 a top-bottom
	 * mirror.
	 */
	float mSelInvert = 0;
	private int rotation;
	private ImageView imgView;
	private String path;
	private int layoutWidth;
	private int layoutHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rotate);
		SMLog.e("DEBUG", String.format("ActivityRotate"));
		
		imgView = (ImageView)findViewById(R.id.cropImageView);
		// Works on a mutable ARGB_8888 copy, so the shared bitmap is left alone until OK writes
		// the result back.
		bitImage = CommonUtils.imgBitmap.copy(Config.ARGB_8888, true);
		
		path = getIntent().getStringExtra("path");
		layoutWidth = getIntent().getIntExtra("layoutWidth", LayoutParams.WRAP_CONTENT);
		layoutHeight = getIntent().getIntExtra("layoutHeight", LayoutParams.WRAP_CONTENT);
		
		mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		LayoutParams params = (android.widget.RelativeLayout.LayoutParams) imgView.getLayoutParams();
		// Gives imgView the caller's layout size, or WRAP_CONTENT when the extras are absent.
		params.width = layoutWidth;
		params.height = layoutHeight;
	    Rotation rotationExtra = (Rotation) getIntent().getSerializableExtra("rotation");
	    rotation = 0;
	    switch (rotationExtra) {
		case ROTATION_90:
			rotation = 90;
		case ROTATION_180:
			rotation = 180;
		case ROTATION_270:
			rotation = 270;
			break;
		default:
			break;
		}
	    // An image flagged hori that was not just picked is mirrored once before editing starts.
	    if(getIntent().getBooleanExtra("hori", false) && !getIntent().getBooleanExtra("isPick", false)) {
	    	flip(true);
	    }
	    
	    btn_rotate_ccw = findViewById(R.id.btn_rotate_ccw);
	    btn_rotate_ccw.setOnClickListener(this);
	    
	    btn_rotate_cw = findViewById(R.id.btn_rotate_cw);
	    btn_rotate_cw.setOnClickListener(this);
	    
	    btn_flip_left = findViewById(R.id.btn_flip_left);
	    btn_flip_left.setOnClickListener(this);
	    
	    btn_flip_top = findViewById(R.id.btn_flip_top);
	    btn_flip_top.setOnClickListener(this);
	    
	    findViewById(R.id.imgOk).setOnClickListener(this);
	    findViewById(R.id.imgCancel).setOnClickListener(this);
	    findViewById(R.id.btnInit).setOnClickListener(this);
	    
	    imgView.setImageBitmap(bitImage);
	    // Starts the polling that fills in screenWidth and screenHeight.
	    mWidthHandler.sendEmptyMessageDelayed(0, 100);
	}
    
	private View btn_rotate_ccw, btn_rotate_cw, btn_flip_left, btn_flip_top;
	/**
	 * Replaces bitImage with a mirrored copy: a scale of -1 on x mirrors left-right, and -1 on y
	 * mirrors top-bottom.
	 */
	public void flip(boolean isHori) {
		Matrix matrix = new Matrix();
		if (isHori) 
			matrix.setScale(-1, 1); // horizontal
		else 
			matrix.setScale(1, -1); // vertical
		
		Bitmap dstBmp = Bitmap.createBitmap(bitImage, 0, 0, 
		bitImage.getWidth(), bitImage.getHeight(), matrix, true); 
		// createBitmap can return the source itself. The old bitmap is recycled only when a new
		// one was made, and the view is cleared first so it never draws a recycled bitmap.
		if(dstBmp != bitImage) {
			Log.e("Joe", " !!! ok ");
			imgView.setImageBitmap(null);
			imgView.setImageDrawable(null);
			bitImage.recycle();
			bitImage = null;
			bitImage = dstBmp;
		}
		imgView.setImageBitmap(bitImage);
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing while an animation runs, because its end callback still needs bitImage
		// and imgView.
		if(mSelAngle == -1 && mSelInvert == 0) {
	    	if(bitImage != null) {
	    		imgView.setImageBitmap(null);
	    		bitImage.recycle();
	    		bitImage = null;
	    	}
	    	finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_rotate_ccw:
			rotateAnimation(-90);
			break;
		case R.id.btn_rotate_cw:
			rotateAnimation(90);
			break;
		case R.id.btn_flip_left:
			invertAnimation(-1);
			break;
		case R.id.btn_flip_top:
			invertAnimation(1);
			break;
		case R.id.imgOk:
		{
			if(mSelAngle == -1 && mSelInvert == 0) {
				// The copy is taken before onExit recycles bitImage; the caller gets its path back
				// unchanged.
				CommonUtils.imgBitmap = bitImage.copy(Config.ARGB_8888, true);
				Intent intent = new Intent();
				intent.putExtra("path", path);
		        setResult(RESULT_OK, intent);
		        onExit();
			}
		}
			break;
		case R.id.imgCancel:
			onBackPressed();
	        break;
		case R.id.btnInit:
			break;
		default:
			break;
		}
	}
	
	public void onExit() {
		if(bitImage != null) {
			imgView.setImageBitmap(null);
    		bitImage.recycle();
    		bitImage = null;
    	}
		finish();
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
     * Rotates bitImage by angle degrees, then resizes imgView to the largest size that keeps the
     * bitmap's aspect ratio and fits the measured layout. Example: an 800x1200 result in a
     * 1080x1600 layout has ratio 0.667, which is not above 0.675, so the height becomes 1600 and
     * the width 1600*800/1200 = 1066.
     */
    public void rotate(int angle) {
    	Matrix matrix = new Matrix();  
        matrix.postRotate(angle);  

        Bitmap dstBmp = Bitmap.createBitmap(bitImage, 0, 0, bitImage.getWidth(), bitImage.getHeight(), matrix, true);  
		if(dstBmp != bitImage) {
			imgView.setImageBitmap(null);
			imgView.setImageDrawable(null);
			bitImage.recycle();
			bitImage = null;
			bitImage = dstBmp;
		}
		imgView.setImageBitmap(bitImage);
		
		int newWidth, newHeight;
		if ((float)bitImage.getWidth()/bitImage.getHeight() > (float)screenWidth/screenHeight) {
			newWidth = screenWidth;
			newHeight = (int) ((float)screenWidth*bitImage.getHeight()/bitImage.getWidth());
		} else {
			newHeight = screenHeight;
			newWidth = (int) ((float)screenHeight*bitImage.getWidth()/bitImage.getHeight());
		}
		LayoutParams params = (android.widget.RelativeLayout.LayoutParams) imgView.getLayoutParams();
		
		params.width = newWidth;
		params.height = newHeight;
		imgView.setLayoutParams(params);
    }
    
    private void rotateAnimation(float angle) {
    	if(mSelAngle != -1 || mSelInvert != 0)
    		return;
    	mSelAngle = angle;
    	// The overlay copies imgView's position and size and uses FIT_XY, so it starts aligned
    	// pixel for pixel with the image.
    	mSelImageView = new ImageView(this);
    	int left = imgView.getLeft();
    	int top = imgView.getTop();
    	int w = imgView.getWidth();
    	int h = imgView.getHeight();
    	LayoutParams params = new RelativeLayout.LayoutParams(w, h);
    	
    	params.leftMargin = left;
    	params.topMargin = top;
    	mSelImageView.setImageDrawable(imgView.getDrawable());
    	mSelImageView.setScaleType(ScaleType.FIT_XY);
    	mLayoutMain.addView(mSelImageView, params);
    	float scale;
    	// After a quarter turn, h lies along the layout width and w along its height, so the scale
    	// is chosen to make the turned overlay fit the layout. Example: w=1080 and h=720 in a
    	// 1080x1600 layout give 0.667, not above 0.675, so scale = 1600/1080 ≈ 1.48, turning the
    	// overlay into about 1067x1600.
    	if(((float)h / w) > ((float)screenWidth / screenHeight))
    		scale = (screenWidth / (float)h);
    	else
    		scale = (screenHeight / (float)w);
    	ViewRotateTranslateThenScaleAnimation animation = new ViewRotateTranslateThenScaleAnimation(mSelImageView,
    			angle, 0, 0, scale, scale);
    	animation.setAnimationListener(new Animation.AnimationListener() {
    	    public void onAnimationStart(Animation animation) {
    	    	imgView.setVisibility(View.INVISIBLE);
    	    }

    	    public void onAnimationEnd(Animation animation) {
    	    	// the overlay stays up 100 ms more: it lets go of the bitmap that rotate recycles
    	    	mSelImageView.setImageDrawable(null);
    	    	// mSelAngle still holds the angle here, because mHandlerRemove only resets it 100
    	    	// ms later.
    	    	rotate((int)mSelAngle);
    	    	imgView.setVisibility(View.VISIBLE);
    	    	mHandlerRemove.sendEmptyMessageDelayed(0, 100);
    	    }

    	    public void onAnimationRepeat(Animation animation) {
    	    }
    	});
    	animation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),  
                android.R.anim.decelerate_interpolator));
    	animation.setDuration(1500);
    	mSelImageView.startAnimation(animation);
    }
    
    /**
     * Uses the same overlay flow as rotateAnimation, but animates a scale of -1 on one axis with
     * no rotation, so the overlay mirrors in place.
     */
    private void invertAnimation(float invert) {
    	if(mSelAngle != -1 || mSelInvert != 0)
    		return;
    	mSelInvert = invert;
    	mSelImageView = new ImageView(this);
    	int left = imgView.getLeft();
    	int top = imgView.getTop();
    	int w = imgView.getWidth();
    	int h = imgView.getHeight();
    	LayoutParams params = new RelativeLayout.LayoutParams(w, h);
    	
    	params.leftMargin = left;
    	params.topMargin = top;
    	mSelImageView.setImageDrawable(imgView.getDrawable());
    	mSelImageView.setScaleType(ScaleType.FIT_XY);
    	mLayoutMain.addView(mSelImageView, params);
    	float scaleX, scaleY;
    	// -1, from the flip-left button, mirrors left-right; any other value mirrors top-bottom.
    	if(invert == -1) {
    		scaleX = -1;
    		scaleY = 1;
    	} else {
			scaleX = 1;
    		scaleY = -1;
    	}
    	ViewRotateTranslateThenScaleAnimation animation = new ViewRotateTranslateThenScaleAnimation(mSelImageView,
    			0, 0, 0, scaleX, scaleY);
    	animation.setAnimationListener(new Animation.AnimationListener() {
    	    public void onAnimationStart(Animation animation) {
    	    	imgView.setVisibility(View.INVISIBLE);
    	    }

    	    public void onAnimationEnd(Animation animation) {
    	    	mSelImageView.setImageDrawable(null);
    	    	// The stored marker, not the parameter, chooses the direction, and it is still set
    	    	// at this point.
    	    	if(mSelInvert == -1)
    	    		flip(true);
    	    	else
    	    		flip(false);
    	    	imgView.setVisibility(View.VISIBLE);
    	    	mHandlerRemove.sendEmptyMessageDelayed(0, 100);
    	    }

    	    public void onAnimationRepeat(Animation animation) {
    	    }
    	});
    	animation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),  
                android.R.anim.decelerate_interpolator));
    	animation.setDuration(1500);
    	mSelImageView.startAnimation(animation);
    }
}
