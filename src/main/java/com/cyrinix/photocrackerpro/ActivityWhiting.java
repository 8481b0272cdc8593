/*
 * Lets the user whiten a photo with a strength slider and hands the result back through
 * CommonUtils.imgBitmap. onCreate copies the shared bitmap into bitImage, optionally mirrors it,
 * scales it to the layout size passed in the intent and shows it in a GPUImageView of that size.
 * Each slider change stores the value in density, and handleFilter rebuilds the filter chain: a
 * tone curve followed by density passes of an overlay blend with a fixed texture. OK captures the
 * filtered view into CommonUtils.imgBitmap and returns RESULT_OK with the incoming path; cancel
 * and back only free bitmaps and close.
 */
package com.cyrinix.photocrackerpro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cyrinix.photocrackerpro.utills.SMLog;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 피부미백처리
 */
public class ActivityWhiting extends Activity implements View.OnClickListener {


	private GPUImageView mGPUImageView;
	private SeekBar mSeekbar;
	private String path;

	private GPUImageOverlayBlendFilter oFilter;
	private GPUImageToneCurveFilter tFilter;
	private GPUImageFilterGroup gFilter;
	/**
	 * Seekbar progress; 0 means no effect, and each step adds one more overlay pass.
	 */
	private int density = 0;//down to up means normal to bright.

	/**
	 * Target size taken from the intent, -2 when the extra is absent; used both to scale bitImage
	 * and to size the view.
	 */
	private int layoutWidth;
	private int layoutHeight;

	/**
	 * Texture decoded for the overlay blend; recycled on OK or back.
	 */
	private Bitmap screenBitmap;

	/**
	 * Static, so it is shared by every instance of this activity; it is cleared on OK or back.
	 */
	static Bitmap bitImage;
	static Paint bitPaint;
	static Paint screenPaint;
	static Paint overlayPaint;
	static int WIDTH = 50;
	static int HEIGHT;

	int rotation;

	/*
	 * horizontal flip the source image.
	 *
	 * @param src The source bitmap.
	 *
	 * @return Bitmap The new bitmap object.
	 */
	public static Bitmap flip(Bitmap src) {
		// A null source comes back unchanged.
		if (src == null)
			return src;
		Bitmap dst;
		try {
			Matrix m = new Matrix();
			// A scale of -1 on x mirrors the image left to right.
			m.setScale(-1, 1);

			dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// On out-of-memory the untouched source is returned, so the caller gets a usable
			// bitmap, though not a flipped one.
			return src;
		}
		if (src == dst) { // some bitmap are immutable.
			return dst;
		}
		// The source is recycled once a distinct new bitmap exists, so callers must drop their
		// reference to it and use only the returned one.
		src.recycle();
		return dst;
	}

