/*
 * Lets the user lay a decorative frame over a photo and hand the framed result back to the caller.
 * The photo is read from the "path" intent extra, decoded asynchronously into the static bitImage
 * and shown in mImgCell. Three radio tabs pick a category, and loadData refills the shared
 * mListData for the horizontal list. Tapping an item sets that frame as the background of the
 * overlay mImgFrame. mTabHideHandler hides the list after five idle seconds, and every interaction
 * cancels and re-posts that message. On confirm, mLayoutFrame is rendered at 1024x1024 into
 * CommonUtils.imgBitmap and RESULT_OK is returned with the same path.
 */
package com.cyrinix.photocrackerpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.collage.utils.BackgroundInfo;
import com.cyrinix.photocrackerpro.collage.utils.CollageFrameAdapter;
import com.cyrinix.photocrackerpro.edit.utils.ImageCell;
import com.cyrinix.photocrackerpro.update.UpdateData;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ActivityEditFrame extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	ImageCell mImgCell;
	RelativeLayout mLayoutFrame;
	ImageView mImgFrame;
	int rotation;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private HorizontalListView lv_filter;
	/**
	 * Index of the category tab whose list is showing, or -1 once the list is hidden; tabClick
	 * compares against it to toggle the list, and it starts at 0 to match the initially checked
	 * first tab.
	 */
	int cur_position = 0;
	private CollageFrameAdapter filterAdapter;
	/**
	 * Backing list of filterAdapter; loadData clears and refills this same instance, so the
	 * adapter only needs notifyDataSetChanged afterwards.
	 */
	List<BackgroundInfo> mListData = new ArrayList<BackgroundInfo>();
	/**
	 * Static, so it outlives this instance; it is recycled and nulled on back and on confirmed
	 * exit after mImgCell is detached from it.
	 */
	static Bitmap bitImage;
	RadioGroup rg_filter;
	private RadioButton rb_filter_people;
	private RadioButton rb_filter_art;
	private RadioButton rb_filter_light;
	private String path;
	/**
	 * True while no frame is applied (initially or after the reset button); decides whether Ok
	 * closes directly or asks for confirmation first.
	 */
	boolean isInit = true;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending hide message so the handler does not touch lv_filter after the
		// activity is gone.
		mTabHideHandler.removeMessages(0);
	}
	
	@Override
	public void onBackPressed()
	{
		// The view is detached first so it never tries to draw the bitmap after it is recycled
		// below.
		mImgCell.setImageBitmap(null);
		
		if(bitImage != null){
			bitImage.recycle();
			bitImage = null;
		}
		CommonUtils.memoryPanic();

		
		// No setResult is called on this path, so the caller receives Activity.RESULT_CANCELED.
		this.finish();
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnFrameInit:
			// Clears the overlay frame and marks the state as unframed, so Ok afterwards returns
			// no result.
			mImgFrame.setBackgroundColor(Color.TRANSPARENT);
			isInit = true;
			break;
		case R.id.imgCancel:
			this.onBackPressed();
			break;
		case R.id.imgOk:
			// With no frame applied, Ok behaves exactly like Cancel.
			if (isInit) {
				onBackPressed();
			} else {
				confirmFinish();
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Asks before leaving; only Yes renders and returns the framed image, while No just dismisses
	 * the dialog.
	 */
	public void confirmFinish() {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirm)
				.setMessage(R.string.confirm_unavailable_modify)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The rendered frame is copied into a mutable ARGB_8888 bitmap
								// held in a static field of CommonUtils. This has to run before
								// bitImage is recycled below, because the layout still draws the
								// loaded photo.
								CommonUtils.imgBitmap =  Bitmap.createBitmap(getContentBitmap(1024,1024)).copy(Bitmap.Config.ARGB_8888, true);
								Intent intent = new Intent();
								// The caller gets back the same path it sent; the framed pixels
								// travel through CommonUtils.imgBitmap, not the intent.
								intent.putExtra("path", path);
								setResult(Activity.RESULT_OK,intent);
								mImgCell.setImageBitmap(null);
								if(bitImage != null){
									bitImage.recycle();
									bitImage = null;
								}
								onExit();
							}
						}).setNegativeButton(R.string.no, null).show();
	}
	/**
	 * Renders mLayoutFrame, scaled to cropWidth by cropHeight, and returns it as a new bitmap.
	 */
	public Bitmap getContentBitmap(int cropWidth, int cropHeight) {
		// Requires the layout to be measured with a non-zero size. The factors stretch each axis
		// on its own; for example, a 512x768 layout drawn to 1024x1024 gives x=2.0 and y≈1.333, so
		// the aspect ratio is not kept.
		mLayoutFrame.invalidate();
		float x = (float) cropWidth / mLayoutFrame.getWidth();
		float y = (float) cropHeight / mLayoutFrame.getHeight();

		Bitmap cropBitmap = Bitmap.createBitmap(cropWidth, cropHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cropBitmap);
		canvas.scale(x, y);
		mLayoutFrame.draw(canvas);
		return cropBitmap;
	}
	/**
	 * Decode size for the photo taken from the intent; when the extra is absent both fall back to
	 * WRAP_CONTENT, which is -2.
	 */
	private int layoutWidth; 
	private int layoutHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editframe);
		SMLog.e("DEBUG", String.format("ActivityEditFrame"));
		imageLoader = ImageLoader.getInstance();
		path = getIntent().getStringExtra("path");
		layoutWidth = getIntent().getIntExtra("layoutWidth", ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutHeight = getIntent().getIntExtra("layoutHeight", ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.imgOk).setOnClickListener(this);
		findViewById(R.id.imgCancel).setOnClickListener(this);
		findViewById(R.id.btnFrameInit).setOnClickListener(this);
		mLayoutFrame = (RelativeLayout) findViewById(R.id.layoutFrame);

		mImgCell = (ImageCell) findViewById(R.id.imageMain);

		mImgFrame = (ImageView) findViewById(R.id.imageFrame);
		/*
		 * frame add
		 */
		initFrame();

		lv_filter.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			@Override
            public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
				// Scrolling counts as activity: the pending hide is cancelled and rescheduled five
				// seconds out.
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000L);
		    }
		});
		// No memory or disk caching, so each launch decodes the file again at the layout's target
		// size.
		ImageSize targetSize = new ImageSize(layoutWidth,layoutHeight);
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		imageLoader.loadImage("file://"+path, targetSize, options, new SimpleImageLoadingListener() {
		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
		    	// Runs asynchronously after onCreate returns; a null result is only logged and is
		    	// still set on the view.
		    	bitImage = loadedBitmap;
		    	if(bitImage == null){
		    		Log.e("frame", "null");
		    	}
				mImgCell.setImageBitmap(bitImage);
		    }
		});
		// Starts the first idle countdown, so the list fades out five seconds after opening unless
		// the user interacts.
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000L);
	}

	/**
	 * A tap on a new tab has already reloaded the list through onCheckedChanged, because a
	 * RadioButton toggles its checked state before calling its click listener. Here only
	 * visibility is toggled: tapping the tab that is already current hides the list, and tapping
	 * it again shows it.
	 */
	View.OnClickListener tabClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = 0;
			if (rg_filter.getCheckedRadioButtonId() == R.id.rbtn_cate_people) {
				position = 0;
			} else if (rg_filter.getCheckedRadioButtonId() == R.id.rbtn_cate_art) {
				position = 1;
			} else {
				position = 2;
			}
			if (cur_position == position) {
				cur_position = -1;
				lv_filter.setVisibility(View.GONE);
			} else {
				lv_filter.setVisibility(View.VISIBLE);
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000L);
				cur_position = position;
			}
		}
	};
	/**
	 * Posted with what=0 by every interaction; it fades the list out and resets cur_position so
	 * the next tap on the current tab shows it again.
	 */
	Handler mTabHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (lv_filter.getVisibility() == View.VISIBLE) {
				lv_filter.setAnimation(AnimationUtils.loadAnimation(
						 ActivityEditFrame.this, R.anim.alpha_disappear));
				lv_filter.setVisibility(View.GONE);
				cur_position = -1;
			}
		}
	};
	private void initFrame() {
		// The adapter wraps the still-empty mListData; loadData fills it later.
		filterAdapter = new CollageFrameAdapter(this, mListData);
		lv_filter = (HorizontalListView) findViewById(R.id.lv_filter);
		rg_filter = (RadioGroup) findViewById(R.id.rg_filter);
		rb_filter_people = (RadioButton) findViewById(R.id.rbtn_cate_people);
		rb_filter_art = (RadioButton) findViewById(R.id.rbtn_cate_art);
		rb_filter_light = (RadioButton) findViewById(R.id.rbtn_cate_fun);
		// The listener is set before check() below, so that check fires onCheckedChanged and loads
		// category 0 straight away.
		rg_filter.setOnCheckedChangeListener(this);
		rb_filter_people.setOnClickListener(tabClick);
		rb_filter_art.setOnClickListener(tabClick);
		rb_filter_light.setOnClickListener(tabClick);
		rg_filter.check(R.id.rbtn_cate_people);
		rb_filter_people.setText(getString(R.string.frame_modern));
		rb_filter_art.setText(getString(R.string.frame_pattern));
		rb_filter_light.setText(getString(R.string.frame_vintage));
		lv_filter.setAdapter(filterAdapter);
		lv_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// the first item opens the screen for downloading more frames
				if (position == 0)
				{
					mTabHideHandler.removeMessages(0);
					lv_filter.setVisibility(View.VISIBLE);
					Intent intent = new Intent(ActivityEditFrame.this,ActivityUpdateEditFrameBack.class);
					if (rg_filter.getCheckedRadioButtonId() == R.id.rbtn_cate_people) {
						intent.putExtra("type", 0);
					} else if (rg_filter.getCheckedRadioButtonId() == R.id.rbtn_cate_art) {
						intent.putExtra("type", 1);
					} else {
						intent.putExtra("type", 2);
					}
					startActivityForResult(intent, 1234);
				} else {
					// From here a frame is applied, so Ok will ask for confirmation.
					isInit = false;
					BackgroundInfo info = mListData.get(position);


					if (info.type == 0) {
						mImgFrame.setBackgroundResource(info.backResId);
					} else {
						Point size = new Point();
						Bitmap bitmap = CommonUtils.getBitmapWithSize(Uri.parse("file://"+info.imageUrl), ActivityEditFrame.this, 921600, size);
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						mImgFrame.setBackground(drawable);
					}
				}
				// Whatever was tapped, the list stays visible and the idle countdown restarts.
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000L);
				lv_filter.setVisibility(View.VISIBLE);
			}
		});
		loadData(0);
		filterAdapter.notifyDataSetChanged();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The countdown restarts on any returning result, even a cancelled one.
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000L);
		// After a successful download the current category is rebuilt so the newly stored entries
		// appear.
		if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
			lv_filter.setVisibility(View.VISIBLE);
			if (rg_filter.getCheckedRadioButtonId() == R.id.rbtn_cate_people) {
				loadData(0);
			} else if (rg_filter.getCheckedRadioButtonId() == R.id.rbtn_cate_art) {
				loadData(1);
			} else {
				loadData(2);
			}
			filterAdapter.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onExit() {
		this.finish();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_cate_people:
			loadData(0);
			break;
		case R.id.rbtn_cate_art:
			loadData(1);
			break;
		case R.id.rbtn_cate_fun:
			loadData(2);
			break;
		default:
			break;
		}
		// Re-showing the list after a tab change means a hidden list reappears on a category
		// switch.
		filterAdapter.notifyDataSetChanged();
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000L);
		lv_filter.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds mListData for one category in a fixed order: index 0 is the download button, then
	 * the stored downloaded entries, then eight bundled frames. For example, a stored count of 2
	 * gives 11 items, with positions 1–2 downloaded and 3–10 bundled; with no stored count there
	 * are 9 items.
	 */
	private void loadData(int type) {
		mListData.clear();
		BackgroundInfo info = new BackgroundInfo(0, R.drawable.btn_down_frame,R.drawable.btn_down_frame);
		mListData.add(info);
		SharedPreferences sharedPreferences = getSharedPreferences("PhotoCrackerPro",Activity.MODE_PRIVATE);
		String countKey = "";
		String urlKeyThumb = "";
		String urlKeyImage = "";
		// The preference keys for categories 0, 1 and 2 end in 1, 2 and 3; each entry's key then
		// adds its index i.
		if(type == 0){
			countKey = "Update_Edit_Back_Count1";
			urlKeyThumb = "Update_Edit_Back_ThumbUrl1";
			urlKeyImage = "Update_Edit_Back_ImageUrl1";
		}
		else if(type == 1){
			countKey = "Update_Edit_Back_Count2";
			urlKeyThumb = "Update_Edit_Back_ThumbUrl2";
			urlKeyImage = "Update_Edit_Back_ImageUrl2";
		}
		else{
			countKey = "Update_Edit_Back_Count3";
			urlKeyThumb = "Update_Edit_Back_ThumbUrl3";
			urlKeyImage = "Update_Edit_Back_ImageUrl3";
		}
		// A missing count reads as 0, so only the download button and the bundled frames are
		// listed.
		int count = sharedPreferences.getInt(countKey, 0);
		for(int i=0;i<count;i++){
			UpdateData data = new UpdateData();
			// This key carries no category suffix, unlike the URL keys; the value stays on
			// UpdateData, and only the URLs reach BackgroundInfo.
			data.pidx = sharedPreferences.getInt("Update_Photoframe_Back_Pidx"+i, 0);
			data.imageUrl = sharedPreferences.getString(urlKeyImage+i,"");
			data.thumbnailUrl = sharedPreferences.getString(urlKeyThumb+i, "");
			// Type 1 marks a downloaded entry, which the item click handler decodes from imageUrl
			// as a file.
			BackgroundInfo info1 = new BackgroundInfo(1,data.thumbnailUrl,data.imageUrl);
			mListData.add(info1);
		}
		// Each bundled entry pairs a small thumbnail drawable with the full frame drawable that is
		// applied as the overlay background.
		if (type == 0) {
			BackgroundInfo infoMain1 = new BackgroundInfo(0, R.drawable.s_frame_modern_1,R.drawable.frame_modern_1);
			mListData.add(infoMain1);
			BackgroundInfo infoMain2 = new BackgroundInfo(0, R.drawable.s_frame_modern_2,R.drawable.frame_modern_2);
			mListData.add(infoMain2);
			BackgroundInfo infoMain3 = new BackgroundInfo(0, R.drawable.s_frame_modern_3,R.drawable.frame_modern_3);
			mListData.add(infoMain3);
			BackgroundInfo infoMain4 = new BackgroundInfo(0, R.drawable.s_frame_modern_4,R.drawable.frame_modern_4);
			mListData.add(infoMain4);
			BackgroundInfo infoMain5 = new BackgroundInfo(0, R.drawable.s_frame_modern_5,R.drawable.frame_modern_5);
			mListData.add(infoMain5);
			BackgroundInfo infoMain6 = new BackgroundInfo(0, R.drawable.s_frame_modern_6,R.drawable.frame_modern_6);
			mListData.add(infoMain6);
			BackgroundInfo infoMain7 = new BackgroundInfo(0, R.drawable.s_frame_modern_7,R.drawable.frame_modern_7);
			mListData.add(infoMain7);
			BackgroundInfo infoMain8 = new BackgroundInfo(0, R.drawable.s_frame_modern_8,R.drawable.frame_modern_8);
			mListData.add(infoMain8);
		} else if (type == 1) {
			BackgroundInfo infoMain1 = new BackgroundInfo(0, R.drawable.s_frame_pattern_1,R.drawable.frame_pattern_1);
			mListData.add(infoMain1);
			BackgroundInfo infoMain2 = new BackgroundInfo(0, R.drawable.s_frame_pattern_2,R.drawable.frame_pattern_2);
			mListData.add(infoMain2);
			BackgroundInfo infoMain3 = new BackgroundInfo(0, R.drawable.s_frame_pattern_3,R.drawable.frame_pattern_3);
			mListData.add(infoMain3);
			BackgroundInfo infoMain4 = new BackgroundInfo(0, R.drawable.s_frame_pattern_4,R.drawable.frame_pattern_4);
			mListData.add(infoMain4);
			BackgroundInfo infoMain5 = new BackgroundInfo(0, R.drawable.s_frame_pattern_5,R.drawable.frame_pattern_5);
			mListData.add(infoMain5);
			BackgroundInfo infoMain6 = new BackgroundInfo(0, R.drawable.s_frame_pattern_6,R.drawable.frame_pattern_6);
			mListData.add(infoMain6);
			BackgroundInfo infoMain7 = new BackgroundInfo(0, R.drawable.s_frame_pattern_7,R.drawable.frame_pattern_7);
			mListData.add(infoMain7);
			BackgroundInfo infoMain8 = new BackgroundInfo(0, R.drawable.s_frame_pattern_8,R.drawable.frame_pattern_8);
			mListData.add(infoMain8);
		} else {
			BackgroundInfo infoMain1 = new BackgroundInfo(0, R.drawable.s_frame_vintage_1,R.drawable.frame_vintage_1);
			mListData.add(infoMain1);
			BackgroundInfo infoMain2 = new BackgroundInfo(0, R.drawable.s_frame_vintage_2,R.drawable.frame_vintage_2);
			mListData.add(infoMain2);
			BackgroundInfo infoMain3 = new BackgroundInfo(0, R.drawable.s_frame_vintage_3,R.drawable.frame_vintage_3);
			mListData.add(infoMain3);
			BackgroundInfo infoMain4 = new BackgroundInfo(0, R.drawable.s_frame_vintage_4,R.drawable.frame_vintage_4);
			mListData.add(infoMain4);
			BackgroundInfo infoMain5 = new BackgroundInfo(0, R.drawable.s_frame_vintage_5,R.drawable.frame_vintage_5);
			mListData.add(infoMain5);
			BackgroundInfo infoMain6 = new BackgroundInfo(0, R.drawable.s_frame_vintage_6,R.drawable.frame_vintage_6);
			mListData.add(infoMain6);
			BackgroundInfo infoMain7 = new BackgroundInfo(0, R.drawable.s_frame_vintage_7,R.drawable.frame_vintage_7);
			mListData.add(infoMain7);
			BackgroundInfo infoMain8 = new BackgroundInfo(0, R.drawable.s_frame_vintage_8,R.drawable.frame_vintage_8);
			mListData.add(infoMain8);
		}

	}
}
