/*
 * Shows a captured or picked photo in a GPUImageView under a chain of GPU filters that the user
 * tunes with sliders, a filter strip and frames, and saves the rendered result to the media store.
 * onCreate reads the intent extras and wires listeners. mWidthHandler then waits for the view to
 * be measured, fits the view to the image, builds the chain with handleFilter and loads the
 * picture through setImageBack. Rotate, crop, whitening, out-focus, sticker, text and frame
 * screens receive the current bitmap through CommonUtils.imgBitmap and hand it back there;
 * onActivityResult reads it back. Two handlers run timers: menus hide after five seconds, and
 * keep-screen-on clears after two minutes.
 */
package com.cyrinix.photocrackerpro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinix.photocrackerpro.filtercamera.EditFilterAdapter;
import com.cyrinix.photocrackerpro.filtercamera.ui.ProgressWheel;
import com.cyrinix.photocrackerpro.filtercamera.ui.VerticalSeekBar;
import com.cyrinix.photocrackerpro.filtercamera.utils.GPUImageFilterTools;
import com.cyrinix.photocrackerpro.filtercamera.utils.RecycleUtils;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.meetme.android.horizontallistview.HorizontalListView.OnScrollStateChangedListener;
import com.meetme.android.horizontallistview.HorizontalListView.OnScrollStateChangedListener.ScrollState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageView.OnPictureSavedListener;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * The activity registers itself as the listener for the adjustment seek bars, most buttons, the
 * filter category radio group, the filter strip's scroll state and the view's picture-saved
 * callback, so one instance routes all of these events.
 */
