/*
 * Runs the collage screen. The user picks a grid or free layout, fills its cells with photos from
 * the gallery, the camera, Facebook, Instagram or other sources, and tunes ratio, background,
 * border, corners, shadow, stickers and text before saving a JPEG and moving on to EditActivity.
 * Most collage state lives in static WorkSpace fields that the grid views also read and write. The
 * work layer calls back through OnGridImagesViewListener to open popup pads at the touched cell,
 * and those calls set mSelNumber, which later activity results target. onCreate binds views, then
 * mHandler polls until the work area has a size, builds the work layer and, on first entry, opens
 * the grid chooser.
 */
package com.cyrinix.photocrackerpro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.cyrinix.photocrackerpro.collage.ui.SelectCollageFragment;
import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;
import com.cyrinix.photocrackerpro.collage.utils.BackgroundInfo;
import com.cyrinix.photocrackerpro.collage.utils.CollageFrameAdapter;
import com.cyrinix.photocrackerpro.collage.utils.CollageRuleAdapter;
import com.cyrinix.photocrackerpro.collage.utils.CollageStyleAdapter;
import com.cyrinix.photocrackerpro.collage.utils.GridImagesView;
import com.cyrinix.photocrackerpro.collage.utils.GridImagesViewRandom;
import com.cyrinix.photocrackerpro.collage.utils.GridImagesViewSimple;
import com.cyrinix.photocrackerpro.collage.utils.StickerImageView;
import com.cyrinix.photocrackerpro.edit.utils.StickerAdapter;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryImageData;
import com.cyrinix.photocrackerpro.gallery.utils.instagram.InstaImpl;
import com.cyrinix.photocrackerpro.gallery.utils.instagram.SessionStore;
import com.cyrinix.photocrackerpro.sns.twitter.TwitterActivity;
import com.cyrinix.photocrackerpro.update.UpdateData;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.meetme.android.horizontallistview.HorizontalListView.OnScrollStateChangedListener;
import com.meetme.android.horizontallistview.HorizontalListView.OnScrollStateChangedListener.ScrollState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Receives the work layer's callbacks (popup requests for a cell and sticker selection) and turns
 * them into popup pads placed at the touched point.
 */