	/* Setting Rotation angle of the source image.
	 * angle - >0 : clockwise rotate.
	 *
	 *		 - <0 : counter colockwise rotate.
	 */
	public static Bitmap rotate(Bitmap src, int angle) {
		Bitmap dst;
		// An angle of 0 needs no work and returns the same object.
		if (angle == 0 || src == null)
			return src;
		Matrix m = new Matrix();
		m.setRotate(angle, src.getWidth(), src.getHeight());
		try{
			dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), m, true);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			return src;
		}


		if (src == dst) { // some bitmap are immutable.
			return dst;
		}
		// Same ownership rule as flip: a distinct result recycles the source.
		src.recycle();
		return dst;
	}

	float bubbleSize = 10f;

	/**
	 * Handed to the GPUImageView in onCreate; it adds nothing beyond the default message handling.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

	float smudgeAmount = 5.5f;

	/**
	 * 필터처리
	 */
	public void handleFilter()	{
		gFilter = new GPUImageFilterGroup();
		// Density 0 shows a plain pass-through filter, and the new group is left unused.
		if(this.density == 0)	{
			mGPUImageView.setFilter(new GPUImageFilter());
			return;
		}
		// The tone curve runs first and the overlay then repeats; e.g. density 3 gives the tone
		// curve plus three overlay blends, all using the same filter object.
		gFilter.addFilter(tFilter);

		try{
			for(int i = 0; i < density; i ++)	{
				gFilter.addFilter(oFilter);
			}
		}catch(Exception ex){

		}
		mGPUImageView.setFilter(gFilter);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		if(bitImage != null){
			bitImage.recycle();
			bitImage = null;
		}
		if(screenBitmap != null){
			screenBitmap.recycle();
			screenBitmap = null;
		}
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgOk:

			try {
				Bitmap bitmap = mGPUImageView.capture();
				// createBitmap followed by copy yields a mutable ARGB_8888 bitmap held by
				// CommonUtils, so the captured one can be recycled. An interrupted capture is only
				// printed, and the result is still reported as OK.
				CommonUtils.imgBitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true);
				if(bitmap != null)
					bitmap.recycle();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent();
			// The incoming path is returned unchanged with the result.
			intent.putExtra("path", path);
			setResult(Activity.RESULT_OK,intent);

			if(bitImage != null){
				bitImage.recycle();
				bitImage = null;
			}
			if(screenBitmap != null){
				screenBitmap.recycle();
				screenBitmap = null;
			}

			onExit();
			break;

		case R.id.imgCancel:
			// Cancel goes through the back path, so no result is set and the caller receives the
			// default canceled result.
			onBackPressed();
			break;

		default:
			break;

		}
	}


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window format and dithering are set before the content view exists, so the preview
		// renders in 32-bit colour.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		// Must come before setContentView, as the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		path = getIntent().getStringExtra("path");

		// Requires the caller to have set CommonUtils.imgBitmap; the copy is mutable ARGB_8888.
		bitImage = Bitmap.createBitmap(CommonUtils.imgBitmap).copy(Bitmap.Config.ARGB_8888, true);
		// Mirrors only when "hori" is true and "isPick" is false.
		if(getIntent().getBooleanExtra("hori", false) && !getIntent().getBooleanExtra("isPick", false))
			bitImage = flip(bitImage);


		layoutWidth = getIntent().getIntExtra("layoutWidth", -2);
		layoutHeight = getIntent().getIntExtra("layoutHeight", -2);

		// Only a width mismatch triggers scaling. E.g. an image 1080 wide with a 720x960 layout
		// becomes 720x960, but an image with a matching width and a different height is kept as
		// is.
		if(layoutWidth != bitImage.getWidth()){
			Bitmap bitTmp = Bitmap.createScaledBitmap(bitImage, layoutWidth, layoutHeight, true);
			bitImage.recycle();
			bitImage = null;
			bitImage = bitTmp;
		}

		bitPaint = new Paint();
		bitPaint.setAntiAlias(true);
		bitPaint.setFilterBitmap(true);
		bitPaint.setDither(true);

		screenPaint = new Paint();
		screenPaint.setAntiAlias(true);
		screenPaint.setFilterBitmap(true);
		screenPaint.setDither(true);
		screenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));


		setContentView(R.layout.activity_whiting);

		SMLog.e("DEBUG", String.format("ActivityWhiting"));

		mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage);
		mGPUImageView.setmHandler(mHandler);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGPUImageView.getLayoutParams();
		layoutParams.width = layoutWidth;
		layoutParams.height = layoutHeight;
		mGPUImageView.setLayoutParams(layoutParams);

		mGPUImageView.setImage(bitImage);



		mSeekbar = (SeekBar) findViewById(R.id.seekbarRange);
		// Each progress change, including the one made in onResume, rebuilds the filter at once.
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1,
					boolean arg2) {
				density = arg1;
				handleFilter();

			}
		});

		findViewById(R.id.imgOk).setOnClickListener(this);
		findViewById(R.id.imgCancel).setOnClickListener(this);
		gFilter = new GPUImageFilterGroup();
		// Built once per instance; the tone curve is read from a raw curve resource.
		if(tFilter == null){
			tFilter = new GPUImageToneCurveFilter();
			tFilter.setFromCurveFileInputStream(this.getResources().openRawResource(R.raw.contrast2));
		}
		if(oFilter == null){
			oFilter = new GPUImageOverlayBlendFilter();
			// The decoded texture is kept in screenBitmap so the exit paths can recycle it.
			screenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.whitenning);
			oFilter.setBitmap(screenBitmap);
		}



	}

	/**
	 * Exiting Function of GUI.
	 */
	public void onExit() {
		finish();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()	{
		super.onResume();
		// Starts at strength 2, which fires onProgressChanged and applies the first filter; by now
		// onCreate has created both filters.
		mSeekbar.setProgress(2);
	}


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();


	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

}
