/*
 * Lets the user rotate or mirror a photo (type 1) or apply GPU filters with an exposure slider
 * (type 2), then saves the rendered result as a JPEG and returns its file URI. onCreate loads the
 * bitmap and wires the controls. mHandler waits for the frame's real size, then sizes the GPU view
 * and, in filter mode, sets up the category tabs. rotate and invert play an animation on an
 * overlay copy, then swap in a transformed bitmap and a new GPUImageView. mSelAngle and mSelInvert
 * act as a gate that blocks overlapping transforms and saving, and mTabHideHandler hides the tool
 * menus after five idle seconds, with each interaction restarting that timer.
 */
package com.cyrinix.photocrackerpro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.animation.util.ViewRotateTranslateThenScaleAnimation;
import com.cyrinix.photocrackerpro.filtercamera.EditFilterAdapter;
import com.cyrinix.photocrackerpro.filtercamera.ui.VerticalSeekBar;
import com.cyrinix.photocrackerpro.filtercamera.utils.GPUImageFilterTools;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.meetme.android.horizontallistview.HorizontalListView.OnScrollStateChangedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Implements the tab group's listener itself, so switching among the three filter categories lands
 * in onCheckedChanged.
 */
public class CollageEditActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	/**
	 * Current working bitmap; each finished rotate or invert swaps in a transformed copy and
	 * recycles the previous one after detaching it from the overlay view.
	 */
	Bitmap mBitmap;
	GPUImageView mGpuImageView;
	/**
	 * mLayoutFrame is the whole editing area that takes touches and hosts the overlay; mLayoutWork
	 * wraps the GPU view and is resized together with it.
	 */
	RelativeLayout mLayoutFrame,mLayoutWork;
	HorizontalListView mListFilterView;
	LinearLayout mSubMenuRotate;
	
	/**
	 * Size of mLayoutFrame, filled in once by mHandler after layout and zero until then;
	 * fixLayoutSize and rotate's scale both depend on it.
	 */
	float screenWidth, screenHeight;
	private GestureDetector mGestureDetector;
	/**
	 * Points at the vignette filter at first; the first setFilter call repoints it at the exposure
	 * filter, after which the seek bar drives exposure.
	 */
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	private GPUImageExposureFilter ex;
	private GPUImageVignetteFilter vfilter;
	private RadioGroup rg_filter;
	private RadioButton rb_filter_people;
	private RadioButton rb_filter_art;
	private RadioButton rb_filter_light;
	private EditFilterAdapter fAdapter;
	//the current filter category (41 people, 42 art, 43 light)
	private int FilterCateMode = 41;
	private int preFilter;
	/**
	 * Selected filter code: 200 plus the list position on the people tab, while other tabs map
	 * through the adapter's convertRToVPos.
	 */
	int mFilterMode = 0;
	/**
	 * 1 opens the rotate tools and 2 the filter tools; read from the "type" extra, whose default
	 * of 0 opens neither.
	 */
	int mType = 1; // rotate;
	private VerticalSeekBar sb_exposure;
	private int preFilterCateMode = 41 ;
	/**
	 * Horizontal scroll offset remembered per category, so returning to a tab restores where its
	 * list was.
	 */
	private int scrollPeople , scrollArt, scrollLight ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collageedit);

		SMLog.e("DEBUG", String.format("CollageEditActivity"));
		
		mGpuImageView = (GPUImageView) findViewById(R.id.imgMain);
		
		String fileName = getIntent().getStringExtra("data");
		mType = getIntent().getIntExtra("type", 0);
		mFilterMode = 200;
		// The same bitmap is shown now and set again by mHandler once the layout size is known.
		mBitmap=CommonUtils.getBitmap(Uri.parse(fileName), this, 921600 );
		mGpuImageView.setImage(mBitmap);
		mListFilterView = (HorizontalListView) findViewById(R.id.subMenuFilter);
		mSubMenuRotate = (LinearLayout) findViewById(R.id.subMenuRotate);
		mLayoutWork = (RelativeLayout) findViewById(R.id.layoutWork);
		mLayoutFrame = (RelativeLayout) findViewById(R.id.linearLayoutMain);
		//filter
    	vfilter  = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),new float[] { 0.3f,0.3f,0.3f },0.3f,0.75f);
    	// Vignette centred at the middle of the image; until setFilter runs, the seek bar adjusts
    	// this filter.
    	mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vfilter);
    	sb_exposure = (VerticalSeekBar) findViewById(R.id.sb_exposure);

        sb_exposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only changes flagged fromUser reach the filter, and requestRender makes the GPU
				// view draw again with the adjusted value.
				if(mFilterAdjuster != null && fromUser && mGpuImageView != null)
				{
					mFilterAdjuster.adjust(progress);
					mGpuImageView.requestRender();
				}					
			}
		});
        // Starts the bar at 10, the same value setFilter resets it to whenever a filter is
        // reapplied.
        sb_exposure.setProgressAndThumb(10);
		fAdapter = new EditFilterAdapter(this);
		mListFilterView.setAdapter(fAdapter);
		// Marks code 200, the first people-tab entry, as selected, matching mFilterMode.
		fAdapter.setFilterSelPosition(200);
		mListFilterView.setOnItemClickListener(item_filter);

	
		//initialize for different tasks
		if (mType == 1) {
			onButtonRotate(null);
			((TextView)findViewById(R.id.txtTitle)).setText(R.string.popup_rotate);
			findViewById(R.id.rg_filter).setVisibility(View.GONE);
			sb_exposure.setVisibility(View.GONE);
		}else if (mType == 2) {
			onButtonFilter(null);
			((TextView)findViewById(R.id.txtTitle)).setText(R.string.popup_filter);
			findViewById(R.id.txtTitle).setVisibility(View.GONE);
			sb_exposure.setVisibility(View.VISIBLE);
		}
		
		// Shared group that setFilter fills and hands to the GPU view.
		gFilter = new GPUImageFilterGroup();
		mGestureDetector = new GestureDetector(this, new MyGestureDetector());
		// Returns true, so the frame consumes every touch it receives and passes each one to the
		// gesture detector, whose fling handling shows or hides the tool menu.
		mLayoutFrame.setOnTouchListener(new OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event) {
            	if(null != mGestureDetector)
            		mGestureDetector.onTouchEvent(event);
            	
            	 return true;
            }
		});
		// Any scroll state change on the filter strip restarts the five-second auto-hide, so the
		// strip stays open while the user browses it.
		mListFilterView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(
					OnScrollStateChangedListener.ScrollState newState) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0,5000);
			}
		});
		// Starts polling for the frame's real size; mHandler does the layout-dependent setup.
		mHandler.sendEmptyMessageDelayed(0, 100);
		mTabHideHandler.sendEmptyMessageDelayed(0,5000);
	}

	/**
	 * Hides all menus first, then shows the rotate menu only if it was hidden; hideTabMenu cancels
	 * the auto-hide, so a menu opened here stays until another action.
	 */
	public void onButtonRotate(View sender){
		if(mSubMenuRotate.getVisibility()==View.VISIBLE) {
			hideTabMenu();
		}else {
			hideTabMenu();
			mSubMenuRotate.setVisibility(View.VISIBLE);
		}
	}

	public void onButtonFilter(View sender) {
		if(mListFilterView.getVisibility()==View.VISIBLE) {
			hideTabMenu();
		}else {
			hideTabMenu();
			mListFilterView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each rotate or mirror button restarts the five-second auto-hide, even when the transform is
	 * refused because one is still running.
	 */
	public void onButtonRotateLeft(View sender){
		rotate(-90);

		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0,5000);
	}

	public void onButtonRotateRight(View sender){		
		rotate(90);

		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0,5000);
	}

	/**
	 * -1 mirrors left-right and 1 mirrors top-bottom; see invert.
	 */
	public void onButtonInvertHor(View sender){		
		invert(-1);

		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0,5000);
	}

	public void onButtonInvertVer(View sender){		
		invert(1);

		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0,5000);
	}

	public void onButtonBack(View sender) {
		
		this.finish();
	}

	public void onButtonSave(View sender) {
		// Refused while a transform is running, that is, between its start and the overlay's
		// removal, when the GPU view may be detached.
		if (mSelAngle != -1 || mSelInvert != 0) {
			return;
		}
		String fileName = "";
		fileName = CommonUtils.PHOTOCRACKER_TEMP_FOLDER + "temp" + System.currentTimeMillis() + ".jpg";
		
		try {
        	// capture() returns what the GPU view renders, so the saved JPEG carries the filter
        	// and exposure, not the bare mBitmap.
        	Bitmap bmp = mGpuImageView.capture();
        	
        	FileOutputStream out = new FileOutputStream(new File(fileName));
        	bmp.compress(CompressFormat.JPEG,100,out);
        	out.close();
        	bmp.recycle();
        	
        	Intent i = new Intent();
            i.putExtra("data", "file://" + fileName);
            setResult(RESULT_OK, i);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		this.finish();
	}
	/**
	 * Idle markers: -1 and 0 mean no transform is running. rotate and invert set them,
	 * mHandlerRemove resets them, and every transform or save entry point checks both.
	 */
	float mSelAngle = -1;
	float mSelInvert = 0;
	ImageView mSelImageView;
	/**
	 * Runs 100 ms after a transform ends: it removes the overlay once the new GPU view is in
	 * place, reopens the gate and reapplies the current filter.
	 */
	Handler mHandlerRemove = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mLayoutFrame.removeView(mSelImageView);
			mSelAngle = -1;
			mSelInvert = 0;
			setFilter(mFilterMode);
		}
	};
	
	public void hideTabMenu() {
		mListFilterView.setVisibility(View.GONE);
		mSubMenuRotate.setVisibility(View.GONE);
		mTabHideHandler.removeMessages(0);
	}
	
	/**
	 * Returns a new bitmap sized to hold the rotated image, so 1600x1200 turned by 90 gives
	 * 1200x1600; any exception returns null.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle)
	{
	      try {
	           Matrix matrix = new Matrix();
	           matrix.postRotate(angle);
	           return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	      } catch (Exception e) {
	           Log.e("error", "rotate error");
	           return null;
	      }
	}

	/**
	 * -1 flips about the vertical axis and any other value about the horizontal axis; a negative
	 * scale in createBitmap yields a mirrored copy of the same size.
	 */
	public Bitmap InvertBitmap(Bitmap source, float direction)
	{
	      try {
	           Matrix matrix = new Matrix();
	           if (direction == -1) {
	        	   matrix.setScale(-1, 1);
	           }else {
	        	   matrix.setScale(1, -1);
	           }
	           return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	      } catch (Exception e) {
	           Log.e("error", "rotate error");
	           return null;
	      }
	}
	
	private void rotate(float angle) {
		if (mSelAngle != -1 || mSelInvert != 0) {
			return;
		}
		mSelAngle = angle;
		mSelImageView = new ImageView(this);
		// Sums the GPU view's offset inside mLayoutWork and mLayoutWork's offset inside the frame,
		// so the overlay lands exactly over the image it replaces.
		int ml = mGpuImageView.getLeft() + mLayoutWork.getLeft();
		int mt = mGpuImageView.getTop() + mLayoutWork.getTop();
		int mw = mGpuImageView.getWidth();
		int mh = mGpuImageView.getHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mw, mh);
		params.leftMargin = ml;
		params.topMargin = mt;
		mSelImageView.setImageBitmap(mBitmap);
		mSelImageView.setScaleType(ScaleType.FIT_XY);
		mLayoutFrame.addView(mSelImageView, params);
		
		
		double scale = 1;  
		// Picks the zoom that makes the turned image fit the frame, because after 90 degrees the
		// view's height becomes its width. For a 1080x1920 frame and a 1080x720 view, 720/1080 is
		// greater than 0.5625, so scale is 1080/720 = 1.5: width 1080 and height 1620.
		if ((mh * 1.f) / mw > (screenWidth*1.f) / screenHeight) {
			scale = (screenWidth * 1.f) / mh;
		}else {
			scale = (screenHeight * 1.f) / mw;
		}
		
		// No translation; the view turns by angle while scaling to the fit computed above.
		ViewRotateTranslateThenScaleAnimation animation = new ViewRotateTranslateThenScaleAnimation(mSelImageView, angle, 0, 0, (float) scale, (float) scale);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The GPU view is removed as the animation starts, so only the moving overlay is
				// seen.
				mLayoutWork.removeView(mGpuImageView);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Keeps the old bitmap so it can be recycled after the rotated copy exists and the
				// overlay no longer draws it.
				Bitmap bmp = mBitmap;
				Log.e("image", mBitmap.getWidth() + ", " + mBitmap.getHeight()) ;
				mBitmap = RotateBitmap(mBitmap, mSelAngle);
				Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight()) ;
				mSelImageView.setImageDrawable(null);
				bmp.recycle();
				// A fresh GPUImageView is built rather than re-adding the removed one, and
				// fixLayoutSize then sizes it to the new aspect.
				mGpuImageView=new GPUImageView(CollageEditActivity.this);
				mGpuImageView.setImage(mBitmap);
				mLayoutWork.addView(mGpuImageView);
				fixLayoutSize();
				
				setFilter(mFilterMode);
				
				// Overlay removal waits 100 ms, giving the new GPU view time to appear beneath it.
				mHandlerRemove.sendEmptyMessageDelayed(0, 100);
			}
		});
		animation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		animation.setDuration(1500);
		mSelImageView.startAnimation(animation);
	}
	
	private void invert(float direction) {
		if (mSelAngle != -1 || mSelInvert != 0) {
			return;
		}
		mSelInvert = direction;
		mSelImageView = new ImageView(this);
		int ml = mGpuImageView.getLeft() + mLayoutWork.getLeft();
		int mt = mGpuImageView.getTop() + mLayoutWork.getTop();
		int mw = mGpuImageView.getWidth();
		int mh = mGpuImageView.getHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mw, mh);
		params.leftMargin = ml;
		params.topMargin = mt;
		mSelImageView.setImageBitmap(mBitmap);
		mSelImageView.setScaleType(ScaleType.FIT_XY);
		mLayoutFrame.addView(mSelImageView, params);
		
		float scaleX, scaleY;
		if (mSelInvert == -1) {
			scaleX = -1;
			scaleY = 1;
		}else {
			scaleX = 1;
			scaleY = -1;
		}
		
		// No angle or translation; a scale of -1 on one axis animates the flip.
		ViewRotateTranslateThenScaleAnimation animation = new ViewRotateTranslateThenScaleAnimation(mSelImageView, 0, 0, 0, scaleX, scaleY);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mLayoutWork.removeView(mGpuImageView);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				Bitmap bmp = mBitmap;
				Log.e("image", mBitmap.getWidth() + ", " + mBitmap.getHeight()) ;
				mBitmap = InvertBitmap(mBitmap, mSelInvert);
				Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight()) ;
				mSelImageView.setImageDrawable(null);
				bmp.recycle();
				mGpuImageView=new GPUImageView(CollageEditActivity.this);
				mGpuImageView.setImage(mBitmap);
				mLayoutWork.addView(mGpuImageView);
				// Unlike rotate, no setFilter runs here, so the filter reaches the new view only
				// when mHandlerRemove fires.
				fixLayoutSize();
				
				mHandlerRemove.sendEmptyMessageDelayed(0, 100);
			}
		});
		animation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		animation.setDuration(1500);
		mSelImageView.startAnimation(animation);	
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Width is 0 until the first layout pass, so the handler re-posts itself every 100 ms
			// until the frame is measured.
			if (mLayoutFrame.getWidth() <= 0) {
				mHandler.sendEmptyMessageDelayed(0, 100);
			}else {
				screenWidth = mLayoutFrame.getWidth();
				screenHeight = mLayoutFrame.getHeight();
				fixLayoutSize();
				mGpuImageView.setImage(mBitmap);
				
				// The category tabs are looked up and wired only in filter mode, and rg_filter is
				// assigned only here.
				if(mType == 2){
					
					rg_filter =(RadioGroup) findViewById(R.id.rg_filter);
					rb_filter_people = (RadioButton) findViewById(R.id.rbtn_cate_people);
					rb_filter_art = (RadioButton) findViewById(R.id.rbtn_cate_art);
					rb_filter_light = (RadioButton) findViewById(R.id.rbtn_cate_fun);
					preFilter = 200;

					int selectedCate = R.id.rbtn_cate_people;
					switch(FilterCateMode){
					case 41:
						selectedCate = R.id.rbtn_cate_people;
						break;
					case 42:
						selectedCate = R.id.rbtn_cate_art;
						break;
					case 43:
						selectedCate = R.id.rbtn_cate_fun;					
						break;
					}
					// The tab is checked before this activity is registered as listener, so
					// onCheckedChanged does not fire for this initial selection.
					rg_filter.check(selectedCate);
					rb_filter_people.setText(getString(R.string.filter_common));
					rb_filter_art.setText(getString(R.string.filter_art));
					rb_filter_light.setText(getString(R.string.filter_light));
					rb_filter_people.setOnClickListener(tabClick);
					rb_filter_art.setOnClickListener(tabClick);
					rb_filter_light.setOnClickListener(tabClick);
					rg_filter.setOnCheckedChangeListener(CollageEditActivity.this);
					// The photo shows its filter and exposure from the start, so the exposure bar
					// has something to drive before a filter is picked.
					setFilter(mFilterMode);
				}
				
			}
		}
	};
	
	class MyGestureDetector extends SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            try {
                // horizontal flings are ignored
                if (e1.getX() - e2.getX() > 120) {
                } else if (e2.getX() - e1.getX() > 120) {
                } else if (e1.getY() - e2.getY() > 120
                        && Math.abs(velocityY) > 100) {
                		// An upward fling shows the current mode's menu and starts the auto-hide
                		// timer.
                		if (mType == 1) {
            				mSubMenuRotate.setVisibility(View.VISIBLE);
            			}else if (mType == 2) {
            				mListFilterView.setVisibility(View.VISIBLE);
            			}
                		
                		mTabHideHandler.removeMessages(0);
                		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
                } else if (e2.getY() - e1.getY() > 120
                        && Math.abs(velocityY) > 100) {
                		// A downward fling hides the menu and cancels the timer.
                		if (mType == 1) {
            				mSubMenuRotate.setVisibility(View.GONE);
            			}else if (mType == 2) {
            				mListFilterView.setVisibility(View.GONE);
            			}
                		mTabHideHandler.removeMessages(0);
                }
            } catch (Exception e) {

            }
            // Returning false leaves the fling unconsumed; the frame's touch listener still
            // returns true.
            return false;
        }
    }
	/**
	 * Fades out whichever menu is visible; it is posted five seconds after each interaction, with
	 * earlier posts removed first.
	 */
	Handler mTabHideHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (mListFilterView.getVisibility() == View.VISIBLE) {
				mListFilterView.setAnimation(AnimationUtils.loadAnimation(CollageEditActivity.this, R.anim.alpha_disappear));
				mListFilterView.setVisibility(View.GONE);
			}
			if (mSubMenuRotate.getVisibility() == View.VISIBLE) {
				mSubMenuRotate.setAnimation(AnimationUtils.loadAnimation(CollageEditActivity.this, R.anim.alpha_disappear));
				mSubMenuRotate.setVisibility(View.GONE);
			}
		}
	};

	public void fixLayoutSize(){
		if(mBitmap == null)
			return;

		// Fits the bitmap's aspect inside the frame: a 1600x1200 bitmap (1.333) in a 1080x1920
		// frame (0.5625) is width-limited, giving 1080x810, and both mLayoutWork and the GPU view
		// get that size.
		float fl = 1f * mBitmap.getWidth() / mBitmap.getHeight();
		float fWid, fHei;		
		if (fl > screenWidth / screenHeight) {
			fWid = screenWidth;
			fHei = fWid / fl;
		}else {
			fHei = screenHeight;
			fWid = fHei * fl;
		}		
		
		//screen layout
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutWork.getLayoutParams();
		params.width = (int)fWid;
		params.height = (int)fHei;
		mLayoutWork.setLayoutParams(params);
		
		params = (RelativeLayout.LayoutParams) mGpuImageView.getLayoutParams();
		params.width = (int)fWid;
		params.height = (int)fHei;
		mGpuImageView.setLayoutParams(params);	
	}	
	
	/**
	 * Decodes the file in two passes: first only its bounds, then pixels at a power-of-two sample
	 * size; it returns null if the file is missing or reading fails.
	 */
	private Bitmap decodeFile(File f){
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1=new FileInputStream(f);
            BitmapFactory.decodeStream(stream1,null,o);
            stream1.close();
            
            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 800;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while(true){
                // Halves while both halves stay at least 800: for 4000x3000, 2000x1500 passes and
                // scale becomes 2, then 1500/2 = 750 stops it, so the bitmap decodes at 2000x1500.
                if(width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE)
                    break;
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            FileInputStream stream2=new FileInputStream(f);
            Bitmap bitmap=BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
       } catch (FileNotFoundException e) {
       } catch (IOException e) {
		e.printStackTrace();
	}
        return null;
    }

	

	OnItemClickListener item_filter =new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long arg3) {
			int tab = rg_filter.getCheckedRadioButtonId();
			switch(tab){
			case R.id.rbtn_cate_people:
				// People positions map directly, so position 3 gives code 203.
				mFilterMode = position + 200;					
				// Only a change of selection redraws the list and reapplies the filter; tapping
				// the selected item again just restarts the timer.
				if(fAdapter.getFilterSelPosition() != mFilterMode){
					fAdapter.setFilterSelPosition(mFilterMode);
					fAdapter.notifyDataSetChanged();
					setFilter(mFilterMode);
				}
				break;
			case R.id.rbtn_cate_art:
				// Position 0 on the art and light tabs opens ActivityUpdateFilter with request
				// 1234 (type 0 for art, 1 for light) instead of choosing a filter;
				// onActivityResult refreshes the adapter when it returns OK.
				if(position  == 0){
					Intent intent2 = new Intent(CollageEditActivity.this, ActivityUpdateFilter.class);
					intent2.putExtra("type", 0);
					startActivityForResult(intent2, 1234);					
				}else{
					// Art positions are offset by 400 and light positions by 300 before
					// convertRToVPos turns them into a filter code for the current category.
					mFilterMode = fAdapter.convertRToVPos(FilterCateMode, position + 400);
					if(fAdapter.getFilterSelPosition() != mFilterMode){
						fAdapter.setFilterSelPosition(mFilterMode);
						fAdapter.notifyDataSetChanged();
						setFilter(mFilterMode);
					}
				}
				break;
			case R.id.rbtn_cate_fun:
				if(position  == 0){
					Intent intent3 = new Intent(CollageEditActivity.this, ActivityUpdateFilter.class);
					intent3.putExtra("type", 1);
					startActivityForResult(intent3, 1234);
					
				}else{
					mFilterMode = fAdapter.convertRToVPos(FilterCateMode, position + 300);
					if(fAdapter.getFilterSelPosition() != mFilterMode){
						fAdapter.setFilterSelPosition(mFilterMode);
						fAdapter.notifyDataSetChanged();
						setFilter(mFilterMode);
					}
				}
				break;
			}
			mTabHideHandler.removeMessages(0);
			mTabHideHandler.sendEmptyMessageDelayed(0,5000);
		}
   	};
   	
   	public void setFilter(int filterNumber){
   		getFilterFromNumber(filterNumber);
   		// The first call creates the exposure filter at 0.0 and moves mFilterAdjuster onto it;
   		// later calls keep that filter and reset the bar to 10.
   		if(ex != null)
   			sb_exposure.setProgressAndThumb(10);
   		else{
   			ex = new GPUImageExposureFilter(0.0f);
   			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(ex);
   		}
   		// Exposure goes into the shared group on each call, and the group is then handed to the
   		// current GPU view, which after a rotate or mirror is a new instance.
   		gFilter.addFilter(ex);
   		mGpuImageView.setFilter(gFilter);
   	}

   	/**
   	 * Tapping a tab, even the one already checked, reopens the filter strip; onCheckedChanged
   	 * fires only when the checked tab changes.
   	 */
   	View.OnClickListener tabClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mListFilterView.setVisibility(View.VISIBLE);
			mTabHideHandler.removeMessages(0);
			mTabHideHandler.sendEmptyMessageDelayed(0,5000);
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Saves the strip's scroll offset under the category being left, keyed by its code.
		preFilterCateMode = FilterCateMode; 
		switch(preFilterCateMode){
			case 42:
				scrollArt = mListFilterView.getmCurrentX();
				break;
			case 43:
				scrollLight = mListFilterView.getmCurrentX();
				break;
			case 41:
				scrollPeople = mListFilterView.getmCurrentX();
				break;		
		}
		switch(checkedId)
		{
		case R.id.rbtn_cate_people:
			FilterCateMode  = 41;
			break;
		case R.id.rbtn_cate_art:
			FilterCateMode = 42;
			break;
		case R.id.rbtn_cate_fun:
			FilterCateMode = 43;
			break;
		}
		// Builds a new adapter for the chosen category, carrying over mFilterMode as the
		// highlighted selection.
		fAdapter = new EditFilterAdapter(this);
		fAdapter.setCATE_MODE(FilterCateMode);

		fAdapter.setFilterSelPosition(mFilterMode);
		mListFilterView.setAdapter(fAdapter);
		// Restores the offset saved when this category was last left, which is 0 on a first visit.
		switch(checkedId)
		{
		case R.id.rbtn_cate_people:
			mListFilterView.scrollTo(scrollPeople);
			break;
		case R.id.rbtn_cate_art:
			mListFilterView.scrollTo(scrollArt);
			break;
		case R.id.rbtn_cate_fun:
			mListFilterView.scrollTo(scrollLight);
			break;
		}
		
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0,5000);
		mListFilterView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending auto-hide so it does not run against views after destroy.
		mTabHideHandler.removeMessages(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1234 comes from the filter-update entries; on success the adapter reloads its
		// items.
		if (resultCode == RESULT_OK && requestCode == 1234 ) {
			fAdapter.updateRefresh();
			fAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