public class CollageActivity extends BaseActivity implements
		GridImagesView.OnGridImagesViewListener {
	/**
	 * Pixel budget handed to CommonUtils.getBitmap for each photo decode: 800*1152 = 921,600
	 * pixels by default. onButtonGridItem lowers it to 800*800 = 640,000 for layouts indexed above
	 * 43, and every later decode uses the new value.
	 */
	public int IMAGE_MAX_SIZE = 800 * 1152;
	FrameLayout fragment_continer;
	ImageView imageButtonMainTopSave;
	LinearLayout linearLayoutMainBottom;
	RelativeLayout relativeLayoutMainTop;
	LinearLayout linearSnsLayoutMenuPad;
	LinearLayout linearLayoutMenuPad;
	LinearLayout linearLayoutGetImageMenuPad;
	LinearLayout linearFreeLayoutMenuPad;
	LinearLayout mLayoutFreeStyle;
	/**
	 * FileProvider URI the camera writes to; onSaveInstanceState saves it and onCreate restores
	 * it, so a camera result (request 200) still finds its file if the activity was recreated
	 * meanwhile.
	 */
	Uri mCameraUri;
	LinearLayout mLayoutRevision;
	LinearLayout mLayoutSticker;
	LinearLayout mLayoutStickerButtons;
	HorizontalListView mListSticker;
	HorizontalListView mListRule;
	HorizontalListView mListFrame;
	/**
	 * Measured pad sizes, filled once by mHandler: the unsuffixed pair is the cell menu pad,
	 * suffix 1 the get-image pad, 2 the free-style pad and 3 the SNS pad; the popup methods
	 * subtract them to keep each pad inside the work area.
	 */
	int popupH, popupW;
	int popupH1, popupW1;
	int popupH2, popupW2;
	int popupH3, popupW3;
	/**
	 * mFrameAdapter stays null until initFrame builds it over mListDataFrame, so
	 * onActivityResult's background refresh relies on startInit having run.
	 */
	CollageRuleAdapter mRuleAdapter = new CollageRuleAdapter(this);
	CollageStyleAdapter mStyleAdapter = new CollageStyleAdapter(this);
	CollageFrameAdapter mFrameAdapter = null;
	StickerAdapter mStickerAdapter;
	/**
	 * Photo paths returned by the multi-pick gallery (request 50); LoadPhotoAsync reads entry i
	 * for cell i, so it must hold at least as many entries as the work layer has cells.
	 */
	String[] returnUrls = null;
	/**
	 * True until the first grid item is picked: while true, backing out of the grid chooser
	 * returns to MainActivity, and the first pick opens the gallery for all cells at once.
	 */
	boolean isFirst = true;
	LinearLayout mLayoutFrame;
	/**
	 * Starts at 1 pixel; onCreate replaces it with 2 dp in pixels, and calcSize adds it twice to
	 * each side of the shadow view.
	 */
	int SHADOW_MARGIN = 1;
	SeekBar seekBarShadow;
	// Waits until the work area has been laid out, then sets up the workspace.
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			RelativeLayout layoutWork = (RelativeLayout) findViewById(R.id.relativeLayoutMainWork);
			// A zero width means the layout pass has not run yet, so every size read here would be
			// zero; the else branch retries every 100 ms until it has run.
			if (layoutWork.getWidth() > 0) {
				WorkSpace.screenWidth = layoutWork.getWidth();
				WorkSpace.screenHeight = layoutWork.getHeight();
				popupH = linearLayoutMenuPad.getHeight();
				popupW = linearLayoutMenuPad.getWidth();
				popupH1 = linearLayoutGetImageMenuPad.getHeight();
				popupW1 = linearLayoutGetImageMenuPad.getWidth();
				popupH2 = linearFreeLayoutMenuPad.getHeight();
				popupW2 = linearFreeLayoutMenuPad.getWidth();
				popupH3 = linearSnsLayoutMenuPad.getHeight();
				popupW3 = linearSnsLayoutMenuPad.getWidth();
				// Both branches set width and height alike; they differ only in
				// maxWorkWidhtHeight, which gets the longer side (a 1080x1500 area gives 1500).
				if (WorkSpace.screenWidth > WorkSpace.screenHeight) {
					WorkSpace.maxWorkWidhtHeight = WorkSpace.screenWidth;
					WorkSpace.width = WorkSpace.screenWidth;
					WorkSpace.height = WorkSpace.screenHeight;
				} else {
					WorkSpace.maxWorkWidhtHeight = WorkSpace.screenHeight;
					WorkSpace.width = WorkSpace.screenWidth;
					WorkSpace.height = WorkSpace.screenHeight;
				}

				WorkSpace.bitmapAddImage = BitmapFactory.decodeResource(
						getResources(), R.drawable.add_image);
				WorkSpace.mainActivity = CollageActivity.this;
				// WorkSpace fields are static and can still hold views from an earlier instance of
				// this screen, so they are nulled to make applyGridNumber build fresh views
				// attached to this activity.
				WorkSpace.workLayer = null;
				WorkSpace.layerStickers = null;
				for (int i = 0; i < WorkSpace.imageBitmaps.length; i++) {
					WorkSpace.imageBitmaps[i] = null;
				}
				// Starts from grid 1 at ratio 5/7, which is position 0 of the rule list, so
				// selectedRatio 0 keeps the list highlight in step with the real size.
				applyGridNumber(1);
				calcSize(5f / 7f);
				WorkSpace.selectedRatio = 0;
				hideAllView();
				if (isFirst) {
					SharedPreferences preferences = getSharedPreferences(
							"PhotoCrackerPro", Context.MODE_PRIVATE);
					// The first collage guide is shown only once per install: the flag is written
					// as soon as the guide is displayed, not when it is dismissed.
					if (!preferences.getBoolean("isshowcollagemanual1", false)) {
						findViewById(R.id.imgManual).setVisibility(View.VISIBLE);
						findViewById(R.id.imgManualClick).setVisibility(View.VISIBLE);
						((ImageView) findViewById(R.id.imgManual))
								.setImageResource(R.drawable.collage_guide1);
						findViewById(R.id.imgManualClick).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										findViewById(R.id.imgManual)
												.setVisibility(View.GONE);
										findViewById(R.id.imgManualClick)
												.setVisibility(View.GONE);
									}
								});
						// A click listener, even an empty one, makes the guide image clickable, so
						// it swallows taps instead of letting them reach the collage beneath.
						findViewById(R.id.imgManual).setOnClickListener(
								new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
									}
								});
						SharedPreferences.Editor edit = preferences.edit();
						edit.putBoolean("isshowcollagemanual1", true);
						edit.commit();
					}
					// Only on first entry does the grid chooser open by itself; later runs of this
					// handler never happen because it stops rescheduling once a width is found.
					onButtonGrid(null);
				}
			} else {
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	int mSelNumber = 0;
	List<BackgroundInfo> mListDataFrame = new ArrayList<BackgroundInfo>();
	String m_strUserId, m_strToken;
	ProgressDialog m_dlgWait = null;

	List<GalleryImageData> mImgListData = new ArrayList<GalleryImageData>();

	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	static final String PENDING_REQUEST_BUNDLE_KEY = "com.facebook.samples.graphapi:PendingRequest";

	/**
	 * Hands the Facebook request callback back to the thread that created this handler before
	 * starting taskLoadFromFacebook, because the batch runs on a plain background thread.
	 */
	private final Handler mGetImgHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			new taskLoadFromFacebook().execute();
			return true;
		}
	});

	/**
	 * Returns the DATA column when the query yields exactly one row, and null for a null URI or
	 * for zero or several rows. It throws IllegalArgumentException when the resolver returns no
	 * cursor or reading the column fails, and the cursor is closed in every case.
	 */
	private String getFilePathByContentResolver(Context context, Uri uri) {
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, null, null, null,
				null);
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}
		String filePath = null;
		try {
			if ((c.getCount() != 1) || !c.moveToFirst()) {
			} else {
				filePath = c.getString(c
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		} finally {
			c.close();
		}
		return filePath;
	}

	/**
	 * Grid numbers of 256 and up are free styles drawn by GridImagesViewRandom; lower numbers are
	 * fixed grids drawn by GridImagesViewSimple. If the current layer already matches the kind it
	 * only switches grid. Otherwise it swaps in a new layer and reapplies the corner radius,
	 * background and border stored in WorkSpace. Example: from grid 3 to grid 5 reuses the layer,
	 * but from 3 to 258 (256 + 2) replaces it.
	 */
	void applyGridNumber(int gridNumber) {
		WorkSpace._gridNumber = gridNumber;
		RelativeLayout workLayout = (RelativeLayout) findViewById(R.id.relativeLayoutMainWork);
		if (WorkSpace.workLayer != null
				&& (((WorkSpace._gridNumber >= 256)
						&& (WorkSpace.workLayer instanceof GridImagesViewRandom)) || ((WorkSpace._gridNumber < 256)
						&& (WorkSpace.workLayer instanceof GridImagesViewSimple)))) {
			WorkSpace.workLayer.setGridNumber(WorkSpace._gridNumber);
		} else {
			if (WorkSpace.workLayer != null) {
				if (WorkSpace.layerStickers != null) {
					// The sticker layer is detached first because a View that still has a parent
					// cannot be added to the new work layer; it is re-added further down.
					WorkSpace.workLayer.removeView(WorkSpace.layerStickers);
				}
				workLayout.removeView(WorkSpace.workLayer);
			}
			if (WorkSpace._gridNumber >= 256) {
				WorkSpace.workLayer = new GridImagesViewRandom(this);
			} else {
				WorkSpace.workLayer = new GridImagesViewSimple(this);
			}
			LayoutParams layoutParams = new LayoutParams(WorkSpace.width,
					WorkSpace.height);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			WorkSpace.workLayer.setLayoutParams(layoutParams);
			workLayout.addView(WorkSpace.workLayer);
			WorkSpace.workLayer.setGridNumber(WorkSpace._gridNumber);
			WorkSpace.workLayer.setCornerRadious(WorkSpace.cornerRadius);
			// A negative bgImageType means no image type is chosen: a stored user bitmap wins,
			// otherwise the colour index is applied. Any non-negative type except 3 is passed on
			// with its resource number, and type 3 applies nothing here.
			if (WorkSpace.bgImageType < 0) {
				if (WorkSpace.mBgBitmap != null) {
					WorkSpace.workLayer.setCustomeBackgroundImageBitmapRefresh();
				} else {
					WorkSpace.workLayer.setCustomBackgroundColorId(WorkSpace.bgColorNum);
				}
			} else if (WorkSpace.bgImageType != 3) {
				WorkSpace.workLayer.setCustomBackgroundImageId(WorkSpace.bgImageType,
						WorkSpace.bgImageNum);
			}
			WorkSpace.workLayer.setCustomBorderId(WorkSpace.borderImageNum);
			if (WorkSpace.layerStickers != null) {
				WorkSpace.workLayer.addView(WorkSpace.layerStickers);
			}
		}
		// The sticker layer is created once, sized like the work layer, and brought to the front
		// in every case so stickers draw above the cells after a grid change.
		if (WorkSpace.layerStickers == null) {
			WorkSpace.layerStickers = new RelativeLayout(this);
			LayoutParams layoutParams = new LayoutParams(WorkSpace.width,
					WorkSpace.height);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			WorkSpace.layerStickers.setLayoutParams(layoutParams);
			WorkSpace.workLayer.addView(WorkSpace.layerStickers);
		}
		WorkSpace.layerStickers.bringToFront();
	}

	/**
	 * Reads the DATA column of the first row of a media query; it assumes the query returns a
	 * cursor with at least one row.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Removes whichever full-screen fragment is showing, clears the fragment area, and brings back
	 * the top bar, bottom bar and work layer. It also closes every popup pad and the text input.
	 */
	public void gotoMainPage() {
		if (WorkSpace.currentView != null) {
			if (WorkSpace.currentView instanceof SelectCollageFragment) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_to_up,
						R.anim.slide_to_up);
				fragmentTransaction.remove(WorkSpace.currentView);
			} else {
				getSupportFragmentManager().beginTransaction()
						.remove(WorkSpace.currentView);
			}
		}
		WorkSpace.currentView = null;
		getSupportFragmentManager().popBackStack();
		getSupportFragmentManager().executePendingTransactions();
		fragment_continer.removeAllViews();
		fragment_continer.setVisibility(View.GONE);
		linearLayoutMainBottom.setVisibility(View.VISIBLE);
		relativeLayoutMainTop.setVisibility(View.VISIBLE);
		linearSnsLayoutMenuPad.setVisibility(View.GONE);
		linearLayoutMenuPad.setVisibility(View.GONE);
		linearLayoutGetImageMenuPad.setVisibility(View.GONE);
		linearFreeLayoutMenuPad.setVisibility(View.GONE);
		findViewById(R.id.layoutTextInput).setVisibility(View.GONE);
		WorkSpace.workLayer.setVisibility(View.VISIBLE);
	}

	/**
	 * True only when a running process whose name equals this package reports
	 * IMPORTANCE_FOREGROUND; a null process list gives false.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses whatever IMAGE_MAX_SIZE holds at call time, so the chosen layout limits each decode.
	 */
	public Bitmap getBitmap(Uri uri) {
		return CommonUtils.getBitmap(uri, this, IMAGE_MAX_SIZE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1234) {
				// After the download screen the frame list is rebuilt so new backgrounds appear,
				// the panel is kept open, and the 5-second hide timer restarts from now.
				mTabHideHandler.removeMessages(0);
				mLayoutFrame.setVisibility(View.VISIBLE);
				loadFrameData();
				mFrameAdapter.notifyDataSetChanged();
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
			else if (requestCode == 200) {// camera.
				// The old bitmap is recycled only after the cell holds the new one, so the cell
				// never points at a recycled bitmap.
				Bitmap oldbitmap = WorkSpace.imageBitmaps[mSelNumber];
				WorkSpace.workLayer.setImageBitmap(
						getBitmap(mCameraUri),
						mSelNumber);
				WorkSpace.imageUris[mSelNumber] = mCameraUri;
				if (oldbitmap != null) {
					oldbitmap.recycle();
				}
			} else if (requestCode == 50) {
				returnUrls = data.getStringArrayExtra("paths");
				new LoadPhotoAsync().execute();
			}else if(requestCode == 100){
				// Result of CollageEditActivity: the edited image replaces the selected cell, its
				// URI is stored and the save button is shown.
				Uri uri = Uri.parse(data.getStringExtra("data"));
				if(uri!=null){
					Bitmap oldbitmap = WorkSpace.imageBitmaps[mSelNumber];
					WorkSpace.workLayer.setImageBitmap(
							getBitmap(uri),
							mSelNumber);
					WorkSpace.imageUris[mSelNumber] = uri;
					imageButtonMainTopSave.setVisibility(View.VISIBLE);
					if (oldbitmap != null) {
						oldbitmap.recycle();
						oldbitmap = null;
					}
				}
				else{
					Toast toast = Toast.makeText(getApplicationContext(),
							"Select image error, please check your SD card and try again!",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
			} else if (requestCode == 51) {// pick 1 image.
				// A single path from the gallery (request 51, opened with isone) becomes the
				// custom background bitmap.
				String values = data.getStringExtra("path");
				WorkSpace.workLayer.setCustomeBackgroundImageBitmap(getBitmap(Uri
						.parse(values)));
			} else if (requestCode == 1004) {// twitter
				                                                       // login.oauth
				String token = data.getStringExtra("token");
				// The token, secret and id are stored under the PhotoCrackerPro keys that
				// loginTwitter and GetPhotosAsync read back, and the fetch starts at once.
				String tokenSecret = data.getStringExtra("tokenSecret");
				SharedPreferences preference = getSharedPreferences(
						"PhotoCrackerPro", MODE_PRIVATE);
				SharedPreferences.Editor edit = preference.edit();
				edit.putString("token", token);
				edit.putString("tokenSecret", tokenSecret);
				edit.putLong("twitterid",
						data.getLongExtra("twitterid", 0));
				edit.commit();
                getPhotosFromTwitter();
			} else if (Session.getActiveSession() != null) {
				Session.getActiveSession().onActivityResult(this, requestCode,
						resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (findViewById(R.id.imgManual).getVisibility() == View.VISIBLE) {
			findViewById(R.id.imgManual).setVisibility(View.GONE);
			findViewById(R.id.imgManualClick).setVisibility(View.GONE);
		} else if (WorkSpace.currentView != null) {
			// While no grid has been chosen yet there is no collage to go back to, so leaving the
			// chooser returns to MainActivity with isfirst false.
			if (isFirst) {
				Intent it = new Intent(this, MainActivity.class);
				it.putExtra("isfirst", false);
				startActivity(it);
				finish();
			} else {
				gotoMainPage();
			}
		}
		else if(linearSnsLayoutMenuPad.getVisibility()==View.VISIBLE || linearLayoutMenuPad.getVisibility()==View.VISIBLE || linearLayoutGetImageMenuPad.getVisibility() == View.VISIBLE|| linearFreeLayoutMenuPad.getVisibility() == View.VISIBLE){
			linearSnsLayoutMenuPad.setVisibility(View.GONE);
			linearLayoutMenuPad.setVisibility(View.GONE);
			linearLayoutGetImageMenuPad.setVisibility(View.GONE);
			linearFreeLayoutMenuPad.setVisibility(View.GONE);
		}
		else if(mLayoutFreeStyle.getVisibility() == View.VISIBLE){
			mLayoutFreeStyle.setVisibility(View.GONE);
			findViewById(R.id.imgStyle).setSelected(false);
		}
		else if(mListRule.getVisibility() == View.VISIBLE){
			mListRule.setVisibility(View.GONE);
			findViewById(R.id.imgRule).setSelected(false);
		}
		else if(mLayoutRevision.getVisibility() == View.VISIBLE){
			mLayoutRevision.setVisibility(View.GONE);
			findViewById(R.id.imgRevision).setSelected(false);
		}
		else if(mLayoutFrame.getVisibility() == View.VISIBLE){
			mLayoutFrame.setVisibility(View.GONE);
			findViewById(R.id.imgFrame).setSelected(false);
		}
		else {
			confirmFinish();
		}
	}

	public void onBackSelectCollage(View view) {
		gotoMainPage();
	}

	public void confirmFinish() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirm)
				.setMessage(R.string.confirm_exit_collage)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent it = new Intent(CollageActivity.this,
										MainActivity.class);
								it.putExtra("isfirst", false);
								startActivity(it);
								finish();
							}
						}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Ignored while a fragment is already shown. The work layer and both bars are hidden, the
	 * chooser replaces the container's content and is recorded in WorkSpace.currentView, and
	 * executePendingTransactions applies the commit before returning.
	 */
	public void onButtonGrid(View e) {
		if (WorkSpace.currentView != null)
			return;
		hideAllView();
		WorkSpace.workLayer.setVisibility(View.INVISIBLE);
		linearLayoutMainBottom.setVisibility(View.INVISIBLE);
		relativeLayoutMainTop.setVisibility(View.INVISIBLE);
		fragment_continer.setVisibility(View.VISIBLE);

		SelectCollageFragment selectCollageFragment = new SelectCollageFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_continer, selectCollageFragment)
				.commit();
		WorkSpace.currentView = selectCollageFragment;
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Drops the bitmap references without recycling them, then resets the same grid number so the
	 * layer redraws its cells empty.
	 */
	public void onButtonGridClear(View e) {
		for (int i = 0; i < WorkSpace.imageBitmaps.length; i++) {
			WorkSpace.imageBitmaps[i] = null;
		}
		WorkSpace.workLayer.setGridNumber(WorkSpace._gridNumber);
		if (WorkSpace.currentView != null) {
			SelectCollageFragment fr = (SelectCollageFragment) WorkSpace.currentView;
		}
	}

	/**
	 * The view tag is the layout index. Setting shadow progress to 0 fires the shadow bar's
	 * listener, so the new layer loses its shadow. On the first pick the gallery opens with the
	 * cell count and current cell, and its result (request 50) fills every cell.
	 */
	public void onButtonGridItem(View e) {
		int index = (Integer) e.getTag();
		if (index > 43) {
			IMAGE_MAX_SIZE = 800 * 800;
		} else {
			IMAGE_MAX_SIZE = 800 * 1152;
		}
		applyGridNumber(index);
		seekBarShadow.setProgress(0);
		gotoMainPage();
		if (isFirst) {
			isFirst = false;
			Intent intent = new Intent(this, GalleryAllActivity.class);
			intent.putExtra("count", WorkSpace.workLayer.getImageViewCount());
			intent.putExtra("current", mSelNumber);
			startActivityForResult(intent, 50);
		}
	}

	/**
	 * isone asks the gallery for a single image, which comes back as request 51 and becomes the
	 * background.
	 */
	public void onButtonSelectFrameFromGallery(View view) {
		Intent it = new Intent(this, GalleryAllActivity.class);
		it.putExtra("isone", true);
		startActivityForResult(it, 51);
	}

	/**
	 * Renders the collage 1024 pixels on its longer side, stores it as a JPEG at quality 100 named by the current
	 * time (for example 2024-01-31_14.05.09.jpg), and hands that path to EditActivity. Stickers
	 * are deactivated first so their selection marks are left out of the image. The bitmap is
	 * recycled once saved, and this activity finishes.
	 */
	public void onButtonSave(View e) throws FileNotFoundException {
		if (WorkSpace.currentView != null)
			return;
		hideAllView();
		WorkSpace.resetAllStickerActive();
		// The render is bounded to 1024 by 1024, so the longer side of the collage comes out at
		// 1024 pixels.
		Bitmap bmp = WorkSpace.workLayer.getContentBitmap(1024, 1024);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		long dateTaken = System.currentTimeMillis();
		String saveFileNameTemp = DateFormat.format("yyyy-MM-dd_kk.mm.ss",
				dateTaken).toString()
				+ ".jpg";

		// filePath must name the same folder and file that addImageAsApplication writes, since
		// EditActivity opens it by this path.
		String filePath = CommonUtils.PHOTOCRACKER_COLLAGE_FOLDER + "/"
				+ saveFileNameTemp;
		try {
			CommonUtils.addImageAsApplication(
					getContentResolver(), saveFileNameTemp, dateTaken,
					CommonUtils.PHOTOCRACKER_COLLAGE_FOLDER, saveFileNameTemp, bmp, null);
		} catch (FileNotFoundException err) {
			// On a write failure the bitmap is still recycled, a toast is shown and the screen
			// stays open with the collage intact.
			bmp.recycle();
			Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		bmp.recycle();
		Intent it = new Intent(CollageActivity.this, EditActivity.class);
		it.putExtra("data", filePath);
		it.putExtra("nextmethod", 1);
		it.putExtra("isPick", true);
		startActivity(it);
		finish();
	}

	/**
	 * The sticker, frame, style, revision and rule buttons share one toggle: a second tap hides
	 * the panel and popups, otherwise hideAllView closes the other panels first so only one is
	 * open. Unlike the others, the sticker panel starts no auto-hide timer.
	 */
	public void onButtonSticker(View e) {
		if (mLayoutSticker.getVisibility() == View.VISIBLE) {
			mLayoutSticker.setVisibility(View.GONE);

			hidePopupMenu();

			findViewById(R.id.imgSticker).setSelected(false);
		} else {
			
			hideAllView();
			mLayoutSticker.setVisibility(View.VISIBLE);
			mLayoutStickerButtons.setVisibility(View.VISIBLE);
			findViewById(R.id.imgSticker).setSelected(true);
		}
	}

	public void onButtonStickerOK(View e) {
		WorkSpace.resetAllStickerActive();
		gotoMainPage();
	}

	public void onButtonFrame(View e) {
		if (mLayoutFrame.getVisibility() == View.VISIBLE) {
			mLayoutFrame.setVisibility(View.GONE);
			hidePopupMenu();
			findViewById(R.id.imgFrame).setSelected(false);

		} else {
			hideAllView();
			mLayoutFrame.setVisibility(View.VISIBLE);
			findViewById(R.id.imgFrame).setSelected(true);
			setTimeForHideMenu();
		}
	}

	public void onButtonStyle(View e) {
		if (mLayoutFreeStyle.getVisibility() == View.VISIBLE) {
			mLayoutFreeStyle.setVisibility(View.GONE);
			hidePopupMenu();

			findViewById(R.id.imgStyle).setSelected(false);
		} else {
			hideAllView();
			mLayoutFreeStyle.setVisibility(View.VISIBLE);
			findViewById(R.id.imgStyle).setSelected(true);
			setTimeForHideMenu();
		}
	}

	public void onButtonRevision(View e) {
		if (mLayoutRevision.getVisibility() == View.VISIBLE) {
			mLayoutRevision.setVisibility(View.GONE);
			hidePopupMenu();

			findViewById(R.id.imgRevision).setSelected(false);
		} else {
			hideAllView();
			findViewById(R.id.imgRevision).setSelected(true);
			// The corner row is hidden for free styles (256 and up) and shown for fixed grids.
			if (WorkSpace._gridNumber >= 256) {
				findViewById(R.id.linearLayoutStyleShapeCorner).setVisibility(
						View.GONE);
			} else {
				findViewById(R.id.linearLayoutStyleShapeCorner).setVisibility(
						View.VISIBLE);
			}
			mLayoutRevision.setVisibility(View.VISIBLE);
			setTimeForHideMenu();
		}
	}

	public void onButtonRule(View e) {
		if (mListRule.getVisibility() == View.VISIBLE) {
			mListRule.setVisibility(View.GONE);
			hidePopupMenu();

			findViewById(R.id.imgRule).setSelected(false);
		} else {
			hideAllView();
			mListRule.setVisibility(View.VISIBLE);
			findViewById(R.id.imgRule).setSelected(true);
			setTimeForHideMenu();
		}
	}

	/**
	 * Closes every tool panel and popup pad and clears each tab's selected state; the fragment
	 * container and text input are left as they are.
	 */
	private void hideAllView() {
		mLayoutFreeStyle.setVisibility(View.GONE);
		mLayoutFrame.setVisibility(View.GONE);
		mLayoutRevision.setVisibility(View.GONE);
		mLayoutSticker.setVisibility(View.GONE);
		mListRule.setVisibility(View.GONE);

		hidePopupMenu();

		findViewById(R.id.imgGrid).setSelected(false);

		findViewById(R.id.imgStyle).setSelected(false);

		findViewById(R.id.imgFrame).setSelected(false);

		findViewById(R.id.imgSticker).setSelected(false);

		findViewById(R.id.imgRevision).setSelected(false);

		findViewById(R.id.imgRule).setSelected(false);
	}

	public void onButtonStyleOK(View v) {
		gotoMainPage();
	}

	/**
	 * Ignored while a fragment is shown. Nulling currentStickerImageView makes openTextFragment
	 * start empty and onButtonTextOK create a new sticker instead of editing one.
	 */
	public void onButtonText(View e) {
		if (WorkSpace.currentView != null)
			return;
		hidePopupMenu();
		WorkSpace.workLayer.setVisibility(View.INVISIBLE);

		WorkSpace.currentStickerImageView = null;
		openTextFragment();
	}

	/**
	 * Opens the text input over the collage: empty for a new text sticker, or with the text, font
	 * and colour of WorkSpace.currentStickerImageView when one is edited.
	 */
	public void openTextFragment() {
		StickerImageView sticker = WorkSpace.currentStickerImageView;
		SeekBar font = (SeekBar) findViewById(R.id.seekBarTextFont);
		SeekBar color = (SeekBar) findViewById(R.id.seekBarTextColor);
		// Each maximum is the array length minus one, so a progress value can index fontNames or
		// selColors directly.
		font.setMax(WorkSpace.fontNames.length - 1);
		color.setMax(WorkSpace.selColors.length - 1);
		((EditText) findViewById(R.id.editTextSticker)).setText(sticker == null ? "" : sticker.getText());
		font.setProgress(sticker == null ? 0 : sticker.getFontNum());
		// The colour starts at index 0 and the loop moves it to any entry equal to the sticker's
		// colour; if none matches it stays 0, and if several match the last one wins.
		color.setProgress(0);
		for (int i = 0; sticker != null && i < WorkSpace.selColors.length; i++) {
			if (WorkSpace.selColors[i] == sticker.getTextColor()) color.setProgress(i);
		}
		findViewById(R.id.layoutTextInput).setVisibility(View.VISIBLE);
	}

	public void onButtonTextBack(View view) {
		gotoMainPage();
	}

	/** A new text sticker goes onto the sticker layer; an edited one takes the new text. */
	public void onButtonTextOK(View view) {
		String text = ((EditText) findViewById(R.id.editTextSticker)).getText().toString();
		StickerImageView sticker = WorkSpace.currentStickerImageView;
		if (sticker == null) {
			WorkSpace.resetAllStickerActive();
			// Deactivating all stickers before adding leaves the new text sticker as the only
			// active one.
			sticker = new StickerImageView(this, text, 0);
			WorkSpace.layerStickers.addView(sticker);
		}
		sticker.setText(text);
		sticker.setFont(((SeekBar) findViewById(R.id.seekBarTextFont)).getProgress());
		sticker.setTextColor(WorkSpace.selColors[((SeekBar) findViewById(R.id.seekBarTextColor)).getProgress()]);
		gotoMainPage();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
			WorkSpace.isKeyBoard = true;
		} else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			WorkSpace.isKeyBoard = false;
		}
	}

	/**
	 * Tags 0 to 5 come from startInit, so free styles use grid numbers 256 to 261. Shadow progress
	 * 20 becomes 20 / 100 * 5 = 1.0 through the shadow listener. The background resets to back4
	 * and the ratio to 5/7, and the second guide is shown once per install.
	 */
	public void onButtonFreeStyle(View view) {
		int index = (Integer) view.getTag();
		WorkSpace.mainActivity.hidePopupMenu();
		applyGridNumber(256 + index);
		seekBarShadow.setProgress(20);
		WorkSpace.workLayer.setCustomBackgroundImageId(1, R.drawable.back4);
		calcSize(5f / 7f);
		WorkSpace.selectedRatio = 0;
		setTimeForHideMenu();
		SharedPreferences preferences = getSharedPreferences(
				"PhotoCrackerPro", Context.MODE_PRIVATE);
		if (!preferences.getBoolean("isshowcollagemanual2", false)) {
			findViewById(R.id.imgManual).setVisibility(View.VISIBLE);
			findViewById(R.id.imgManualClick).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.imgManual))
					.setImageResource(R.drawable.collage_guide2);
			findViewById(R.id.imgManualClick).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							findViewById(R.id.imgManual)
									.setVisibility(View.GONE);
							findViewById(R.id.imgManualClick).setVisibility(
									View.GONE);
						}
					});
			findViewById(R.id.imgManual).setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("isshowcollagemanual2", true);
			edit.commit();
		}
	}

	private void loadFrameData() {
		// Clearing first lets this run again after the download screen without duplicating
		// entries.
		mListDataFrame.clear();
		// Position 0 is the download entry; initFrame's click handler opens the download screen
		// for it instead of applying a background.
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.down_btn,
				R.drawable.back4));
		SharedPreferences preference = getSharedPreferences(
				"PhotoCrackerPro", MODE_PRIVATE);
		// Downloaded backgrounds come from indexed preference keys: a count, then key plus index
		// for each entry. List 1 is added with type 1 and list 2 with type 0, both before the
		// built-in entries.
		int size1 = preference.getInt("Update_Collage_Back_Count1", 0);
		for (int i = 0; i < size1; i++) {
			UpdateData obj = new UpdateData();
			obj.pidx = preference.getInt("Update_Collage_Back_Pidx1" + i, 0);
			obj.imageUrl = preference.getString("Update_Collage_Back_ImageUrl1" + i, "");
			obj.thumbnailUrl = preference.getString("Update_Collage_Back_ThumbUrl1" + i, "");
			BackgroundInfo info = new BackgroundInfo(1, obj.thumbnailUrl,
					obj.imageUrl);
			mListDataFrame.add(info);
		}
		int size2 = preference.getInt("Update_Collage_Back_Count2", 0);
		for (int i = 0; i < size2; i++) {
			UpdateData obj = new UpdateData();
			obj.pidx = preference.getInt("Update_Collage_Back_Pidx2" + i, 0);
			obj.imageUrl = preference.getString("Update_Collage_Back_ImageUrl2" + i, "");
			obj.thumbnailUrl = preference.getString("Update_Collage_Back_ThumbUrl2" + i, "");
			BackgroundInfo info = new BackgroundInfo(0, obj.thumbnailUrl,
					obj.imageUrl);
			mListDataFrame.add(info);
		}
		// The built-in entries follow in a fixed order: type-1 entries pair a thumbnail with a
		// different full image, and type-0 entries use the same pattern for both.
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern4,
				R.drawable.back4));
		mListDataFrame
				.add(new BackgroundInfo(0, R.drawable.pattern1, R.drawable.pattern1));

		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern1,
				R.drawable.back1));
		mListDataFrame
				.add(new BackgroundInfo(0, R.drawable.pattern2, R.drawable.pattern2));

		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern2,
				R.drawable.back2));
		mListDataFrame
				.add(new BackgroundInfo(0, R.drawable.pattern3, R.drawable.pattern3));

		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern3,
				R.drawable.back3));
		mListDataFrame
				.add(new BackgroundInfo(0, R.drawable.pattern4, R.drawable.pattern4));

		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern5,
				R.drawable.back5));
		mListDataFrame
				.add(new BackgroundInfo(0, R.drawable.pattern5, R.drawable.pattern5));

		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern6,
				R.drawable.back6));
		mListDataFrame
				.add(new BackgroundInfo(0, R.drawable.pattern7, R.drawable.pattern7));

		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern7,
				R.drawable.back7));
		mListDataFrame
				.add(new BackgroundInfo(0, R.drawable.pattern8, R.drawable.pattern8));

		mListDataFrame
				.add(new BackgroundInfo(0, R.drawable.pattern9, R.drawable.pattern9));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern8,
				R.drawable.back8));

		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern10,
				R.drawable.pattern10));

		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern11,
				R.drawable.pattern11));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern9,
				R.drawable.back9));

		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern12,
				R.drawable.pattern12));

		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern13,
				R.drawable.pattern13));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern10,
				R.drawable.back10));

		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern14,
				R.drawable.pattern14));

		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern15,
				R.drawable.pattern15));

		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern11,
				R.drawable.back11));

		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern16,
				R.drawable.pattern16));

		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern17,
				R.drawable.pattern17));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern12,
				R.drawable.back12));

		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern18,
				R.drawable.pattern18));

		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern19,
				R.drawable.pattern19));

	}
	/**
	 * Binds the background panel. A tap at position 1 or later applies that entry: downloaded
	 * entries by image path, built-in ones by resource id, each with its type. Scrolling or
	 * tapping restarts the 5-second hide timer.
	 */
	private void initFrame() {
		loadFrameData();
		mLayoutFrame = (LinearLayout) findViewById(R.id.layoutFrame);
		mListFrame = (HorizontalListView) findViewById(R.id.listFrame);
		mFrameAdapter = new CollageFrameAdapter(this, mListDataFrame);
		mListFrame.setAdapter(mFrameAdapter);
		mListFrame.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					BackgroundInfo info = mListDataFrame.get(position);
					if (info.isUpdate) {
						WorkSpace.workLayer.setCustomBackgroundImagePath(info.type,
								info.imageUrl);
					} else {
						WorkSpace.workLayer.setCustomBackgroundImageId(info.type,
								info.backResId);
					}
					setTimeForHideMenu();
				}
				else{
					// First item opens the downloadable backgrounds screen.
					mTabHideHandler.removeMessages(0);
					mLayoutFrame.setVisibility(View.VISIBLE);
					Intent intent = new Intent(CollageActivity.this,ActivityUpdateCollageBack.class);
					startActivityForResult(intent, 1234);
				}
			}
		});
		mListFrame.setOnScrollStateChangedListener(new OnScrollStateChangedListener() {
			
			@Override
			public void onScrollStateChanged(ScrollState scrollState) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});
		// The colour bar's maximum matches selColors, so each position selects one colour index
		// for the background.
		SeekBar seekBarFrameColor = (SeekBar) findViewById(R.id.seekBarFrameColor);
		seekBarFrameColor.setMax(WorkSpace.selColors.length - 1);
		seekBarFrameColor
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						WorkSpace.workLayer.setCustomBackgroundColorId(progress);
						setTimeForHideMenu();
					}
				});
	}

	/**
	 * Binds the ratio list. Positions 0 to 7 give width/height ratios 5/7, 3/4, 1, 2/3, 4/3, 1/2,
	 * 1.5 and 2; any other position leaves the size alone. The chosen position is stored so the
	 * adapter can mark it.
	 */
	private void initRule() {
		mListRule = (HorizontalListView) findViewById(R.id.listRule);
		mListRule.setAdapter(mRuleAdapter);
		mListRule.setVisibility(View.GONE);
		mListRule.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					calcSize(5f / 7f);
					break;
				case 1:
					calcSize(3f / 4f);
					break;
				case 2:
					calcSize(1);
					break;
				case 3:
					calcSize(2f / 3f);
					break;
				case 4:
					calcSize(4f / 3f);
					break;
				case 5:
					calcSize(1f / 2f);
					break;
				case 6:
					calcSize(1.5f);
					break;
				case 7:
					calcSize(2);
					break;
				default:
					break;
				}
				WorkSpace.selectedRatio = position;
				mRuleAdapter.notifyDataSetChanged();
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
						WorkSpace.width, WorkSpace.height);
				params2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				// The cells are recalculated after calcSize has set the new work layer size.
				WorkSpace.workLayer.recalcChilds();
				setTimeForHideMenu();
			}
		});
		mListRule.setOnScrollStateChangedListener(new OnScrollStateChangedListener() {
			
			@Override
			public void onScrollStateChanged(ScrollState scrollState) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});
	}

	// Fits the work layer and its shadow into the work area with the given width/height ratio.
	private void calcSize(float ratio) {
		// If the height times the ratio fits within the width, the frame is bound by height;
		// otherwise by width. Example: a 1080x1500 area at 5/7 gives 1500 * 0.714 = 1071 < 1080,
		// so 1071x1500. At ratio 1, 1500 is not below 1080, so 1080x1080. The shadow view grows by
		// twice SHADOW_MARGIN in each dimension.
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) findViewById(
				R.id.imgFrameShadow).getLayoutParams();
		if (WorkSpace.screenHeight * ratio < WorkSpace.screenWidth)
		{
			WorkSpace.workLayer.setSize((int) (WorkSpace.screenHeight * ratio),
					WorkSpace.screenHeight);
			params.width = (int) (WorkSpace.screenHeight * ratio)
					+ SHADOW_MARGIN * 2;
			params.height = WorkSpace.screenHeight + SHADOW_MARGIN * 2;
		} else {
			WorkSpace.workLayer.setSize(WorkSpace.screenWidth,
					(int) (WorkSpace.screenWidth / ratio));
			params.width = WorkSpace.screenWidth + SHADOW_MARGIN * 2;
			params.height = (int) (WorkSpace.screenWidth / ratio
					+ SHADOW_MARGIN * 2);
		}
	}

	/**
	 * Rebuilds one text button per sticker group label; each button is tagged with its index, and
	 * the text size and margins come from 5 dp/sp converted to pixels.
	 */
	private void initStiker() {
		mLayoutStickerButtons.removeAllViews();

		int buttonPadding = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
						getResources().getDisplayMetrics());
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5,
				getResources().getDisplayMetrics());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(2 + buttonPadding, buttonPadding / 2,
				2 + buttonPadding, buttonPadding / 2); // setting margins
		for (int i = 0; i < WorkSpace.stickerGroupButtonResourceIds.length; i++) {
			TextView imageView = new TextView(this);
			mLayoutStickerButtons.addView(imageView);
			imageView.setTextColor(Color.WHITE);
			imageView.setText(WorkSpace.stickerGroupButtonResourceIds[i]);
			imageView.setGravity(Gravity.CENTER);
			imageView.setLayoutParams(layoutParams);
			imageView.setTextSize(textSize);
			// The last button opens the text editor instead of a sticker group.
			if (i == WorkSpace.stickerGroupButtonResourceIds.length - 1) {
				imageView.setTag(-1);
			} else {
				imageView.setTag(i);
			}

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tag -1 switches to text entry; any other group creates a new adapter and
					// shows the sticker list for it.
					if ((int) v.getTag() == -1) {
						mListSticker.setVisibility(View.INVISIBLE);
						onButtonText(v);
						return;
					}
					mStickerAdapter = new StickerAdapter(CollageActivity.this);
					mListSticker.setVisibility(View.VISIBLE);
					mListSticker.setAdapter(mStickerAdapter);
					mListSticker
							.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View v, int position,
										long id) {
									// Position 0 of the sticker list opens the sticker download
									// screen; any other position adds sticker number position - 1
									// as the only active sticker.
									if(position == 0){
										Intent intent = new Intent(CollageActivity.this,ActivityUpdateSticker.class);
										startActivityForResult(intent, 1235);
									}
									else{

									WorkSpace.resetAllStickerActive();
									StickerImageView imageView = new StickerImageView(
									CollageActivity.this,
									0, position - 1);
									WorkSpace.layerStickers
									.addView(imageView);
									}

								}
							});
				}
			});
		}

	}

	/**
	 * Each bar maps progress out of 100 onto a range: border 0 to 0.1 (50 gives 0.05), corner 0 to
	 * 200 (50 gives 100) and shadow 0 to 5 (20 gives 1.0). Initial positions invert the same
	 * formulas from the WorkSpace values. Every change restarts the hide timer.
	 */
	private void initRevision() {
		SeekBar seekBarBorder = (SeekBar) findViewById(R.id.seekBarBorder);
		// Kept as a field because onButtonGridItem and onButtonFreeStyle set its progress to drive
		// the shadow through this listener.
		seekBarShadow = (SeekBar) findViewById(R.id.seekBarShadow);
		SeekBar seekBarCorner = (SeekBar) findViewById(R.id.seekBarCorner);
		seekBarBorder.setProgress((int) ((float) WorkSpace.lineThinkness / 0.1f * 100));
		seekBarBorder.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				WorkSpace.workLayer.setLineThickness(
						(float) progress / 100.0f * 0.1f);
				setTimeForHideMenu();
			}
		});
		seekBarCorner
				.setProgress((int) ((float) WorkSpace.cornerRadius / 200.0f * 100));
		seekBarCorner.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				WorkSpace.workLayer.setCornerRadious((float) progress / 100.0f
						* 200.0f);
				setTimeForHideMenu();
			}
		});
		seekBarShadow
				.setProgress((int) ((float) WorkSpace.shadowSize / 5.0f * 100));
		seekBarShadow.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				WorkSpace.workLayer
						.setShadowSize((float) progress / 100.0f * 5f);
				setTimeForHideMenu();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView. The layout poll is posted before
		// startInit, but it runs on this thread only after onCreate returns, so the views
		// startInit binds are ready by then.
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCameraUri = savedInstanceState.getParcelable("collageCameraUri");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collage);
		
		
		SMLog.e("DEBUG", String.format("CollageActivity"));
		TextView txtMainTitle = (TextView) findViewById(R.id.txtMainTitle);
		// The asset title font is applied for every language code except ru.
		if(!CommonUtils.getLanguagCode(this).equals("ru")){
			Typeface typeface = Typeface.createFromAsset(getAssets(), "title_font.ttf");
			txtMainTitle.setTypeface(typeface);
		}
		SHADOW_MARGIN =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		mHandler.sendEmptyMessageDelayed(0, 100);
		WorkSpace.mDefaultBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_plus);
		WorkSpace.init();
		startInit();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < WorkSpace.imageUris.length; i++) {
			WorkSpace.imageUris[i] = null;
			if (WorkSpace.imageBitmaps[i] != null) {
				WorkSpace.imageBitmaps[i].recycle();
				WorkSpace.imageBitmaps[i] = null;
			}
		}
		mTabHideHandler.removeMessages(0);
	}

	@Override
	public void onSelectedSticker(StickerImageView image) {
	}

	/**
	 * Opens CollageEditActivity on the selected cell's URI, which must be set; the filter popup
	 * passes mode 2, revert and rotation pass mode 1, and the edited image returns as request 100.
	 */
	public void gotoEditor(int mode){
		Intent intent = new Intent(this, CollageEditActivity.class);
		intent.putExtra("data", WorkSpace.imageUris[mSelNumber].toString());
		intent.putExtra("type", mode);
		startActivityForResult(intent, 100);
		
	}
	public void onPopupFilter(View view) {
		hidePopupMenu();
		gotoEditor(2);
	}

	public void onPopupRevert(View view) {
		hidePopupMenu();
		gotoEditor(1);
	}

	public void onPopupRotation(View view) {
		hidePopupMenu();
		gotoEditor(1);
	}

	/**
	 * Records the selected cell as the source of a switch in WorkSpace.switchSrcNum and redraws
	 * the cells; the toast asks the user to pick the destination cell.
	 */
	public void onPopupSwitch(View view) {
		hidePopupMenu();
		WorkSpace.switchSrcNum = mSelNumber;
		WorkSpace.workLayer.invalidateChilds();
		Toast.makeText(this, R.string.alert_select_move_position,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * An out-of-range cell index does nothing; otherwise the cell's bitmap and URI are cleared.
	 */
	public void onPopupDelete(View view) {
		hidePopupMenu();
		if (mSelNumber < 0 || mSelNumber >= WorkSpace.imageBitmaps.length) {

			return;
		}
		WorkSpace.workLayer.setImageBitmap(null, mSelNumber);
		WorkSpace.imageUris[mSelNumber] = null;
	}

	public void onPopupGallery(View view) {
		hidePopupMenu();
		Intent it = new Intent(this, GalleryAllActivity.class);
		it.putExtra("count", WorkSpace.workLayer.getImageViewCount());
		it.putExtra("current", mSelNumber);
		startActivityForResult(it, 50);
	}

	/**
	 * The capture file goes under the public Pictures directory in TEMP_FOLDER_NAME, named by the
	 * current time. Its URI comes from the package's fileprovider authority and is kept in
	 * mCameraUri for the request 200 result.
	 */
	public void onPopupCamera(View view) {
		hidePopupMenu();
		String fileName = CommonUtils.TEMP_FOLDER_NAME+"/capture"+System.currentTimeMillis()+".jpg";
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),fileName);
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uriForFile = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
		it.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
		mCameraUri=uriForFile;
		startActivityForResult(it, 200);
	}

	/**
	 * A stored Instagram token counts as logged in and loads at once. Otherwise InstaImpl runs the
	 * login: onTokenComplete saves the session and onGetDataComplete starts the loading task.
	 */
	public void onPopupInstagram(View view) {
		hidePopupMenu();
		m_instaSessionStore = new SessionStore(this);
		boolean isLogin = m_instaSessionStore.getInstaAccessToken() == null ? false : true;
		if(!isLogin){
			mInstaImpl = new InstaImpl(CollageActivity.this, new InstaImpl.InstaImplListener(){
				@Override
				public void onTokenComplete(String url, String code) {
					SMLog.e("DEBUG", String.format("onTokenComplete.token:%s userId:%s", url, code));
					m_instaSessionStore.saveInstagramSession(url, code);
				}
				
				@Override
				public void onGetDataComplete() {
					runInstagramTask();
				}
			});
		}
		else{
			new taskLoadFromInstagram().execute();
		}
	}
	public void runInstagramTask(){
		new taskLoadFromInstagram().execute();
	}

	/**
	 * Recreated on each Instagram tap and read by taskLoadFromInstagram for the stored user id and
	 * token.
	 */
	public SessionStore m_instaSessionStore;

	public void onPopupFacebook(View view) {
		hidePopupMenu();
		facebookLogin();
	}

	/**
	 * Types 2, 3 and 4 need no downloaded list; openSnsGallery hands them straight to
	 * GallerySnsActivity.
	 */
	public void onPopupTwitter(View view) {
		hidePopupMenu();
		mImgListData.clear();
		openSnsGallery(2);
	}

	public void onPopupKakaotalk(View view) {
		hidePopupMenu();
		
		mImgListData.clear();
		openSnsGallery(3);
	}

	public void onPopupKakaostory(View view) {
		hidePopupMenu();
		mImgListData.clear();
		openSnsGallery(4);
	}

	public void onPopupSns(View view) {
		hidePopupMenu();
		onRequestSnsPopupMenu();
	}

	/**
	 * Touch point of the last popup request; the SNS pad reuses it so it opens where the previous
	 * pad was.
	 */
	Point mSelPoint;

	public void onRequestSnsPopupMenu() {
		Point point = mSelPoint;
		hidePopupMenu();
		linearSnsLayoutMenuPad.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The pad is placed at the touch point shifted by the container offsets, then clamped so
		// it stays in the work area. Example: an x of 900 with zero offsets, a screen width of
		// 1080 and a pad width of 300 gives min(900, 780) = 780.
		layoutParams.setMargins(
				Math.min((int) (findViewById(R.id.layoutWork).getLeft()
						+ findViewById(R.id.relativeLayoutMainWork)
								.getLeft() + point.x + WorkSpace.workLayer.getLeft()), WorkSpace.screenWidth
						- popupW3),
				Math.min((int) (findViewById(R.id.layoutWork).getTop()
						+ findViewById(R.id.relativeLayoutMainWork).getTop()
						+ point.y + WorkSpace.workLayer.getTop()), WorkSpace.screenHeight - popupH3 + findViewById(R.id.layoutWork).getTop()), 0, 0);
		linearSnsLayoutMenuPad.setLayoutParams(layoutParams);
	}

	@Override
	public void onRequestFreePopupMenu(int num, Point point) {
		mSelPoint = point;
		if (linearSnsLayoutMenuPad.getVisibility() == View.VISIBLE
				|| linearLayoutMenuPad.getVisibility() == View.VISIBLE
				|| linearLayoutGetImageMenuPad.getVisibility() == View.VISIBLE
				|| linearFreeLayoutMenuPad.getVisibility() == View.VISIBLE) {
			hidePopupMenu();
			return;
		}
		linearFreeLayoutMenuPad.setVisibility(View.VISIBLE);
		mSelNumber = num;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(
				Math.min((int) (findViewById(R.id.layoutWork).getLeft()
						+ findViewById(R.id.relativeLayoutMainWork)
								.getLeft() + point.x + WorkSpace.workLayer.getLeft()), WorkSpace.screenWidth
						- popupW2),
				Math.min((int) (findViewById(R.id.layoutWork).getTop()
						+ findViewById(R.id.relativeLayoutMainWork).getTop()
						+ point.y + WorkSpace.workLayer.getTop()), WorkSpace.screenHeight - popupH2 + findViewById(R.id.layoutWork).getTop()), 0, 0);
		linearFreeLayoutMenuPad.setLayoutParams(layoutParams);
	}

	@Override
	public void onRequestPopupMenu(int num, Point point) {
		mSelPoint = point;
		if (linearSnsLayoutMenuPad.getVisibility() == View.VISIBLE
				|| linearLayoutGetImageMenuPad.getVisibility() == View.VISIBLE || linearFreeLayoutMenuPad.getVisibility() == View.VISIBLE) {
			hidePopupMenu();
			return;
		}
			linearLayoutMenuPad.setVisibility(View.VISIBLE);
			mSelNumber = num;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(
					Math.min((int) (findViewById(R.id.layoutWork).getLeft()
							+ findViewById(R.id.relativeLayoutMainWork)
									.getLeft() + point.x + WorkSpace.workLayer.getLeft()), WorkSpace.screenWidth
							- popupW),
					Math.min((int) (findViewById(R.id.layoutWork).getTop()
							+ findViewById(R.id.relativeLayoutMainWork).getTop()
							+ point.y + WorkSpace.workLayer.getTop()), WorkSpace.screenHeight - popupH + findViewById(R.id.layoutWork).getTop()), 0, 0);
			linearLayoutMenuPad.setLayoutParams(layoutParams);
	}

	@Override
	public void onRequestImagePopupMenu(int num, Point point) {
		mSelPoint = point;
		if (linearSnsLayoutMenuPad.getVisibility() == View.VISIBLE
				|| linearLayoutMenuPad.getVisibility() == View.VISIBLE
				|| linearLayoutGetImageMenuPad.getVisibility() == View.VISIBLE || linearFreeLayoutMenuPad.getVisibility() == View.VISIBLE) {
			hidePopupMenu();
			return;
		}
		linearLayoutGetImageMenuPad.setVisibility(View.VISIBLE);
		mSelNumber = num;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(
				Math.min((int) (findViewById(R.id.layoutWork).getLeft()
						+ findViewById(R.id.relativeLayoutMainWork)
								.getLeft() + point.x + WorkSpace.workLayer.getLeft()), WorkSpace.screenWidth
						- popupW1),
				Math.min((int) (findViewById(R.id.layoutWork).getTop()
						+ findViewById(R.id.relativeLayoutMainWork).getTop()
						+ point.y + WorkSpace.workLayer.getTop())
						, WorkSpace.screenHeight - popupH1 + findViewById(R.id.layoutWork).getTop()), 0, 0);
		linearLayoutGetImageMenuPad.setLayoutParams(layoutParams);
	}

	/**
	 * Returns whether any of the four pads was visible before all of them are hidden.
	 */
	public boolean hidePopupMenu() {
		boolean rs = linearSnsLayoutMenuPad.getVisibility() == View.VISIBLE
				|| linearLayoutMenuPad.getVisibility() == View.VISIBLE
				|| linearLayoutGetImageMenuPad.getVisibility() == View.VISIBLE
				|| linearFreeLayoutMenuPad.getVisibility() == View.VISIBLE;
		linearSnsLayoutMenuPad.setVisibility(View.GONE);
		linearLayoutMenuPad.setVisibility(View.GONE);
		linearLayoutGetImageMenuPad.setVisibility(View.GONE);
		linearFreeLayoutMenuPad.setVisibility(View.GONE);
		return rs;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("collageCameraUri", mCameraUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("Collage","onResume");
		
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.e("collage","onstart");
	}

	private void startInit() {
		fragment_continer = (FrameLayout) findViewById(R.id.fragment_continer);
		imageButtonMainTopSave = (ImageView) findViewById(R.id.imgSave);
		linearLayoutMainBottom = (LinearLayout) findViewById(R.id.linearLayoutMainBottom);
		relativeLayoutMainTop = (RelativeLayout) findViewById(R.id.relativeLayoutMainTop);
		linearSnsLayoutMenuPad = (LinearLayout) findViewById(R.id.linearSnsLayoutMenuPad);
		linearLayoutMenuPad = (LinearLayout) findViewById(R.id.linearLayoutMenuPad);
		linearLayoutGetImageMenuPad = (LinearLayout) findViewById(R.id.linearImageGetMenuPad);
		linearFreeLayoutMenuPad = (LinearLayout) findViewById(R.id.linearFreeLayoutMenuPad);
		// The pads start INVISIBLE rather than GONE so they still get laid out and mHandler can
		// read their sizes; hideAllView sets them GONE afterwards.
		linearSnsLayoutMenuPad.setVisibility(View.INVISIBLE);
		linearLayoutMenuPad.setVisibility(View.INVISIBLE);
		linearLayoutGetImageMenuPad.setVisibility(View.INVISIBLE);
		linearFreeLayoutMenuPad.setVisibility(View.INVISIBLE);
		mLayoutRevision = (LinearLayout) findViewById(R.id.linearRevision);
		mLayoutFreeStyle = (LinearLayout) findViewById(R.id.layoutFreeStyle);
		mLayoutFreeStyle.setVisibility(View.GONE);
		// These tags are the free-style indexes that onButtonFreeStyle adds to 256.
		findViewById(R.id.imgStyle1).setTag(0);
		findViewById(R.id.imgStyle2).setTag(1);
		findViewById(R.id.imgStyle3).setTag(2);
		findViewById(R.id.imgStyle4).setTag(3);
		findViewById(R.id.imgStyle5).setTag(4);
		findViewById(R.id.imgStyle6).setTag(5);
		initFrame();
		// initRevision binds seekBarShadow, which onButtonGridItem and onButtonFreeStyle use.
		initRevision();
		mListSticker = (HorizontalListView) findViewById(R.id.listSticker);
		mLayoutSticker = (LinearLayout) findViewById(R.id.linearSkticker);
		mLayoutStickerButtons = (LinearLayout) findViewById(R.id.linearLayoutStickerButtons);
		initStiker();
		initRule();
	}

	/**
	 * Reuses the active session or creates and installs one. An open session sends requests at
	 * once, a closed one reopens with the login UI, and any other state opens for read. The status
	 * callback sends the requests once the session is open.
	 */
	private void facebookLogin() {
		if (BuildConfig.DEBUG)
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

		Session session = Session.getActiveSession();
		if (session == null) {
			if (session == null)
				session = new Session(this);
			Session.setActiveSession(session);
		}
		if (session.isOpened()) {
			session.addCallback(statusCallback);
			sendRequests(session);
		} else if (session.isClosed())
			Session.openActiveSession(this, true, statusCallback);
		else
			session.openForRead(new Session.OpenRequest(this)
					.setCallback(statusCallback));
	}

	/**
	 * Called after the profile request completes, so each Facebook import leaves the session
	 * closed with its token cleared.
	 */
	private void onClickLogout() {
		Session session = Session.getActiveSession();
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateView();
		}
	}

	/**
	 * Sends requests only when the session is open; other state changes do nothing here.
	 */
	private void updateView() {
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			sendRequests(session);
		}
	}

	/**
	 * False for a null session; otherwise true only when the granted permissions include
	 * user_photos.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null
				&& session.getPermissions().contains("user_photos");
	}

	boolean pendingRequest;

	/**
	 * With user_photos granted, the token is saved and one Graph request for "me" runs on a new
	 * thread, because executeBatchAndWait blocks. Its callback stores the user id and posts to
	 * mGetImgHandler. Without the permission it asks for user_photos, and the session callback
	 * re-enters here once that is settled.
	 */
	private void sendRequests(Session session) {
		if (hasPublishPermission()) {
			Log.e("facebook permission", "have");
			String users = "me";
			String[] requiredPermissions = users.split(",");
			m_strToken = session.getAccessToken();
			List<Request> requests = new ArrayList<Request>();
			for (String user : requiredPermissions) {
				requests.add(new Request(session, user, null, null,
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								GraphObject go = response.getGraphObject();
								response.getError();
								if (go != null) {
									String userId = (String) go.getProperty("id");
									m_strUserId = userId;
									mGetImgHandler.sendEmptyMessage(0);
								}
								onClickLogout();
							}
						}));
			}
			pendingRequest = false;
			new Thread(new Runnable() {
				public void run() {
					Request.executeBatchAndWait(requests);
				}
			}).start();
		} else {
			Log.e("facebook permission", "no have");
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
					this, "user_photos"));
		}
	}

	/**
	 * Reads the Twitter token, secret and id stored by onActivityResult, builds a twitter4j
	 * client, runs one search and logs its count. result is true only when no exception occurs,
	 * and onPostExecute shows a toast when it is false.
	 */
	class GetPhotosAsync extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		boolean result = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(CollageActivity.this);
			dialog.setMessage("Getting info");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			SharedPreferences pref = getSharedPreferences(
					"PhotoCrackerPro", 0);
			String access_token = pref.getString(
					"token", ""); // Get access_token
			String access_token_secret = pref.getString(
					"tokenSecret", ""); // Get access_token_secret
			long twitter_id = pref.getLong("twitterid", 0);
			ConfigurationBuilder config = new ConfigurationBuilder();
			config.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
			config.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
			config.setOAuthAccessToken(access_token);
			config.setOAuthAccessTokenSecret(access_token_secret);
			twitter4j.conf.Configuration conf = config.build();
			Twitter twitter = new TwitterFactory(conf).getInstance();
			try {
				Query query = new Query("Cocaine");
					query.setSinceId(twitter_id);
					query.setMaxId(twitter_id);
					query.setResultType(Query.ResultType.recent);
					query.setCount(1000);
					query.setQuery( " filter:images");
					QueryResult result3 = twitter.search(query);
					Log.e("twitter","count"+result3.getCount());
				result = true;
				
			} catch (Exception e) {
				result = false;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(String result2) {
			try {
				dialog.dismiss();
				if (!this.result) {
					Toast.makeText(
							CollageActivity.this,
							R.string.msg_err_cannot_connect_twitter,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e("PhotocrackerPro", e.toString());
			}

		}
	}

	/**
	 * An empty stored token sends the user to TwitterActivity, whose request 1004 result saves the
	 * credentials and fetches; otherwise it fetches at once.
	 */
	private void loginTwitter() {
		SharedPreferences pref = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
		String access_token = pref.getString("token", "");	// Get access_token
		if (access_token == null || access_token.equals(""))
			startActivityForResult(
					new Intent(this, TwitterActivity.class),
					1004);
		else {
			getPhotosFromTwitter();
		}
	}

	private void getPhotosFromTwitter() {
		new GetPhotosAsync().execute(new String[1]);
	}

	/**
	 * Types 2, 3 and 4 open GallerySnsActivity without lists. Other types need mImgListData filled
	 * first: an empty list shows a toast; otherwise thumbnail and full paths go as parallel
	 * arrays. Every path answers with request 50, so LoadPhotoAsync fills the cells.
	 */
	private void openSnsGallery(int type) {
		if (type == 2 || type == 3 || type == 4) {
			Intent it = new Intent(this, GallerySnsActivity.class);
			it.putExtra("count", WorkSpace.workLayer.getImageViewCount());
			it.putExtra("current", mSelNumber);
			it.putExtra("type", type);
			startActivityForResult(it, 50);
			return;
		}
		if (mImgListData.size() == 0) {
			Toast.makeText(this, R.string.alert_no_photo, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String[] urls1 = new String[mImgListData.size()];
		String[] urls2 = new String[mImgListData.size()];
		for (int i = 0; i < urls1.length; i++) {
			urls1[i] = mImgListData.get(i).thumbpath;
			urls2[i] = mImgListData.get(i).filepath;
		}
		Intent it = new Intent(this, GallerySnsActivity.class);
		it.putExtra("count", WorkSpace.workLayer.getImageViewCount());
		it.putExtra("current", mSelNumber);
		it.putExtra("type", type);
		it.putExtra("thumbs", urls1);
		it.putExtra("paths", urls2);
		startActivityForResult(it, 50);
	}

	private void scanImages(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				scanImages(file.getAbsolutePath());
			} else if (file.isFile() && file.length() != 0) {
				GalleryImageData item = new GalleryImageData();
				item.thumbpath = "file://" + file.getAbsolutePath();
				item.filepath = "file://" + file.getAbsolutePath();
				mImgListData.add(item);
			}
		}
	}

	/**
	 * Loads the user's album list, then each album's photos, and builds a picture URL per photo id
	 * from the stored user id and token. Any exception sets the failure flag; the collected list
	 * is then not shown and a toast appears instead.
	 */
	private class taskLoadFromFacebook extends AsyncTask<Void, Void, Void> {

		boolean m_bIsFailProc = false;
		String strUrl;

		@Override
		protected void onPreExecute() {
			// m_dlgWait is shared with the Instagram task, so any dialog still showing is
			// dismissed before a new one replaces it.
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = ProgressDialog
					.show(CollageActivity.this,
							"",
							CollageActivity.this
									.getResources()
									.getString(
											R.string.alert_loagind_from_facebook));
			m_bIsFailProc = false;
			mImgListData.clear();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			strUrl = "https://graph.facebook.com/" + m_strUserId + "/albums?access_token=" + m_strToken;
			SMLog.e("DEBUG", String.format("taskLoadFromFacebook.doInBackground.m_strUserId:%s", m_strUserId));
			SMLog.e("DEBUG", String.format("taskLoadFromFacebook.doInBackground.m_strToken:%s", m_strToken));
			SMLog.e("DEBUG", String.format("taskLoadFromFacebook.doInBackground.strUrl:%s", strUrl));
			
			try {
				String strResAlbums = CommonUtils.getHttpSSL(CollageActivity.this, strUrl);
				SMLog.e("DEBUG", String.format("taskLoadFromFacebook.doInBackground.strResAlbums:%s", strResAlbums));
				
				JSONObject jsonAlbums = new JSONObject(strResAlbums);
				JSONArray jsonArrAlbums = jsonAlbums.getJSONArray("data");
				SMLog.e("DEBUG", String.format("taskLoadFromFacebook.doInBackground.jsonArrAlbums:%s", jsonArrAlbums.toString()));
				if (jsonArrAlbums.length() > 0) {
					String strAfterId = "";
					if (jsonAlbums.has("paging")) {
						JSONObject jsonPaging = jsonAlbums
								.getJSONObject("paging");
						if (jsonPaging.has("next")) {
							String next = jsonPaging.getString("next");
							String after_id = next
									.split("limit=10")[1];
							strAfterId = strUrl + after_id;
						}
					}
					for (int i = 0; i < jsonArrAlbums.length(); i++) {
						JSONObject jsonAlbum = jsonArrAlbums
								.getJSONObject(i);
						if (jsonAlbum.has("id")) {
							String strUrlPhotos = "https://graph.facebook.com/"
									+ jsonAlbum.getString("id")
									+ "/photos?access_token=" + m_strToken;
							String strResPhotos = CommonUtils.getHttpSSL(CollageActivity.this, strUrlPhotos);
							JSONObject jsonPhotos = new JSONObject(strResPhotos);
							JSONArray jsonArrPhotos = jsonPhotos.getJSONArray("data");
							// Each photo's picture URL serves as both thumbnail and full image
							// path.
							for (int j = 0; j < jsonArrPhotos.length(); j++) {
								JSONObject jsonPhoto = jsonArrPhotos
										.getJSONObject(j);
								String strUrlPicture = String
										.format("https://graph.facebook.com/%s/picture?access_token=%s",
												jsonPhoto.getString("id"),
												m_strToken);
								SMLog.e("DEBUG", String.format("taskLoadFromFacebook.doInBackground.jsonPhoto:%s", jsonPhoto.toString()));
								SMLog.e("DEBUG", String.format("taskLoadFromFacebook.doInBackground.pictureUrl:%s", strUrlPicture.toString()));
								GalleryImageData item = new GalleryImageData();
								item.thumbpath = strUrlPicture;
								item.filepath = strUrlPicture;
								mImgListData.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailProc = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			if (m_bIsFailProc) {
				Toast.makeText(CollageActivity.this, R.string.msg_err_cannot_connect_facebook,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Type 1 is not in the 2 to 4 range, so openSnsGallery uses mImgListData and shows a
			// toast if no photos were found.
			openSnsGallery(1);
		}

	}

	private InstaImpl mInstaImpl;

	/**
	 * Missing token or user id counts as failure. From the recent-media response only entries with
	 * a link are kept, using the thumbnail URL for thumbs and standard_resolution for full images;
	 * success opens the gallery as type 0.
	 */
	private class taskLoadFromInstagram extends AsyncTask<Void, Void, Void> {

		boolean m_bIsFailProc = false;

		@Override
		protected void onPreExecute() {
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = ProgressDialog
					.show(CollageActivity.this,
							"",
							CollageActivity.this
									.getResources()
									.getString(
											R.string.alert_loagind_from_instagram));
			m_bIsFailProc = false;
			mImgListData.clear();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String strUserId = m_instaSessionStore.getInstaUserId();
			String strToken = m_instaSessionStore.getInstaAccessToken();
			if (strToken != null && strUserId != null) {
				String strUrl = "https://api.instagram.com/v1/users/"
						+ strUserId + "/media/recent/?access_token="
						+ strToken;
				SMLog.e("DEBUG", String.format("taskLoadFromInstagram.doInBackground.m_strUserId:%s", strUserId));
				SMLog.e("DEBUG", String.format("taskLoadFromInstagram.doInBackground.m_strToken:%s", strToken));
				SMLog.e("DEBUG", String.format("taskLoadFromInstagram.doInBackground.strUrl:%s", strUrl));
				
				try {
					String strResPhotos = CommonUtils.getHttpSSL(CollageActivity.this, strUrl);
					SMLog.e("DEBUG", String.format("taskLoadFromInstagram.doInBackground.strResPhotos:%s", strResPhotos));
					JSONObject jsonAlbums = new JSONObject(strResPhotos);
					JSONArray jsonArrPhotos = jsonAlbums.getJSONArray("data");
					for (int j = 0; j < jsonArrPhotos.length(); j++) {
						JSONObject jsonPhoto = jsonArrPhotos
								.getJSONObject(j);
						
						if (jsonPhoto.has("link")) {
							JSONObject jsonImages = jsonPhoto
									.getJSONObject("images");
							JSONObject jsonThumbnail = jsonImages
									.getJSONObject("thumbnail");
							JSONObject jsonLargest = jsonImages
									.getJSONObject("standard_resolution");
							GalleryImageData item = new GalleryImageData();
							item.thumbpath = jsonThumbnail
									.getString("url");
							item.filepath = jsonLargest.getString("url");
							mImgListData.add(item);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					m_bIsFailProc = true;
				}
			} else {
				m_bIsFailProc = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			if (m_bIsFailProc) {
				Toast.makeText(CollageActivity.this,
						R.string.msg_err_cannot_connect_insta,
						Toast.LENGTH_SHORT).show();
				return;
			}
			openSnsGallery(0);
		}
	}

	/**
	 * Removing the pending message first means only the last call counts: panels hide 5 seconds
	 * after the latest interaction.
	 */
	public void setTimeForHideMenu() {
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	// Fades out the open tool panels and clears the tab selection.
	Handler mTabHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The fade animation is attached before each panel is set GONE so it plays while the
			// panel disappears; the tab highlights are cleared even when no panel was open.
			if(mLayoutFreeStyle.getVisibility() == View.VISIBLE){
				mLayoutFreeStyle.setAnimation(AnimationUtils.loadAnimation(CollageActivity.this, R.anim.alpha_disappear));
				mLayoutFreeStyle.setVisibility(View.GONE);
			}
			if(mLayoutFrame.getVisibility() == View.VISIBLE){
				mLayoutFrame.setAnimation(AnimationUtils.loadAnimation(CollageActivity.this, R.anim.alpha_disappear));
				mLayoutFrame.setVisibility(View.GONE);
			}
			if(mLayoutRevision.getVisibility() == View.VISIBLE){
				mLayoutRevision.setAnimation(AnimationUtils.loadAnimation(CollageActivity.this, R.anim.alpha_disappear));

				mLayoutRevision.setVisibility(View.GONE);
			}
			if(mLayoutSticker.getVisibility() == View.VISIBLE){
				mLayoutSticker.setAnimation(AnimationUtils.loadAnimation(CollageActivity.this, R.anim.alpha_disappear));

				mLayoutSticker.setVisibility(View.GONE);
			}
			if(mListRule.getVisibility() == View.VISIBLE){
				mListRule.setAnimation(AnimationUtils.loadAnimation(CollageActivity.this, R.anim.alpha_disappear));

				mListRule.setVisibility(View.GONE);
			}
			findViewById(R.id.imgGrid).setSelected(false);
			
			findViewById(R.id.imgStyle).setSelected(false);
			
			findViewById(R.id.imgFrame).setSelected(false);
			
			findViewById(R.id.imgSticker).setSelected(false);
			
			findViewById(R.id.imgRevision).setSelected(false);
			
			findViewById(R.id.imgRule).setSelected(false);
		}
	};

	/**
	 * Decodes one bitmap per cell from returnUrls on a background thread while a spinner shows,
	 * recording each URI. onPostExecute then puts them into the cells on the UI thread, recycling
	 * each old bitmap after its cell holds the new one.
	 */
	class LoadPhotoAsync extends AsyncTask<Void, Void, Void> {
		Bitmap[] bitmaps = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			findViewById(R.id.progressWait).setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The array is sized by the current cell count, so returnUrls must have at least that
			// many entries.
			bitmaps = new Bitmap[WorkSpace.workLayer.getImageViewCount()];
			for (int i = 0; i < WorkSpace.workLayer.getImageViewCount(); i++) {				
				bitmaps[i] = getBitmap(Uri.parse(returnUrls[i]));
				WorkSpace.imageUris[i] = Uri.parse(returnUrls[i]);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void readyResults) {			
			for (int i = 0; i < WorkSpace.workLayer.getImageViewCount(); i++) {
				Bitmap oldbitmap = WorkSpace.imageBitmaps[i];
				WorkSpace.workLayer.setImageBitmap(
						bitmaps[i], i);
				if (oldbitmap != null) {
					oldbitmap.recycle();
					oldbitmap = null;
				}
			}
			findViewById(R.id.progressWait).setVisibility(View.GONE);
			}
	};
}