@SuppressLint({ "FloatMath", "SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class EditActivity extends BaseActivity implements
		OnSeekBarChangeListener, OnClickListener, OnPictureSavedListener, OnCheckedChangeListener, OnScrollStateChangedListener {

	// Universal Image Loader singleton that setImageBack uses to decode the photo file into a
	// bitmap.
	protected ImageLoader imageLoader;
	// Built in onCreate with memory and disk caching off, exact scaling and ARGB_8888 pixels, so
	// each load decodes the file again at full quality.
	DisplayImageOptions options;

	// Category codes that were active before a radio change. onCheckedChanged reads them to decide
	// which saved scroll offset to update: 70 to 72 for frames, 41 to 43 for filters.
	private int preFrameCateMode = 70;
	private int preFilterCateMode = 41;

	private LinearLayout layout_edit, layout_bottom, layout_filter, layout_ratio_bottom, layout_ratio_top;

	private RadioGroup rg_filter;
	private RadioButton rb_filter_people, rb_filter_art, rb_filter_light;
	// Horizontal scroll offsets of lv_filter, one per category tab. Switching tabs stores the old
	// offset and restores the new one, so each tab reopens where the user left it.
	private int scrollPeople, scrollArt, scrollLight;
	private int scrollSimple, scrollPattern, scrollThema;

	// Current filter category: 41 for the common tab, 42 for art, 43 for light. It is kept across
	// panel openings so the effect button can re-check the same tab.
	private int FilterCateMode = 41;
	// onCheckedChanged compares CATE_MODE with CHECK_FILTER. The edit button sets CATE_MODE to 1,
	// which matches no branch there.
	final int CHECK_FRMAE = 1;
	final int CHECK_LIGHT = 0;
	final int CHECK_FILTER = 2;

	// Per-category frame selection codes. For the simple category, 200 selects a transparent
	// placeholder instead of a frame image (see handleFrame).
	private int FRAME_SIMPLE_MODE = 200;
	private int FRAME_PATTERN_MODE = 300;
	private int FRAME_THEMA_MODE = 400;

	private RelativeLayout layout_sb;

	private RelativeLayout layout_title;
	private View btn_edit, btn_effect, btn_color_setting, btn_outfocusing, btn_rotate;
	private ProgressBar pb;
	private GPUImageView mGPUImageView;
	private SeekBar sb_brightness;
	private SeekBar sb_contrast;
	private SeekBar sb_saturation;
	private SeekBar sb_noise;
	private SeekBar sb_vinet;
	private ProgressWheel pb_loading;

	private VerticalSeekBar sb_exposure;

	// Written by the default branch of onProgressChanged depending on ONE_MODE, and zeroed by
	// refreshSbPosition.
	private int vinetValue, noiseValue;

	// Created lazily by handleFilter and reused on every rebuild, so slider adjustments survive a
	// filter change. frameFilter is the blend layer that carries the frame bitmap.
	private GPUImageBrightnessFilter brightnessFilter;
	private GPUImageContrastFilter contrastFilter;
	private GPUImageSaturationFilter saturationFilter;
	private GPUImageSharpenFilter sharpenFilter;
	private GPUImageExposureFilter exposureFilter;
	private GPUImageVignetteFilter vinetFilter;
	private GPUImageRGBFilter rgbFilter;
	private GPUImageTwoInputFilter frameFilter;

	// Adapters between slider progress and filter parameters: _1 brightness, _2 contrast, _3
	// saturation, _4 sharpen (noise slider), _5 vignette. handleFilter recreates them on every
	// call; mFilterAdjuster serves the default branch of onProgressChanged.
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster, mFilterAdjuster_1, mFilterAdjuster_2, mFilterAdjuster_3, mFilterAdjuster_4,
			mFilterAdjuster_5;

	// isSaveOrig and isAutoSave come from intent extras and drive the one-time save after the
	// first load. isCrop becomes true once a sub-activity returns an edited bitmap, and from then
	// on each reload resizes the view to that bitmap.
	private boolean isSaveOrig;
	private boolean isAutoSave;
	private boolean isCrop;
	private boolean isInvitate;
	// isPick marks an image chosen from the gallery, which is never deleted on exit and gets no
	// RGB filter. isFront marks a front-camera shot, which is mirrored.
	private boolean isPick, isFront;
	// Requests a square result. The view is sized width by width, black bars cover the rest, and
	// loaded bitmaps pass through cropRatioOne.
	private boolean isRatioOne;

	// Set by saveImage before the asynchronous save starts, and read in onPictureSaved to open the
	// finish screen on the new file.
	String mSaveFilePath;

	// Orientation applied to mGPUImageView and forwarded to every edit sub-activity. Every result
	// returned with RESULT_OK resets it to NORMAL with no flips, because the returned bitmap
	// already contains the change.
	private Rotation ro = Rotation.NORMAL;
	private boolean hori, verti;
	boolean isError;

	// onProgressChanged and refreshSbPosition compare it with 81 and 82 to decide whether a slider
	// change updates noiseValue or vinetValue.
	private int ONE_MODE;
	// Selects the branch of onCheckedChanged: 13 for the frame categories, CHECK_FILTER for the
	// filter categories.
	private int CATE_MODE;
	// File path from the "data" extra. It is read for bounds and EXIF in mWidthHandler, loaded in
	// setImageBack, and deleted on confirmed exit unless isPick is set.
	private String path;
	// Dialog dismissed by the nega, posi and downGmarket listeners.
	Dialog dialog;

	private SharedPreferences.Editor editor;
	private SharedPreferences pref;

	// FILTER_MODE as it was when the filter panel opened. Back restores it and reapplies the
	// filter; OK in the panel overwrites it.
	private int preFilter;

	// From the "nextmethod" extra. 2 shows the back button and returns to the camera on exit, 1
	// returns to MainActivity, and any other value just finishes.
	int mNextMethod;


	private GestureDetector mGestureDetector;
	private HorizontalListView lv_filter;
	private EditFilterAdapter filterAdapter;
	// Pinch-tracking state used by onTouchEvent: mode becomes ZOOM once two fingers are more than
	// 10 px apart, and mid holds their midpoint.
	private static final int NONE = 0;
	private static final int ZOOM = 1;
	private int mode = NONE;
	private PointF mid = new PointF();
	
	private float oldDist = 1f;
	
	// Fitted size of the preview computed from the image and view sizes. layoutHeight_tmp keeps
	// the fitted height before the square override, and cropRatioOne uses it to find the band to
	// cut.
	private int layoutWidth, layoutHeight, layoutHeight_tmp;
	
	// Becomes true after the first post-load save step, so later reloads (after crop, rotate and
	// so on) do not save the image again.
	private boolean isFirst;
	PackageManager pm;
	
	private int nowProgress;

	// These hold the measured GPUImageView size, not the display size. They stay 0 until
	// mWidthHandler sees a non-zero width, and resetImgView divides by them.
	int screenWidth = 0;
	int screenHeight = 0;
	
	// Frame selections snapshotted when a panel is confirmed. Back in frame mode
	// (FILTER_FRAME_MODE 2) restores these values.
	private int preFrameMode = 70, preFramePattern = 200, preFrameThema = 200, preFrameSimple = 200, FrameCateMode = 70;
	// Switching a category tab stores the outgoing tab's scroll offset, maps the checked button to
	// a category code, refreshes the adapter, then scrolls to the stored offset of the incoming
	// tab. Example: going from common (41) to art stores getmCurrentX into scrollPeople, sets
	// FilterCateMode to 42 and scrolls to scrollArt.
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (CATE_MODE) {
		case 13:
			preFrameCateMode = FrameCateMode;
	
			// The offset has to be read before FrameCateMode changes, or it would be saved under
			// the new category.
			switch (preFrameCateMode) {
			case 70:
				scrollSimple= lv_filter.getmCurrentX();
				break;
			case 71:
				scrollPattern = lv_filter.getmCurrentX();
				break;
			case 72:
				scrollThema= lv_filter.getmCurrentX();
				break;
			}
			
			switch (checkedId) {
			case R.id.rbtn_cate_people:
				FrameCateMode = 70;
				break;
			case R.id.rbtn_cate_art:
				FrameCateMode = 71;
				break;
			case R.id.rbtn_cate_fun:
				FrameCateMode = 72;
				break;
			}
				
			// The frame branch reuses the adapter and only changes its category, unlike the filter
			// branch below.
			filterAdapter.setCATE_MODE(FrameCateMode);
			filterAdapter.notifyDataSetChanged();
			
			switch (checkedId) {
			case R.id.rbtn_cate_people:
				lv_filter.scrollTo(scrollSimple);
				break;
			case R.id.rbtn_cate_art:
				lv_filter.scrollTo(scrollPattern);
				break;
			case R.id.rbtn_cate_fun:
				lv_filter.scrollTo(scrollThema);
				break;
			}
			
			break;
		case CHECK_FILTER:
		

			// preFilterCateMode is the category being left; its tab gets the current scroll
			// offset.
			preFilterCateMode = FilterCateMode;

			switch (preFilterCateMode) {
			case 41:
				scrollPeople = lv_filter.getmCurrentX();
				break;
			case 42:
				scrollArt = lv_filter.getmCurrentX();
				break;
			case 43:
				scrollLight = lv_filter.getmCurrentX();
				break;
			}
			
			
			switch (checkedId) {
			case R.id.rbtn_cate_people:
				FilterCateMode = 41;
				
				break;
			case R.id.rbtn_cate_art:
				FilterCateMode = 42;
				break;
			case R.id.rbtn_cate_fun:
				FilterCateMode = 43;
				break;
				
				
			}
			
			
			// The filter branch replaces the adapter on every switch. It reapplies FILTER_MODE so
			// the selected thumbnail stays highlighted when it appears in the new category.
			filterAdapter = new EditFilterAdapter(this);
			filterAdapter.setCATE_MODE(FilterCateMode);
			filterAdapter.setFilterSelPosition(FILTER_MODE);
			lv_filter.setAdapter(filterAdapter);
			
			// Scrolling happens after setAdapter so the offset applies to the new content and not
			// the old list.
			switch (checkedId) {
			case R.id.rbtn_cate_people:
				lv_filter.scrollTo(scrollPeople);
				break;
			case R.id.rbtn_cate_art:
				lv_filter.scrollTo(scrollArt);
				break;
			case R.id.rbtn_cate_fun:
				lv_filter.scrollTo(scrollLight);
				break;
			
			}
			

			// A tab change restarts the five-second auto-hide and reveals the strip if a timer had
			// hidden it.
			setTimeForHideMenu();
			lv_filter.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
	}

	// Frame image owned by this activity. recycleFrame frees it before handleFrame decodes a
	// replacement.
	private Bitmap frameBitmap;

	// Selected filter code, built as a category base plus the strip position: common uses 200 +
	// position, art and light pass 400 + position or 300 + position through convertRToVPos. 200 is
	// the starting value and the reset value.
	private int FILTER_MODE = 200;

	// Gives the Uri straight to the view, which decodes it itself.
	private void handleImage(Uri selectedImage) {
		mGPUImageView.setImage(selectedImage);
	}

	// Builds a file base name from a timestamp in the form yyyy-MM-dd_kk.mm.ss, where kk is the
	// hour from 1 to 24. On API 14 and above the name gets an "IMG_" prefix.
	public String fomattedDate(long dateTaken) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateTaken);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd_kk.mm.ss");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return "IMG_" + dateFormat.format(calendar.getTime());
		} else {
			return dateFormat.format(calendar.getTime());
		}
	}

	// Writes the current rendered bitmap over path as a JPEG at quality 100, then recycles it and
	// clears the view's reference. The view has no bitmap afterwards until setImage is called
	// again. Write failures are only logged.
	public void saveTmpPic() {
		final Bitmap bitmap = mGPUImageView.getmGPUImage().getmCurrentBitmap();

		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (FileNotFoundException e) {
			Log.d("ASDF", "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d("ASDF", "Error accessing file: " + e.getMessage());
		}

		if (mGPUImageView.getmGPUImage().getmCurrentBitmap() != null) {
			mGPUImageView.getmGPUImage().getmCurrentBitmap().recycle();
			mGPUImageView.getmGPUImage().setmCurrentBitmap(null);
		}

	}
	
	// Hands the image to the sticker (0), text (1) or frame (2) screen. It shares the bitmap
	// through CommonUtils.imgBitmap and also saves the rendered image as editframe.jpg in the temp
	// folder through saveNoReg. Only when that save calls back does it start the target with
	// request code 5, passing the file path and the preview size.
	private void moveToSticker(final int mMoveType) {

		// Stored in a field because the save callback runs later and reads the type from there.
		this.mMoveType = mMoveType;
		CommonUtils.imgBitmap = mGPUImageView.getmGPUImage()
				.getmCurrentBitmap();

		pb.setVisibility(View.VISIBLE);
		long dateTaken = System.currentTimeMillis();

		final String filename = "editframe";
		final String fileFullName = filename + ".jpg";
		final String imagePath = CommonUtils.PHOTOCRACKER_TEMP_FOLDER
				+ fileFullName;
		mGPUImageView.saveNoReg(getContentResolver(), filename, dateTaken,
				null, CommonUtils.PHOTOCRACKER_TEMP_FOLDER, fileFullName,
				new OnPictureSavedListener() {

					@Override
					public void onPictureSaved(Uri uri) {
						pb.setVisibility(View.GONE);
						// Frees memory right before the next screen starts, since that screen
						// decodes its own copy of the image.
						CommonUtils.memoryPanic();

						Intent intent = null;
						if (EditActivity.this.mMoveType == 0) {
							intent = new Intent(EditActivity.this,
									ActivitySticker.class);
							intent.putExtra("isbitmap", false);

						} else if (EditActivity.this.mMoveType == 1) {
							intent = new Intent(getApplicationContext(),
									ActivityStickerText.class);
						} else if (EditActivity.this.mMoveType == 2) {
							intent = new Intent(EditActivity.this,
									ActivityEditFrame.class);
						}
						// 편집창의 imageView크기 넘김
						intent.putExtra("path", imagePath);
						intent.putExtra("layoutWidth", mGPUImageView
								.getLayoutParams().width);
						intent.putExtra("layoutHeight", mGPUImageView
								.getLayoutParams().height);
						startActivityForResult(intent, 5);
					}
				}, false, false);

	}

	// Wraps frameBitmap in a normal-blend two-input filter, appends it last to gFilter so the
	// frame sits on top of every adjustment, and reapplies the whole group to the view.
	public void changeFrame() {
		frameFilter = new GPUImageNormalBlendFilter();
		frameFilter.setBitmap(frameBitmap);
		gFilter.addFilter(frameFilter);
		mGPUImageView.setFilter(gFilter);
	}

	// The old frame filter is removed from the group before its bitmap is recycled, so the group
	// never refers to a freed texture source. The checked tab then decides which adapter selection
	// is decoded.
	public void handleFrame() {

		if (frameFilter != null) {
			gFilter.getFilters().remove(frameFilter);
		}
		recycleFrame();

		
		switch (rg_filter.getCheckedRadioButtonId()) {
		case R.id.rbtn_cate_people: // 심플

			// The simple category uses 200 for no frame and decodes a transparent placeholder. The
			// blend layer is therefore always present but draws nothing.
			if (FRAME_SIMPLE_MODE != 200) {
				frameBitmap = BitmapFactory
						.decodeResource(
								getResources(),
								filterAdapter.getFrameImageId(FRAME_SIMPLE_MODE));
			} else {
				frameBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.preview_btn_back_transparent);
			}

			changeFrame();

			break;
		case R.id.rbtn_cate_art: // 패턴

			frameBitmap = BitmapFactory.decodeResource(getResources(),
					filterAdapter.getFrameImageId(FRAME_PATTERN_MODE));

			changeFrame();
			break;
		case R.id.rbtn_cate_fun: // 테마

			frameBitmap = BitmapFactory.decodeResource(getResources(),
					filterAdapter.getFrameImageId(FRAME_THEMA_MODE));

			changeFrame();
			break;
		}
	}

	// Messages on the UI thread. 5 loads the image (posted 300 ms after sizing in mWidthHandler).
	// 92 finishes a load whose bitmap is already in the view; the view receives this handler in
	// onCreate. 4 drops keep-screen-on after keepScreenOnAwhile's two-minute delay.
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 5:
				setImageBack(path, isRatioOne);
				break;
			case 92:
				pb.setVisibility(View.GONE);
				mGPUImageView.setFilter(gFilter);
				if (isPick || isCrop) {
					// Picked or cropped images keep their own aspect ratio, so the preview is
					// refitted to the bitmap that is now in the view.
					resetImgView(mGPUImageView.getmGPUImage()
							.getmCurrentBitmap().getWidth(), mGPUImageView
							.getmGPUImage().getmCurrentBitmap().getHeight());
				}
				// A picked image is never saved automatically, and after the first pass isFirst
				// stops any repeat. Only the first load of a captured photo reaches the save
				// branch.
				if (isFirst || isPick) {

				} else {
					if (isSaveOrig) {
						// 필터모드가 200, 즉 원본필터가 아닐때만 저장한다.
						if (FILTER_MODE != 200)
							saveOrigImage();
					}
					if (isAutoSave) {
						saveImage();
					}
					isFirst = true;
				}

				pb.setVisibility(View.GONE);
				break;

			case 4:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			default:
				break;
			}
		}
	};

	// Opens the system chooser to share the given image Uri as image/jpg.
	public void sendImage(Uri uri) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpg");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(shareIntent, "Choose"));
	}

	// One click handler for every button of the screen, dispatched by view id.
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.imgRadioCancel:
			SMLog.e("DEBUG", String.format("필터 - 레이어 - 취소"));
			onBackPressed();

			break;
		// Confirming the filter panel makes the current frame and filter choices the new snapshot,
		// so a later back press has nothing to undo.
		case R.id.imgRadioOk:
			SMLog.e("DEBUG", String.format("필터 - 레이어 - 적용"));
			layout_filter.setVisibility(View.GONE);
			sb_exposure.setVisibility(View.GONE);
			outbtnEdit();

			preFrameMode = FrameCateMode;
			preFrameSimple = FRAME_SIMPLE_MODE;
			preFramePattern = FRAME_PATTERN_MODE;
			preFrameThema = FRAME_THEMA_MODE;
			preFilter = FILTER_MODE;
			break;
		// Resets each slider whose filter exists: 10 for brightness, contrast, saturation and
		// sharpen, 0 for vignette, the same values refreshSbPosition uses. setProgress fires
		// onProgressChanged, which pushes these values into the filters.
		case R.id.btnColorInit: // ColorSetting Init
			if (brightnessFilter != null) {
				sb_brightness.setProgress(10);
			}
			if (contrastFilter != null) {
				sb_contrast.setProgress(10);
			}
			if (saturationFilter != null) {
				sb_saturation.setProgress(10);
			}
			if (sharpenFilter != null) {
				sb_noise.setProgress(10);
			}
			if (vinetFilter != null) {
				sb_vinet.setProgress(0);
			}
			break;
		// Cancelling the color panel restores the category bars and resets the sliders, which
		// reverts the adjustments through onProgressChanged.
		case R.id.imgColorCancel: // ColorSetting Cancel
			layout_sb.setVisibility(View.GONE);
			layout_title.setVisibility(View.GONE);
			inCate();
			refreshSbPosition();

			break;

		// Confirming keeps the slider values and reopens the edit submenu, which starts its own
		// hide timer.
		case R.id.imgColorOk: // ColorSetting Ok
			inCate();
			inbtnEdit();
			layout_sb.setVisibility(View.GONE);

			preFrameMode = FrameCateMode;
			preFrameSimple = FRAME_SIMPLE_MODE;
			preFramePattern = FRAME_PATTERN_MODE;
			preFrameThema = FRAME_THEMA_MODE;
			break;
		// The rotate, whitening, out-focus and crop buttons all deep-copy the current bitmap into
		// a mutable ARGB_8888 CommonUtils.imgBitmap, then recycle the view's bitmap to free
		// memory. The child screen gets request code 4, and onActivityResult puts
		// CommonUtils.imgBitmap back into the view. With no bitmap in the view, the button does
		// nothing.
		case R.id.btn_rotate:
			SMLog.e("DEBUG", String.format("편집 - 회전"));
			if (mGPUImageView.getmGPUImage().getmCurrentBitmap() != null) {
			CommonUtils.imgBitmap = Bitmap.createBitmap(
					mGPUImageView.getmGPUImage().getmCurrentBitmap()).copy(
					Bitmap.Config.ARGB_8888, true);

			mGPUImageView.getmGPUImage().getmCurrentBitmap().recycle();
			mGPUImageView.getmGPUImage().setmCurrentBitmap(null);

			intent = new Intent(getApplicationContext(), ActivityRotate.class);

			intent.putExtra("path", path);
			intent.putExtra("rotation", ro);

			intent.putExtra("hori", hori);
			intent.putExtra("isFront", isFront);
			intent.putExtra("isPick", isPick);
			intent.putExtra("layoutWidth", mGPUImageView.getLayoutParams().width);
			intent.putExtra("layoutHeight", mGPUImageView.getLayoutParams().height);
			
			startActivityForResult(intent, 4);
			}
			break;

		// Same hand-off as rotate, with isRatioOne also passed so the whitening screen can keep
		// the square crop.
		case R.id.btn_whiting:
			SMLog.e("DEBUG", String.format("편집 - 미백"));
			if (mGPUImageView.getmGPUImage().getmCurrentBitmap() != null) {
				CommonUtils.imgBitmap = Bitmap
						.createBitmap(
								mGPUImageView.getmGPUImage()
										.getmCurrentBitmap())
						.copy(Bitmap.Config.ARGB_8888, true);

				mGPUImageView.getmGPUImage().getmCurrentBitmap().recycle();
				mGPUImageView.getmGPUImage().setmCurrentBitmap(null);

				intent = new Intent(getApplicationContext(),
						ActivityWhiting.class);
				intent.putExtra("path", path);
				intent.putExtra("rotation", ro);
				intent.putExtra("isRatioOne", isRatioOne);
				intent.putExtra("hori", hori);
				intent.putExtra("isPick", isPick);
				intent.putExtra("isFront", isFront);
				intent.putExtra("layoutWidth", mGPUImageView.getLayoutParams().width);
				intent.putExtra("layoutHeight", mGPUImageView.getLayoutParams().height);
				
				startActivityForResult(intent, 4);
			}
			break;
		// Same hand-off as whitening, for the out-focus screen.
		case R.id.btn_outfocusing:
			SMLog.e("DEBUG", String.format("편집 - 아웃포커싱"));
			if (mGPUImageView.getmGPUImage().getmCurrentBitmap() != null) {
				CommonUtils.imgBitmap = Bitmap
						.createBitmap(
								mGPUImageView.getmGPUImage()
										.getmCurrentBitmap())
						.copy(Bitmap.Config.ARGB_8888, true);

				mGPUImageView.getmGPUImage().getmCurrentBitmap().recycle();
				mGPUImageView.getmGPUImage().setmCurrentBitmap(null);

				intent = new Intent(getApplicationContext(),
						ActivityOutfocus.class);
				intent.putExtra("path", path);
				intent.putExtra("rotation", ro);
				intent.putExtra("isRatioOne", isRatioOne);
				intent.putExtra("hori", hori);
				intent.putExtra("isPick", isPick);
				intent.putExtra("isFront", isFront);
				intent.putExtra("layoutWidth", mGPUImageView.getLayoutParams().width);
				intent.putExtra("layoutHeight", mGPUImageView.getLayoutParams().height);
				startActivityForResult(intent, 4);
			}

			break;
		// The panel opens only when hidden. Closing it is left to its OK and cancel buttons and to
		// back.
		case R.id.btn_color_setting: // 색보정 버튼
			SMLog.e("DEBUG", String.format("편집 - 보정"));
			if (layout_sb.getVisibility() == View.GONE) {
				outCate();
				layout_sb.setVisibility(View.VISIBLE);
			}
			break;
		// Opens the filter panel. FILTER_FRAME_MODE 1 tells back to revert filters rather than
		// frames, and preFilter snapshots the current choice. CATE_MODE is set to CHECK_FILTER
		// only after rg_filter.check, so the check callback runs with the previous CATE_MODE
		// value.
		case R.id.btn_effect: // 효과 버튼
			SMLog.e("DEBUG", String.format("필터"));
			
			FILTER_FRAME_MODE = 1;
			int rId = R.id.rbtn_cate_people;

			preFilter = FILTER_MODE;

			switch (FilterCateMode) {
			case 41:
				rId = R.id.rbtn_cate_people;
				break;
			case 42:
				rId = R.id.rbtn_cate_art;
				break;
			case 43:
				rId = R.id.rbtn_cate_fun;
				break;

			}
			rg_filter.check(rId);
			rb_filter_people.setText(getString(R.string.filter_common));
			rb_filter_art.setText(getString(R.string.filter_art));
			rb_filter_light.setText(getString(R.string.filter_light));

			// The adapter is normally created in onCreate; this covers a null adapter and
			// registers this activity for scroll events.
			if (filterAdapter == null) {
				filterAdapter = new EditFilterAdapter(this);
				filterAdapter.setFilterSelPosition(FILTER_MODE);
				lv_filter.setAdapter(filterAdapter);
				lv_filter.setOnScrollStateChangedListener(this);
			}
			
			filterAdapter.setCATE_MODE(FilterCateMode);

			// The listener is replaced each time the panel opens, and it reads the checked tab at
			// click time. Example: tapping position 3 on the common tab sets FILTER_MODE to 203.
			// On art and light, position 0 opens the filter update screen (type 0 or 1, request
			// 1234) instead of applying a filter.
			lv_filter.setOnItemClickListener(new OnItemClickListener() {

				@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (rg_filter.getCheckedRadioButtonId()) {
					
					case R.id.rbtn_cate_people:

						SMLog.e("DEBUG", String.format("필터-일반필터"));
						FILTER_MODE = position + 200;
			
						// The chain is rebuilt only when the code actually changes, so tapping the
						// selected filter again costs nothing.
						if (filterAdapter.getFilterSelPosition() != FILTER_MODE) {
							filterAdapter.setFilterSelPosition(FILTER_MODE);
							filterAdapter.notifyDataSetChanged();
							handleFilter(false);
						}
						
						break;
					case R.id.rbtn_cate_art:
						SMLog.e("DEBUG", String.format("필터-아트필터"));
						if (position == 0) {
							Intent tempIntent = new Intent(
									EditActivity.this,
									ActivityUpdateFilter.class);
							tempIntent.putExtra("type", 0);
							startActivityForResult(tempIntent, 1234);
						} else {
							FILTER_MODE = filterAdapter
									.convertRToVPos(FilterCateMode, position + 400);

							if (filterAdapter.getFilterSelPosition() != FILTER_MODE) {
								filterAdapter.setFilterSelPosition(FILTER_MODE);
								filterAdapter.notifyDataSetChanged();
								handleFilter(false);
							}
							
							
						}

						break;
					case R.id.rbtn_cate_fun:

						SMLog.e("DEBUG", String.format("필터-빛필터"));
						if (position == 0) {
							Intent tempIntent = new Intent(
									EditActivity.this,
									ActivityUpdateFilter.class);
							tempIntent.putExtra("type", 1);
							startActivityForResult(tempIntent, 1234);
						} else {
							FILTER_MODE = filterAdapter.convertRToVPos(
									FilterCateMode, position + 300);

							if (filterAdapter.getFilterSelPosition() != FILTER_MODE) {
								filterAdapter.setFilterSelPosition(FILTER_MODE);
								filterAdapter.notifyDataSetChanged();
								handleFilter(false);
							}
						}

						break;

					}

					setTimeForHideMenu();
					lv_filter.setVisibility(View.VISIBLE);

				}
			});

			// Marks the radio group as controlling filter categories for later onCheckedChanged
			// calls.
			CATE_MODE = CHECK_FILTER;

			outbtnEdit();

			sb_exposure.setVisibility(View.VISIBLE);
			layout_filter.setVisibility(View.VISIBLE);
			layout_title.setVisibility(View.GONE);

			outCate();

			filterAdapter.notifyDataSetChanged();
			setTimeForHideMenu();
			lv_filter.setVisibility(View.VISIBLE);


			break;
		// Frame, sticker and text all go through moveToSticker with type 2, 0 and 1; the result
		// returns with request code 5.
		case R.id.btn_frame: // 프레임 버튼
			SMLog.e("DEBUG", String.format("프레임"));
			
			
			moveToSticker(2);

			break;
		case R.id.btn_sticker: // 스티커 버튼
			SMLog.e("DEBUG", String.format("스티커"));
			moveToSticker(0);

			break;
		case R.id.btn_text:
			SMLog.e("DEBUG", String.format("텍스트"));

			moveToSticker(1);

			break;
		case R.id.btn_crop:
			SMLog.e("DEBUG", String.format("편집 - 자르기"));
			if (mGPUImageView.getmGPUImage().getmCurrentBitmap() != null) {
				CommonUtils.imgBitmap = Bitmap
						.createBitmap(
								mGPUImageView.getmGPUImage()
										.getmCurrentBitmap())
						.copy(Bitmap.Config.ARGB_8888, true);

				mGPUImageView.getmGPUImage().getmCurrentBitmap().recycle();
				mGPUImageView.getmGPUImage().setmCurrentBitmap(null);

				intent = new Intent(getApplicationContext(),
						ActivityCrop.class);
				intent.putExtra("path", path);
				intent.putExtra("rotation", ro);

				intent.putExtra("hori", hori);
				intent.putExtra("isPick", isPick);
				intent.putExtra("isFront", isFront);
				intent.putExtra("layoutWidth", mGPUImageView.getLayoutParams().width);
				intent.putExtra("layoutHeight", mGPUImageView.getLayoutParams().height);
				startActivityForResult(intent, 4);
			}
			break;
		// Toggles the edit submenu. inbtnEdit starts a hide timer, so an opened submenu closes by
		// itself after five seconds.
		case R.id.btn_edit: // 편집 버튼
			SMLog.e("DEBUG", String.format("편집"));
			CATE_MODE = 1;
			if (layout_edit.getVisibility() == View.VISIBLE) {
				outbtnEdit();
			} else {
				inbtnEdit();
			}
			break;
		case R.id.imgBack: // 취소
			SMLog.e("DEBUG", String.format("취소"));
			confirmFinish();
			break;

		// The progress bar stays visible until onPictureSaved, and onBackPressed is ignored while
		// it shows.
		case R.id.imgSave:

			SMLog.e("DEBUG", String.format("저장"));

			pb.setVisibility(View.VISIBLE);

			saveImage();

			break;
		default:
			break;
		}
	}

	// When the window attaches, it dismisses the keyguard, shows over the lock screen and keeps
	// the screen on. The 4 message clears the last of these later.
	@Override public void onAttachedToWindow() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}

	// Refreshes isInvitate from preferences and returns it.
	public boolean checkInvitate() {
		isInvitate = pref.getBoolean("isInvitate", false);
		return isInvitate;
	}
	View.OnClickListener nega = new View.OnClickListener() {
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
	// Positive choice: stores isInvitate as true with a synchronous commit, then closes the
	// dialog.
	View.OnClickListener posi = new View.OnClickListener() {
		public void onClick(View v) {
			editor.putBoolean("isInvitate", true);
			editor.commit();
			isInvitate = true;
			dialog.dismiss();

		}
	};

	// Converts dp to pixels with rounding. Example: at density 1.5, 15 dp gives 15 * 1.5 + 0.5 =
	// 23.0, which is 23 px.
	public int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	View.OnClickListener downGmarket = new View.OnClickListener() {
		public void onClick(View v) {
			editor.putBoolean("isInvitate", true);
			editor.commit();
			isInvitate = true;
			dialog.dismiss();
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			marketLaunch.setData(Uri.parse("market://details?id=com.ebay.kr.gmarket"));
			startActivity(marketLaunch);
		}
	};

	// Asks before leaving. The wording depends on mNextMethod (2 means going back to the camera).
	// Yes deletes the working file unless it came from the gallery, frees the preview, blend and
	// frame bitmaps, then starts MainActivity (1) or CameraActivity (2) and finishes. No only
	// closes the dialog.
	public void confirmFinish() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setIcon(android.R.drawable.ic_dialog_alert);
		ab.setTitle(R.string.confirm);
		
		if(mNextMethod == 2){
			ab.setMessage(R.string.confirm_again_camera);
		}else{
			ab.setMessage(R.string.confirm_exit_edit);
		}
		ab.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (isPick == false) {
					File oFile = new File(path);
					if (oFile.exists()) {
						oFile.delete();
					}
				}

				Bitmap bitmap = mGPUImageView.getGPUImage().getmCurrentBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}

				recycleBitmap();
				recycleFrame();
				CommonUtils.memoryPanic();
				if(mNextMethod == 1){
					Intent mMainAct = new Intent(EditActivity.this, MainActivity.class);
					mMainAct.putExtra("isfirst", false);
					startActivity(mMainAct);
					finish();
				}
				
				if(mNextMethod == 2){
					Intent mCamCorder = new Intent(EditActivity.this, CameraActivity.class);
					startActivity(mCamCorder);
					finish();
				}else{
					finish();
				}
				
			}
		});

		ab.setNegativeButton(R.string.no, null);
		ab.show();
	}

	// Square crop for isRatioOne. The band comes from layoutWidth and layoutHeight_tmp, not from
	// the bitmap's own size. Example: width 1080 and fitted height 1440 give mCropPix 180, so rows
	// 180 to 1260 are drawn into a 1080x1080 bitmap. The input bitmap is recycled, so callers must
	// use only the return value.
	public Bitmap cropRatioOne(Bitmap bitmap) {
		if (bitmap.getWidth() == bitmap.getHeight()) {
			return bitmap;
		}

		Log.e("ActivityGallery", "!!!! " + bitmap.getWidth() + " - " + bitmap.getHeight() + " " + layoutWidth + " -  " + layoutHeight_tmp);

		Bitmap croppedBitmap = Bitmap.createBitmap(layoutWidth, layoutWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(croppedBitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setFilterBitmap(true);
		p.setDither(true);
		int mCropPix = ((layoutHeight_tmp - layoutWidth) / 2);

		canvas.drawBitmap(bitmap, new Rect(0, mCropPix, layoutWidth, layoutHeight_tmp - mCropPix), new Rect(0, 0, layoutWidth, layoutWidth), p);
		bitmap.recycle();

		return croppedBitmap;
	}

	// Saves the current bitmap as a second copy with an "_2" suffix. A front-camera image is first
	// mirrored horizontally with a -1,1 scale matrix. The copy is written as a JPEG at quality 100
	// into CommonUtils.FOLDERNAME and inserted into MediaStore with its path, size and date taken,
	// so galleries list it.
	public void saveOrigImage() {

		long dateTaken = System.currentTimeMillis();
		String baseName = fomattedDate(dateTaken) + "_2";

		String fullName = baseName + ".jpg";
		Bitmap bitmap;

		bitmap = mGPUImageView.getmGPUImage().getmCurrentBitmap();

		if (isFront) {
			Matrix rotateButFlip = new Matrix();
			rotateButFlip.setScale(-1, 1);

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateButFlip, true);

		}

		if (bitmap == null)
			return;

		String origFilePath = CommonUtils.FOLDERNAME + "/" + fullName;

		try {

			// mkdirs creates any missing parent folders; failures here are ignored and show up as
			// a failed stream below.
			File folder = new File(CommonUtils.FOLDERNAME);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		} catch (Exception e) {

		}

		File file = new File(CommonUtils.FOLDERNAME, fullName);
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		} catch (Exception e) {
		}

		// A null stream means the file could not be opened, so nothing is registered in
		// MediaStore.
		if (os != null) {
			long length = new File(CommonUtils.FOLDERNAME, fullName).length();

			try {
				os.close();
			} catch (Throwable t) {
				// Ignore
			}

			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.TITLE, fullName);
			v.put(MediaStore.Images.Media.DISPLAY_NAME, fullName);
			v.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			v.put(MediaStore.Images.ImageColumns.DATA, origFilePath);
			v.put(MediaStore.Images.ImageColumns.SIZE, length);
			ContentResolver mResolver = getContentResolver();
			Uri uri = mResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}

	}

	// Names the file from the current time and remembers the full path in mSaveFilePath. The view
	// then renders the filtered image and adds it to the gallery; this activity is the callback,
	// so completion arrives in onPictureSaved.
	private void saveImage() {

		
		
		long dateTaken = System.currentTimeMillis();
		String baseName = fomattedDate(dateTaken);

		String fullName = baseName + ".jpg";

		mSaveFilePath = CommonUtils.FOLDERNAME + "/" + fullName;

		mGPUImageView.addImage(getContentResolver(), baseName, dateTaken, null, CommonUtils.FOLDERNAME, fullName, this, false, false);

	}

	// Decodes the file through the image loader and replaces the preview bitmap. For a square
	// result the bitmap goes through cropRatioOne first. The filter group is reapplied, and the
	// first load of a captured photo then triggers the optional original and auto saves once. A
	// failure shows a toast for its FailReason.
	public void setImageBack(final String path, final boolean isRatioOne) {
		imageLoader.loadImage("file://" + path, options, new SimpleImageLoadingListener() {
			private View mView;

			@Override public void onLoadingStarted(final String imageUri, View view) {
				Log.e("loading image", "start");
				pb.setVisibility(View.VISIBLE);
				mView = view;
			}

			@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Log.e("loading image", "failed");
				String message = "";
				switch (failReason.getType()) {
				case IO_ERROR:
					message = "Input/Output error";
					break;
				case DECODING_ERROR:
					message = "Image can't be decoded";
					break;
				case NETWORK_DENIED:
					message = "Downloads are denied";
					break;
				case OUT_OF_MEMORY:
					message = "Out Of Memory error";
					break;
				case UNKNOWN:
					message = "Unknown error";
					break;
				}

				Toast.makeText(EditActivity.this, message, Toast.LENGTH_SHORT).show();

				pb.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Log.e("loading image", "complete");
				if (loadedImage != null) {
					// The previous image is deleted before setImage, so only one source image is
					// held in the view at a time.
					mGPUImageView.getmGPUImage().deleteImage();

					if (isRatioOne) {
						loadedImage = cropRatioOne(loadedImage);
					}

					mGPUImageView.getmGPUImage().setImage(loadedImage);

					mGPUImageView.setFilter(gFilter);
					if (isPick || isCrop) {
						resetImgView(mGPUImageView.getmGPUImage().getmCurrentBitmap().getWidth(), mGPUImageView.getmGPUImage()
								.getmCurrentBitmap().getHeight());

						pb.setVisibility(View.GONE);
					}

					Log.e("Photo cracker", "isFirst : " + isFirst + " isPick : " + isPick + " isSaveOrig : " + isSaveOrig);

					if (isFirst || isPick) {

					} else {
						if (isSaveOrig) {
							// 필터모드가 200, 즉 원본필터가 아닐때만 저장한다.
							if (FILTER_MODE != 200)
								saveOrigImage();
						}
						// With auto-save on, the progress bar stays up until onPictureSaved hides
						// it.
						if (isAutoSave) {
							saveImage();
						} else {
							pb.setVisibility(View.GONE);
						}
						isFirst = true;
					}
				} else {
					pb.setVisibility(View.GONE);
				}
			}

		});

	}

	// Called by the view when saveImage finishes. It hides the progress bar and opens the finish
	// screen on the saved path with mode 2.
	public void onPictureSaved(Uri uri) {
		pb.setVisibility(View.GONE);

		showFinishActivity(mSaveFilePath, 2);

	}

	// Recycles and nulls the frame bitmap, so repeated calls are no-ops.
	public void recycleFrame() {
		if (frameBitmap != null) {
			frameBitmap.recycle();
			frameBitmap = null;
		}

	}

	// Fits an image of width x height inside the measured view without distortion: the side that
	// overflows more sets the scale. Example: view 1080x1600 and image 3000x4000 give 2.78 > 2.5,
	// so the layout becomes 1080 wide and 1080 * 4000 / 3000 = 1440 high.
	public void resetImgView(int width, int height) {
		if ((float) width / (float) screenWidth > (float) height / (float) screenHeight) {
			layoutWidth = screenWidth;
			layoutHeight = (int) ((float) screenWidth * (float) height / (float) width);
		} else {
			layoutHeight = screenHeight;
			layoutWidth = (int) ((float) screenHeight * (float) width / (float) height);
		}
		layoutHeight_tmp = layoutHeight;

		ViewGroup.LayoutParams lp = mGPUImageView.getLayoutParams();
		lp.width = layoutWidth;
		lp.height = layoutHeight;

		mGPUImageView.setLayoutParams(lp);
	}

	// Returns the sliders to their defaults only after handleFilter has created the filters. The
	// setProgress calls reach the filters through onProgressChanged.
	public void refreshSbPosition() {
		if (brightnessFilter != null) {
			sb_brightness.setProgress(10);
			sb_contrast.setProgress(10);
			sb_saturation.setProgress(10);
			sb_noise.setProgress(10);
			sb_vinet.setProgress(0);
			vinetValue = 0;
			noiseValue = 0;

			if (ONE_MODE == 82) {
				vinetValue = 0;
				return;
			} else if (ONE_MODE == 81) {
				noiseValue = 0;
				return;
			}
		}		
	}
	
	

	// Applies the filter group, refits picked or cropped images, and runs the first-load saves.
	// Unlike the handler paths, it saves the original copy without checking FILTER_MODE.
	public void postImageTask() {
		mGPUImageView.setFilter(gFilter);

		if (isPick || isCrop) {
			resetImgView(mGPUImageView.getmGPUImage().getmCurrentBitmap().getWidth(), mGPUImageView.getmGPUImage()
					.getmCurrentBitmap().getHeight());
			
		}

		if (isFirst || isPick) {

		} else {
			
			if (isSaveOrig) {
				saveOrigImage();
			}
			if (isAutoSave) {
				saveImage();
			}
			isFirst = true;
		}

	}

	// 1:1 비율일 때 이미지 위아래를 가리는 레이아웃
	public void setRatioView() {
		// The bar views are looked up and sized once, on the first call. Each bar is half the gap
		// between the view's height and width, for example (1440 - 1080) / 2 = 180 px. Later calls
		// only toggle their visibility.
		if (layout_ratio_top == null) {
			layout_ratio_top = (LinearLayout) findViewById(R.id.layout_ratio_top);
			layout_ratio_bottom = (LinearLayout) findViewById(R.id.layout_ratio_bottom);

			int ratioMargin = (mGPUImageView.getLayoutParams().height - mGPUImageView.getLayoutParams().width) / 2;

			RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) layout_ratio_top.getLayoutParams();
			topParams.height = ratioMargin;
			layout_ratio_top.setLayoutParams(topParams);

			RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) layout_ratio_bottom.getLayoutParams();
			bottomParams.height = ratioMargin;
			layout_ratio_bottom.setLayoutParams(bottomParams);
		}

		if (isRatioOne) {
			layout_ratio_top.setVisibility(View.VISIBLE);
			layout_ratio_bottom.setVisibility(View.VISIBLE);
		} else {
			layout_ratio_top.setVisibility(View.GONE);
			layout_ratio_bottom.setVisibility(View.GONE);
		}
	}

	// Debounced hide: any pending hide is dropped and a new one is posted, so the menus close five
	// seconds after the last call.
	public void setTimeForHideMenu() {
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	// Each scroll state change of the filter strip restarts the same five-second hide timer.
	@Override
	public void onScrollStateChanged(ScrollState scrollState) {
		Log.e("ActivityGallery", "lv_filter.getmCurrentX() : " + scrollState);
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	// Fades out the edit submenu (GONE) and the filter strip (INVISIBLE, so the strip keeps its
	// space and its radio bar stays in place) when the timer fires.
	Handler mTabHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (layout_edit.getVisibility() == View.VISIBLE) {
				layout_edit.setAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.alpha_disappear));
				layout_edit.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imgEdit)).setImageResource(R.drawable.edit_tabicon_edit);
			}

			if (lv_filter.getVisibility() == View.VISIBLE) {
				lv_filter.setAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.alpha_disappear));
				lv_filter.setVisibility(View.INVISIBLE);
			}

		}
	};

	// Recycles each blend-source bitmap inherited from the base activity and nulls its field, so a
	// second call skips them.
	@Override
	public void recycleBitmap() {
		if (lookupBitmap != null) {
			lookupBitmap.recycle();
			lookupBitmap = null;
		}

		if (softLightBitmap != null) {
			softLightBitmap.recycle();
			softLightBitmap = null;
		}

		if (nomalBitmap != null) {
			nomalBitmap.recycle();
			nomalBitmap = null;
		}

		if (exclusionBitmap != null) {
			exclusionBitmap.recycle();
			exclusionBitmap = null;
		}

		if (screenBitmap != null) {
			screenBitmap.recycle();
			screenBitmap = null;
		}

		if (multyplyBitmap != null) {
			multyplyBitmap.recycle();
			multyplyBitmap = null;
		}

		if (LightenBitmap != null) {
			LightenBitmap.recycle();
			LightenBitmap = null;
		}

	}

	// Shows the edit submenu with the highlighted tab icon, and schedules it to hide after five
	// seconds.
	public void inbtnEdit() {

		layout_edit.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.imgEdit)).setImageResource(R.drawable.edit_tabicon_edit_h);
		setTimeForHideMenu();

	}

	// Hides the edit submenu and makes sure the title and bottom bars are visible again.
	public void outbtnEdit() {

		layout_edit.setVisibility(View.GONE);
		layout_title.setVisibility(View.VISIBLE);
		layout_bottom.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.imgEdit)).setImageResource(R.drawable.edit_tabicon_edit);
	}

	// Clears the bottom bar (INVISIBLE, keeping its space), the edit submenu and the title while a
	// full panel is open.
	public void outCate() {
		layout_bottom.setVisibility(View.INVISIBLE);
		layout_edit.setVisibility(View.GONE);
		layout_title.setVisibility(View.GONE);

	}

	public void inCate() {
		layout_bottom.setVisibility(View.VISIBLE);
		layout_edit.setVisibility(View.VISIBLE);
		layout_title.setVisibility(View.VISIBLE);
	}

	protected void onPause() {
		super.onPause();

	}

	// Unwinds one layer per press. Presses are ignored while a progress indicator shows. The color
	// panel closes and resets its sliders. The filter or frame panel closes and reverts to its
	// snapshot. Then the edit submenu closes, and only after that does back ask to leave.
	@Override
	public void onBackPressed() {
		if (pb.isShown()) {
			return;
		} else if (pb_loading.isShown()) {
			return;
		}
		
		if (layout_sb.getVisibility() != View.GONE) {
			layout_sb.setVisibility(View.GONE);
			layout_title.setVisibility(View.GONE);
			inCate();
			refreshSbPosition();

		} else if (layout_filter.getVisibility() != View.GONE) {

			// Filter mode: if the user browsed to another filter without confirming, the snapshot
			// is restored and the chain rebuilt.
			if(FILTER_FRAME_MODE == 1){
				if (FILTER_MODE != preFilter) {
					FILTER_MODE = preFilter;
					handleFilter(false);
					filterAdapter.setFilterSelPosition(FILTER_MODE);
				}

				layout_filter.setVisibility(View.GONE);
				layout_title.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.VISIBLE);

				sb_exposure.setVisibility(View.GONE);
			}else if(FILTER_FRAME_MODE == 2){
				
				Log.e("ActivityGallery", "preFrameMode : " + preFrameMode);
				
				if (FrameCateMode != preFrameMode){
					FrameCateMode = preFrameMode;
				}
				
				switch (FrameCateMode) {
				case 70:
					rg_filter.check(R.id.rbtn_cate_people);
					break;
				case 71:
					rg_filter.check(R.id.rbtn_cate_art);
					break;
				case 72:
					rg_filter.check(R.id.rbtn_cate_fun);
					break;
				}
				
				switch (preFrameMode) {
				case 70:
					FRAME_SIMPLE_MODE = preFrameSimple;
					filterAdapter.setSimpleSelPosition(FRAME_SIMPLE_MODE);
					handleFrame();
					break;
				case 71:
					FRAME_PATTERN_MODE = preFramePattern;
					filterAdapter.setPatternSelPosition(FRAME_PATTERN_MODE);
					handleFrame();
					break;
				case 72:
					FRAME_THEMA_MODE = preFrameThema;
					filterAdapter.setPatternSelPosition(FRAME_THEMA_MODE);
					handleFrame();
					break;
				}

				filterAdapter.notifyDataSetChanged();
				
				
			}
			
			sb_exposure.setVisibility(View.GONE);
			layout_filter.setVisibility(View.GONE);
			layout_title.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.VISIBLE);

		} else {
			if (layout_edit.getVisibility() == View.VISIBLE) {
				outbtnEdit();
			} else {
				confirmFinish();
			}
		}
	}
	
	// Copies the raw pixel memory, not an encoded image, into a stream. The size is height times
	// bytes per row. Example: a 100x50 ARGB_8888 bitmap has 400 bytes per row, so the stream holds
	// 20000 bytes.
	public static InputStream bitmapToInputStream(Bitmap bitmap) {
        int size = bitmap.getHeight() * bitmap.getRowBytes();
        ByteBuffer buffer = ByteBuffer.allocate(size);
        bitmap.copyPixelsToBuffer(buffer);
        return new ByteArrayInputStream(buffer.array());
    }
	
	// Polls every 100 ms until the view has been measured, then sizes the preview. It reads only
	// the image bounds (inJustDecodeBounds, no pixel decode) and swaps them for a 90 or 270 degree
	// EXIF rotation. It fits the layout, sets orientation, and either schedules a load (captured
	// photo) or loads at once (picked). It ends by building the filter chain without applying it.
	Handler mWidthHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mGPUImageView.getWidth() > 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);

				int imageWidth = options.outWidth;
				int imageHeight = options.outHeight;

				Log.e("imagesize", "width=" + imageWidth + "," + imageHeight);

				int orientation;
				ExifInterface exif;
				try {
					exif = new ExifInterface(path);
					orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				} catch (IOException e) {
					e.printStackTrace();
					orientation = 0;
				}

				// Example: a 4000x3000 file tagged ROTATE_90 is displayed upright, so it is fitted
				// as 3000x4000.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					// 사진이 회전 된 파일이라면
					int nTempData = imageHeight;
					imageHeight = imageWidth;
					imageWidth = nTempData;
				}

				screenWidth = mGPUImageView.getWidth();
				screenHeight = mGPUImageView.getHeight();

				if ((float) imageWidth / (float) screenWidth > (float) imageHeight / (float) screenHeight) {
					layoutWidth = screenWidth;
					layoutHeight = (int) ((float) screenWidth * (float) imageHeight / (float) imageWidth);
				} else {
					layoutHeight = screenHeight;
					layoutWidth = (int) ((float) screenHeight * (float) imageWidth / (float) imageHeight);
				}
				layoutHeight_tmp = layoutHeight;

				// For a captured photo the layout is forced square when requested. The load is
				// posted 300 ms later as message 5, after the new layout params have been applied.
				if (!isPick) {
					if (isRatioOne) {
						layoutHeight = layoutWidth;
					}

					ViewGroup.LayoutParams oParams = mGPUImageView.getLayoutParams();
					oParams.width = layoutWidth;
					oParams.height = layoutHeight;
					mGPUImageView.setLayoutParams(oParams);

					if (isRatioOne) {
						mGPUImageView.setRatio(1);
					} else {
						mGPUImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
					}
					mHandler.sendEmptyMessageDelayed(5, 300);
				}

				if (!isPick) {
					// Front-camera shots are mirrored with a horizontal flip; no photo is rotated
					// here.
					if (isFront) {
						// 현재 화면을 좌우 대칭하고
						// 화면과 이미지를 90도 회전 시키지 않습니다.
						ro = Rotation.NORMAL;
						hori = true;
						verti = false;
					} else {
						// 현재 화면을 좌우 대칭X
						ro = Rotation.NORMAL;
						hori = false;
						verti = false;
					}

					mGPUImageView.setRotation(ro, hori, verti);

				}
				if (isPick) {
					ViewGroup.LayoutParams oParams = mGPUImageView.getLayoutParams();
					oParams.width = layoutWidth;
					oParams.height = layoutHeight;
					mGPUImageView.setLayoutParams(oParams);

					setImageBack(path, false);

					// A picked image always starts unfiltered, whatever filter came in the intent.
					FILTER_MODE = 200;

				}

				// true defers setFilter until the image arrives, because message 5, message 92 and
				// setImageBack each apply gFilter themselves.
				handleFilter(true);
			} else {
				mWidthHandler.sendEmptyMessageDelayed(0, 100);
			}

		}
	};

	// 객체 생성.
	@Override public void onCreate(Bundle savedInstanceState) {
		// Sets up the screen: reads the intent extras, wires every control to this activity,
		// builds the filter adapter, then starts mWidthHandler after 800 ms so layout has a chance
		// to finish first.
		super.onCreate(savedInstanceState);

		imageLoader = ImageLoader.getInstance();
		
		// The window uses 32-bit color with dithering to reduce banding in the filtered preview.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit);

		SMLog.e("DEBUG", String.format("EditActivity"));

		TextView tvTitle = (TextView) findViewById(R.id.txtMainTitle);
		
		// The title font from assets is applied for every language except Russian.
		if (!CommonUtils.getLanguagCode(this).equals("ru")) {
			Typeface typeFace = Typeface.createFromAsset(getAssets(), "title_font.ttf");
			tvTitle.setTypeface(typeFace);
		}
		pm = getPackageManager();
		pref = getSharedPreferences("PhotoCracker_camera", Activity.MODE_PRIVATE);
		editor = pref.edit();
		isInvitate = pref.getBoolean("isInvitate", false);
		layout_edit = (LinearLayout) findViewById(R.id.layout_edit);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		layout_title = (RelativeLayout) findViewById(R.id.layout_title_back);
		layout_filter = (LinearLayout) findViewById(R.id.layout_filter);
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage);
		// The view receives this activity's handler so it can post messages such as 92 back here.
		mGPUImageView.setmHandler(mHandler);

		Intent tmpData = getIntent();
		isPick = tmpData.getBooleanExtra("isPick", false);

		path = tmpData.getStringExtra("data");
		layoutWidth = tmpData.getIntExtra("layoutWidth", 0);
		layoutHeight = tmpData.getIntExtra("layoutHeight", 0);

		isFront = tmpData.getBooleanExtra("isFront", false);
		isRatioOne = tmpData.getBooleanExtra("isRatioOne", false);
		isSaveOrig = tmpData.getBooleanExtra("isSaveOrig", false);
		isAutoSave = tmpData.getBooleanExtra("isAutoSave", false);
		
		// With nextmethod 2 the back arrow replaces the menu icon and is wired to confirmFinish
		// through onClick.
		mNextMethod = tmpData.getIntExtra("nextmethod",0);
		if(mNextMethod == 2){
			findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
			findViewById(R.id.imgMenu).setVisibility(View.GONE);
			findViewById(R.id.imgBack).setOnClickListener(this);
		}else{
			findViewById(R.id.imgBack).setVisibility(View.GONE);
			findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);
		}

		// The camera's filter code and exposure arrive as extras, so the first chain matches what
		// the user saw while shooting.
		FILTER_MODE = tmpData.getIntExtra("FILTER_MODE", 200);

		exValue = tmpData.getFloatExtra("ex", 0.0f);

		lv_filter = (HorizontalListView) findViewById(R.id.lv_filter);
		
		
		findViewById(R.id.imgSave).setOnClickListener(this);
		sb_brightness = (SeekBar) findViewById(R.id.sb_brightness);
		sb_brightness.setOnSeekBarChangeListener(this);

		sb_contrast = (SeekBar) findViewById(R.id.sb_contrast);
		sb_contrast.setOnSeekBarChangeListener(this);

		sb_saturation = (SeekBar) findViewById(R.id.sb_saturation);
		sb_saturation.setOnSeekBarChangeListener(this);

		sb_noise = (SeekBar) findViewById(R.id.sb_noise);
		sb_noise.setOnSeekBarChangeListener(this);

		sb_vinet = (SeekBar) findViewById(R.id.sb_vinet);
		sb_vinet.setOnSeekBarChangeListener(this);

		btn_edit = findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		findViewById(R.id.btn_effect).setOnClickListener(this);
		findViewById(R.id.btn_frame).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_crop).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);

		layout_sb = (RelativeLayout) findViewById(R.id.layout_sb);
		findViewById(R.id.btnColorInit).setOnClickListener(this);
		findViewById(R.id.imgColorOk).setOnClickListener(this);
		findViewById(R.id.imgColorCancel).setOnClickListener(this);

		findViewById(R.id.imgRadioOk).setOnClickListener(this);
		findViewById(R.id.imgRadioCancel).setOnClickListener(this);

		btn_color_setting = findViewById(R.id.btn_color_setting);
		btn_color_setting.setOnClickListener(this);
		btn_outfocusing = findViewById(R.id.btn_outfocusing);
		btn_outfocusing.setOnClickListener(this);
		findViewById(R.id.btn_whiting).setOnClickListener(this);
		btn_rotate = findViewById(R.id.btn_rotate);
		btn_rotate.setOnClickListener(this);
		btn_effect = findViewById(R.id.btn_effect);
		btn_effect.setOnClickListener(this);

		pb_loading = (ProgressWheel) findViewById(R.id.pb_loading);
		pb = (ProgressBar) findViewById(R.id.pb);
		rg_filter = (RadioGroup) findViewById(R.id.rg_filter);
		rb_filter_people = (RadioButton) findViewById(R.id.rbtn_cate_people);
		rb_filter_art = (RadioButton) findViewById(R.id.rbtn_cate_art);
		rb_filter_light = (RadioButton) findViewById(R.id.rbtn_cate_fun);
		rg_filter.setOnCheckedChangeListener(this);
		
		// Any scroll on the strip restarts the five-second hide, as the later registration of this
		// activity also does.
		lv_filter.setOnScrollStateChangedListener(new OnScrollStateChangedListener() {
			
			@Override
			public void onScrollStateChanged(ScrollState paramScrollState) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});
		
		// Tapping a tab, even the one already checked, brings a hidden strip back and restarts the
		// hide timer; onCheckedChanged fires only when the selection actually changes.
		rb_filter_people.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View v) {

				lv_filter.setVisibility(View.VISIBLE);
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});
		rb_filter_art.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View v) {

				lv_filter.setVisibility(View.VISIBLE);
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});
		rb_filter_light.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View v) {

				lv_filter.setVisibility(View.VISIBLE);
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});
		sb_exposure = (VerticalSeekBar) findViewById(R.id.sb_exposure);
		sb_exposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Maps progress p to exposure (p - 10) / 10. Progress 0 gives -1.0, 10 gives 0 and 20
			// gives 1.0. The render refresh runs only after handleFilter has created the exposure
			// filter.
			@Override public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				exValue = (progress - 10.0f) / 10.0f;
				if (exposureFilter != null) {
					exposureFilter.setExposure(exValue);
					mGPUImageView.requestRender();
				}

			}
		});
		// The inverse mapping positions the thumb from the incoming value. Example: exValue 0.5
		// gives (int) 5.0 + 10 = 15.
		sb_exposure.setProgressAndThumb((int) (exValue * 10.0f) + 10);

		if (filterAdapter == null) {
			filterAdapter = new EditFilterAdapter(this);
			filterAdapter.setFilterSelPosition(FILTER_MODE);
			lv_filter.setAdapter(filterAdapter);
			lv_filter.setOnScrollStateChangedListener(this);
		}

		// Swipes on the main layout go to MyGestureDetector. The touch listener always returns
		// true, so the layout consumes every event.
		mGestureDetector = new GestureDetector(EditActivity.this, new MyGestureDetector());

		findViewById(R.id.layoutEditMain).setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {

				if (EditActivity.this.mGestureDetector != null) {
					EditActivity.this.mGestureDetector.onTouchEvent(event);
				}
				return true;
			}
		});

		// First check of the measured view size, 800 ms after the content view is set.
		mWidthHandler.sendEmptyMessageDelayed(0, 800);
	}



	// Vertical flings toggle the filter strip while the filter panel is open: up shows it and
	// restarts the hide timer, down hides it and cancels the timer. Horizontal moves over 120 px
	// are tested first and do nothing.
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			final int SWIPE_MIN_DISTANCE = 120;
			final int SWIPE_THRESHOLD_VELOCITY = 100;
			try {
				// Thresholds: a swipe needs more than 120 px of travel and, for the vertical
				// cases, more than 100 px/s of vertical speed.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
				}
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
				}
				// bottom to top swipe
				else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

					if (layout_filter.getVisibility() == View.VISIBLE) {
						lv_filter.setVisibility(View.VISIBLE);
						setTimeForHideMenu();
					}

				}
				// top to bottom swipe
				else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
					if (layout_filter.getVisibility() == View.VISIBLE) {
						lv_filter.setVisibility(View.INVISIBLE);
						mTabHideHandler.removeMessages(0);

					}
				}
			} catch (Exception e) {
			}

			return false;
		}
	}

	@Override public void onStart() {
		super.onStart();
	}

	@Override public void onStop() {
		super.onStop();
	}

	// The pending hide message is removed so the handler cannot touch views after destruction.
	// Then drawables in the view tree are recycled and any croutons are cancelled.
	@Override protected void onDestroy() {
		super.onDestroy();
		
		mTabHideHandler.removeMessages(0);
		
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		Crouton.cancelAllCroutons();

	}

	// Keeps skipping until n bytes are skipped or the stream ends. When the wrapped stream skips 0
	// bytes, a one-byte read shows whether data remains. Example: with n = 10, skips of 4 and then
	// 0 followed by a successful read give 5 skipped, and the loop continues.
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break;
					} else {
						bytesSkipped = 1;
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	// Stores the midpoint of the first two pointers in point, for example (0,0) and (30,40) give
	// (15,20).
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// Euclidean distance between the first two pointers, for example (0,0) and (30,40) give 50.
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// Tracks a two-finger pinch. Zoom starts only when the fingers are more than 10 px apart, so
	// the scale ratio never divides by a near-zero distance. Any finger lifting ends the gesture.
	// Returning true consumes every touch that reaches the activity.
	@Override public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {

			oldDist = spacing(event);
			if (oldDist > 10f) {
				midPoint(mid, event);
				mode = ZOOM;
			}

			break;
		}
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) {
				float newDist = spacing(event);

				if (newDist > 10f) {
					float scale = newDist / oldDist;
				}
			}

			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;
		}

		return true;
	}

	
	// Rebuilds the filter group: the inherited getFilterFromNumber handles the selected
	// FILTER_MODE first, then the shared adjustment filters are appended. Order: exposure, RGB
	// (captured photos only), brightness, saturation, sharpen, vignette, contrast, and the frame
	// last so it blends over everything. The adjustment filters are created only once, starting at
	// brightness 0, saturation 0.9 and contrast 1.0. The parameter shadows the isFirst field; true
	// skips applying the group to the view.
	public void handleFilter(boolean isFirst) {

		getFilterFromNumber(FILTER_MODE);

		if (brightnessFilter == null) {
			brightnessFilter = new GPUImageBrightnessFilter(0.0f);
		}
		if (saturationFilter == null) {
			saturationFilter = new GPUImageSaturationFilter(0.9f);
		}
		if (contrastFilter == null) {
			contrastFilter = new GPUImageContrastFilter(1.0f);
		}
		if (exposureFilter == null) {
			exposureFilter = new GPUImageExposureFilter(exValue);
		}
		if (rgbFilter == null&&isPick == false) {
			rgbFilter = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
		}

		if (sharpenFilter == null) {
			sharpenFilter = new GPUImageSharpenFilter();
		}
		if (vinetFilter == null) {
			vinetFilter = new GPUImageVignetteFilter();
		}
		gFilter.addFilter(exposureFilter);
		
		if(isPick==false){
			gFilter.addFilter(rgbFilter);
		}
		
		gFilter.addFilter(brightnessFilter);
		
		gFilter.addFilter(saturationFilter);
		gFilter.addFilter(sharpenFilter);
		gFilter.addFilter(vinetFilter);

		gFilter.addFilter(contrastFilter);

		if (frameFilter != null) gFilter.addFilter(frameFilter);

		// Adjusters are rebuilt on every call so each slider targets the current filter instances.
		mFilterAdjuster_1 = new GPUImageFilterTools.FilterAdjuster(
				brightnessFilter);
		mFilterAdjuster_2 = new GPUImageFilterTools.FilterAdjuster(
				contrastFilter);
		mFilterAdjuster_3 = new GPUImageFilterTools.FilterAdjuster(
				saturationFilter);
		mFilterAdjuster_4 = new GPUImageFilterTools.FilterAdjuster(
				sharpenFilter);
		mFilterAdjuster_5 = new GPUImageFilterTools.FilterAdjuster(
				vinetFilter);

		if (!isFirst) {
			mGPUImageView.setFilter(gFilter);
			CommonUtils.memoryPanic();
		}

	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	// Routes slider progress to the matching adjuster by id and then re-renders. Sliders moved
	// before handleFilter has run change nothing, because their adjusters are still null.
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {

		case R.id.sb_brightness:
			if (mFilterAdjuster_1 != null) {
				mFilterAdjuster_1.adjust(progress);
			}
			break;
		case R.id.sb_contrast:
			if (mFilterAdjuster_2 != null) {
				mFilterAdjuster_2.adjust(progress);
			}
			break;
		case R.id.sb_noise:
			if (mFilterAdjuster_4 != null) {
				mFilterAdjuster_4.adjust(progress);
			}
			break;
		case R.id.sb_saturation:
			if (mFilterAdjuster_3 != null) {
				mFilterAdjuster_3.adjust(progress);
			}
			break;
		case R.id.sb_vinet:
			if (mFilterAdjuster_5 != null) {
				mFilterAdjuster_5.adjust(progress);
			}
			break;
		default:
			if (ONE_MODE == 82) {
				vinetValue = progress;
			} else if (ONE_MODE == 81) {
				noiseValue = progress;
			}
			if (mFilterAdjuster != null) mFilterAdjuster.adjust(progress);
			break;
		}
		mGPUImageView.requestRender();
	}

	private float exValue = 0.0f;

	// Rereads the invite flag in case another screen changed it, and restarts the two-minute
	// keep-screen-on window.
	protected void onResume() {
		super.onResume();
		isInvitate = pref.getBoolean("isInvitate", false);
		keepScreenOnAwhile();
	}
	
	
	// Keeps the screen on for two minutes (120000 ms) from the last call. The pending 4 message is
	// removed first, so each user interaction pushes the timeout further out.
	private void keepScreenOnAwhile() {
		mHandler.removeMessages(4);
	   getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //화면 꺼짐 방지
	   mHandler.sendEmptyMessageDelayed(4, 120000);          // 2분
	}
	
	
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		keepScreenOnAwhile();
	}

	// mMoveType records which screen moveToSticker opened. FILTER_FRAME_MODE tells onBackPressed
	// whether the open panel reverts filters (1) or frames (2).
	int mMoveType, FILTER_FRAME_MODE;
	// Restores the preview after a child screen. Codes 5 (sticker, text, frame) and 4 (rotate,
	// crop, whitening, out-focus) put CommonUtils.imgBitmap back into the view whether or not the
	// user confirmed, since the view's own bitmap was recycled before launch. RESULT_OK also
	// resets orientation and ratio and refits the preview.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent places_data) {
		switch(requestCode){
		case 5: //스티커창
			if(resultCode==Activity.RESULT_OK){
				
				ro = Rotation.NORMAL;
				hori = false;
				verti = false;
				mGPUImageView.setRotation(Rotation.NORMAL, hori, verti);
				
				mGPUImageView.setRatio(0);
				mGPUImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
				
				
				// isCrop makes later loads refit the preview to the returned bitmap's aspect ratio
				// rather than the camera layout.
				isCrop = true;
				resetImgView(CommonUtils.imgBitmap.getWidth(),CommonUtils.imgBitmap.getHeight());
				mGPUImageView.getmGPUImage().setImage(CommonUtils.imgBitmap);
				
				// After a sticker, text or frame edit the filter resets to 200 and the sliders
				// return to defaults, because the returned bitmap already carries the rendered
				// result.
				FILTER_MODE = 200;
				filterAdapter.setFilterSelPosition(FILTER_MODE);
				filterAdapter.notifyDataSetChanged();
				handleFilter(false);
				
				if(brightnessFilter!=null){
					sb_brightness.setProgress(10);
				}
				if(contrastFilter!=null){
					sb_contrast.setProgress(10);
				}
				if(saturationFilter!=null){
					sb_saturation.setProgress(10);
				}
				if(sharpenFilter!=null){
					sb_noise.setProgress(10);
				}
				
			} else {
				// 취소 시 이전 이미지 복원
				mGPUImageView.getmGPUImage().setImage(CommonUtils.imgBitmap);
			}
			break;
		// After the filter update screen, the adapter reloads its list so newly added filters show
		// in the strip.
		case 1234: //필터 업데이트
			filterAdapter.updateRefresh();
			filterAdapter.notifyDataSetChanged();
			break;
		case 3: //갤러리 이동
			// A gallery result loads the chosen Uri; cancelling the pick closes this screen.
			if(resultCode==Activity.RESULT_OK){
				mGPUImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
				setImageBack(path, false);
				handleImage(places_data.getData());
			}else{
				finish();
			}
			break;
		case 4: //수정창
			
			if(resultCode==Activity.RESULT_OK){
				ro = Rotation.NORMAL;
				hori = false;
				verti = false;
				mGPUImageView.setRotation(Rotation.NORMAL, hori, verti);
				
				mGPUImageView.setRatio(0);
				mGPUImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
				isCrop = true;
				resetImgView(CommonUtils.imgBitmap.getWidth(),CommonUtils.imgBitmap.getHeight());
			}
			mGPUImageView.getmGPUImage().setImage(CommonUtils.imgBitmap);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, places_data);
			break;
		}
		
	}
}
