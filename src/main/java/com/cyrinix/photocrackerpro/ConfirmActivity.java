/*
 * Shows a just-taken photo, lets the user share it, and shows a banner ad beneath it. onCreate
 * decodes the file, then modifyImage rotates it by its EXIF tag, mirrors it for the front camera
 * and records its size in CARD_WIDTH/CARD_HEIGHT. After that, savePhoto may rewrite the file at a
 * smaller size. mHandler polls every 100 ms until the container has a width, then sizes the photo
 * and its shadow to the largest box of the photo's aspect ratio that fits. Sharing passes a
 * FileProvider URI for the same file, and Back returns to MainActivity.
 */
package com.cyrinix.photocrackerpro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConfirmActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * CARD_* come from the bitmap in modifyImage; SHADOW_MARGIN is replaced with 8dp in pixels in
	 * onCreate, before the handler reads it.
	 */
	int CARD_WIDTH = 0,CARD_HEIGHT = 0,SHADOW_MARGIN = 1;
	int SCREEN_WIDTH = 0,SCREEN_HEIGHT=0;
	int LAYOUT_WIDTH = 0,LAYOUT_HEIGHT=0;
	
	ImageView mImgFrameShadow,mImgThumb;
	
	RelativeLayout mLayoutContainer,mLayoutMain;
	
	Bitmap mBitmap;
	
	String mFilePath = "";
	AdView adView;
	SharedPreferences pref = null;
	InterstitialAd interstitial;
	/**
	 * Set by loadBannerAd: -1 no banner, 0 AdView banner, 1 image banner loaded from a stored URL.
	 */
	int mAdType = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirm);
		SMLog.e("DEBUG",String.format("ConfirmActivity"));
		
		pref = getSharedPreferences("PhotoCracker_camera",Activity.MODE_PRIVATE);
		TextView mTxtTitle = (TextView)findViewById(R.id.txtMainTitle);
		if(!CommonUtils.getLanguagCode(this).equals("ru"))
			mTxtTitle.setTypeface(Typeface.createFromAsset(getAssets(),"title_font.ttf"));
		
		// One path serves decoding, EXIF reading, rewriting and sharing.
		mFilePath = getIntent().getStringExtra("data");
		
		getIntent().getIntExtra("type", 2);
		
		mBitmap = CommonUtils.getBitmap(Uri.parse("file://" + mFilePath), this, 768*1200);
		
		// Must follow decoding and come before savePhoto and the layout pass, because it replaces
		// mBitmap and sets CARD_*.
		modifyImage();
		
		// 8dp converted to pixels, e.g. 16 px at a density of 2.0.
		SHADOW_MARGIN = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		
		
		mLayoutContainer = (RelativeLayout)findViewById(R.id.layoutContainer);
		mLayoutMain = (RelativeLayout)findViewById(R.id.layoutMain);
		mImgFrameShadow = (ImageView)findViewById(R.id.imgFrameShadow);
		mImgThumb = (ImageView)findViewById(R.id.imgThumb);
		
		findViewById(R.id.imgShare).setOnClickListener(this);
		
		// Reserves banner height for the bottom bar; loadBannerAd collapses it to 0 for pro users
		// or an unknown ad type.
		int height = AdSize.BANNER.getHeightInPixels(this);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.layout_bottom).getLayoutParams();
		lp.height =  height;
		findViewById(R.id.layout_bottom).setLayoutParams(lp);
		
		loadBannerAd();
		
		// Runs after modifyImage, so a rewritten file is already upright and mirrored.
		savePhoto();
		
		mHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * Chooses the banner from stored preferences. A pro flag or an unknown type collapses the bar.
	 * Type 0 builds an AdView from a stored unit id, and type 1 loads an image from a stored URL
	 * that opens a link when tapped. A missing id or URL leaves mAdType at -1 and the bar empty
	 * but still sized.
	 */
	private void loadBannerAd()
	{
		SharedPreferences prefs = getSharedPreferences("PhotoCrackerPro", Activity.MODE_PRIVATE);
		if(prefs.getBoolean("is_pro", false))
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.layout_bottom).getLayoutParams();
			lp.height = 0;
			findViewById(R.id.layout_bottom).setLayoutParams(lp);
			return;
		}
		
		SharedPreferences prefads = getSharedPreferences("PhotoCrackerPro", Activity.MODE_PRIVATE);
		int adTypes = prefads.getInt("banneradtype", 0);
		if(adTypes == 0)
		{
			String adid = prefads.getString("banneradid", "");
			if(adid.equals(""))
			{
				mAdType = -1;
				return;
			}
			
			mAdType = 0;
			adView = new AdView(this);
			adView.setAdUnitId(adid);
			adView.setAdSize(AdSize.BANNER);
			
			LinearLayout layout_bottom = (LinearLayout)findViewById(R.id.layout_bottom);
			layout_bottom.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			
			adView.loadAd(adRequest);
		}else if(adTypes == 1)
		{
			final String adUrl = prefads.getString("banneradurl", "");
			String banner = prefads.getString("banneradbanner", "");
			if(adUrl.equals("") || banner.equals(""))
			{
				mAdType = -1;
				return;
			}
			mAdType = 1;
			
			ImageView img = new ImageView(this);
			LinearLayout layout_bottom = (LinearLayout)findViewById(R.id.layout_bottom);
			layout_bottom.addView(img, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			ImageLoader.getInstance().displayImage(banner, img, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					// The click handler is attached only once an image has loaded, so an empty bar
					// does nothing when tapped.
					if(bitmap != null)
					{
						ImageView mImage = (ImageView)view;
						mImage.setImageBitmap(bitmap);
						FadeInBitmapDisplayer.animate(mImage,500);
						
						mImage.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Any failure to open the link, such as no app to handle it, is
								// swallowed.
								try
								{
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(adUrl));
								    startActivity(intent);
								}catch(Exception e)
								{
									
								}
							}
						});
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}else
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.layout_bottom).getLayoutParams();
			lp.height = 0;
			findViewById(R.id.layout_bottom).setLayoutParams(lp);
			return;
		}
		
		
		
	}
	
	
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// wait until the container has been laid out
			if (mLayoutContainer.getWidth() > 0) 
			{
				Log.e("admob","height="+AdSize.BANNER.getHeightInPixels(ConfirmActivity.this));
				SCREEN_WIDTH = mLayoutContainer.getWidth() - 2*SHADOW_MARGIN;
				SCREEN_HEIGHT = mLayoutContainer.getHeight() - 2*SHADOW_MARGIN;
				
				// Comparing ratios picks the side that limits the fit. A 3000x4000 card (0.75) in
				// a 1000x1500 area (0.667) is width-limited: 1000 wide, 1000/0.75 = 1333 high.
				float layout_ratio = (float)CARD_WIDTH / (float)CARD_HEIGHT;
				float screen_ratio = (float)SCREEN_WIDTH / (float)SCREEN_HEIGHT;
				
				
				if(layout_ratio > screen_ratio)
				{
					LAYOUT_WIDTH = SCREEN_WIDTH;
					LAYOUT_HEIGHT = (int)((float)SCREEN_WIDTH / layout_ratio);
				}else
				{
					LAYOUT_HEIGHT = SCREEN_HEIGHT;
					LAYOUT_WIDTH = (int)((float)SCREEN_HEIGHT * layout_ratio);
				}
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImgFrameShadow.getLayoutParams();
				// The shadow extends one margin beyond the photo on each side.
				params.width = LAYOUT_WIDTH + 2*SHADOW_MARGIN;
				params.height = LAYOUT_HEIGHT + 2*SHADOW_MARGIN;
				mImgFrameShadow.setLayoutParams(params);
				mImgFrameShadow.setVisibility(View.VISIBLE);
				
				params = (RelativeLayout.LayoutParams)mLayoutMain.getLayoutParams();
				params.width = LAYOUT_WIDTH;
				params.height = LAYOUT_HEIGHT;
				mLayoutMain.setLayoutParams(params);
				
				
				mImgThumb.setImageBitmap(mBitmap);
				
			}else
			{
				// Not laid out yet; try again in 100 ms.
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	
	/**
	 * Quality 0 keeps the file untouched. Otherwise the longest side is scaled to 960, 640 or 427
	 * for indices 1 to 3. For example, 1200x1600 at index 2 gives 640/1600 = 0.4, which is
	 * 480x640.
	 */
	private void savePhoto()
	{
		int quality_index = pref.getInt("quality", 0);
		if(quality_index == 0)
			return;
		
		
		float width = mBitmap.getWidth();
		float height = mBitmap.getHeight();
		float maxsize = 1;  
		if(width < height)
		{
			maxsize = height;
		}else
		{
			maxsize = width;
		}
		
		int max = 1;
		if(quality_index == 0)
		{
			max = 1280;
		}else if(quality_index == 1)
		{
			max = 960;
		}else if(quality_index == 2)
		{
			max = 640;
		}else if(quality_index == 3)
		{
			max = 427;
		}
		
		
		float selectedratio = max / maxsize;
		
		width *= selectedratio;
		height *= selectedratio;
		
		
		// Filtering off means nearest-neighbour sampling.
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(mBitmap, (int)width, (int)height, false);
		
		FileOutputStream out = null;
		 
        try {
            // Overwrites the photo file itself, as JPEG at quality 100.
            out =  new FileOutputStream(new File(mFilePath));
            
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		
	}
	
	/**
	 * Reads the EXIF orientation from the file and rotates the bitmap to match; an unreadable tag
	 * leaves the orientation at 0 and the bitmap unrotated.
	 */
	private void modifyImage()
	{
		// Stays 0 when the tag is missing or unreadable, which matches none of the rotate cases.
		int orientation = 0;
		try
		{
			ExifInterface exif = new ExifInterface(mFilePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
		{
			mBitmap = rotate(mBitmap, 90);
		}else
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
			{
				mBitmap = rotate(mBitmap, 180);
			}else
				if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				{
					mBitmap = rotate(mBitmap, 270);
				}
		
		
		//flip bitmap for front camera
		boolean isFlip = getIntent().getBooleanExtra("isFront", false);
		if(isFlip)
		{
			mBitmap = flip(mBitmap);
		}
		
		
		CARD_WIDTH = mBitmap.getWidth();
		CARD_HEIGHT = mBitmap.getHeight();
	}
	
	/**
	 * Mirrors horizontally with a -1 x scale. On OutOfMemoryError it returns the source unchanged.
	 */
	private Bitmap flip(Bitmap src)
	{
		if(src == null)
			return src;
		
		Bitmap dst = src;
        try {
        	Matrix m = new Matrix();
            m.setScale(-1, 1);
            
            dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return src;
        } 
		
		// createBitmap may hand back the same instance, and recycling it would destroy the result;
		// the source is freed only when a new bitmap was made.
		if (src == dst) {
            return dst;
        }
        src.recycle();
        return dst;
	}

    /**
     * Same contract as flip: returns src for 0 degrees, null input or OutOfMemoryError, and
     * recycles src only after a separate bitmap is created.
     */
    private Bitmap rotate(Bitmap src, int degree) {
        if (degree == 0 || src == null) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, src.getWidth(), src.getHeight());
        Bitmap dst = src;
        try {
            dst = Bitmap.createBitmap(src, 0, 0,
                    src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return src;
        }
        if (src == dst) {
            return dst;
        }
        src.recycle();
        return dst;
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.imgShare)
		{
			// The authority is the package name plus ".fileprovider"; a content URI lets the
			// receiving app read the file.
			Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider",new File(mFilePath));
			sendImage(uri);
		}
	}
	
	
	/**
	 * ShareCompat builds the base intent, which is then given ACTION_SEND and the image URI as
	 * EXTRA_STREAM.
	 */
	public void sendImage(Uri path) 
    {
		SMLog.e("DEBUG",String.format("sendImage.uri:%s",path.toString()));
        Intent shareIntent = null;
        shareIntent = ShareCompat.IntentBuilder.from(this)
                .setType("image/jpg")
                .getIntent()
                .setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, path);
        startActivity(shareIntent);
    }
	
	@Override
	public void onBackPressed() 
	{
		// Starts MainActivity with isfirst false and closes this screen instead of going back to
		// the camera.
		Intent kk = new Intent(this,MainActivity.class);
		kk.putExtra("isfirst", false);
		startActivity(kk);
		finish();
	}
	
	@Override
	public void onDestroy() 
	{
		// Frees the displayed bitmap's pixels once the activity is gone.
		super.onDestroy();
		if(mBitmap != null)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
