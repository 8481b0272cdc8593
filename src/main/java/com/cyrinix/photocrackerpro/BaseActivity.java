/*
 * Base activity shared by the app's screens. In onCreate it reads the stored private key and locks
 * portrait orientation. In onStart it wires the side-menu button and reports a screen view to
 * analytics by matching the subclass's simple name against a name table. getFilterFromNumber turns
 * a numeric filter id into a GPUImage filter group in gFilter, decoding lookup and texture bitmaps
 * into public fields that recycleBitmap frees before each rebuild. onActivityResult routes the
 * menu's choice to another screen, checkPoint posts a point-payment request and reports back
 * through a listener, and doPermission with onRequestPermissionsResult asks for storage, phone and
 * camera permissions one group at a time.
 */
package com.cyrinix.photocrackerpro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyrinix.photocrackerpro.filtercamera.EditFilterAdapter;
import com.cyrinix.photocrackerpro.update.Connector;
import com.cyrinix.photocrackerpro.update.UpdateData;
import com.cyrinix.photocrackerpro.utills.SMLog;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelThresholdFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class BaseActivity extends FragmentActivity {
	
	/**
	 * Listener handed to checkPoint; onRequestFinish is called when the list is empty or when the
	 * server answers success.
	 */
	public interface OnFinishCallbackListener {
		public void onRequestFinish();
		public void onRequestFail();
	};
	
	/**
	 * Overlay bitmaps decoded by getFilterFromNumber and handed to blend filters. recycleBitmap
	 * recycles and nulls each of them, so a filter group built earlier must not be drawn after the
	 * next rebuild has freed its bitmaps.
	 */
	public Bitmap softLightBitmap;
	public Bitmap exclusionBitmap;
	public Bitmap LightenBitmap;
	public Bitmap screenBitmap;
	public Bitmap multyplyBitmap;
	public Bitmap nomalBitmap;
	public Bitmap lookupBitmap;
	
    /**
     * Request codes for permission prompts. doPermission passes the literals 10001, 10002 and
     * 10003, and onRequestPermissionsResult matches them against the first three constants, so the
     * two places must keep the same values.
     */
    final int MY_PERMISSIONS_REQUEST_STORAGE = 10001;
    final int MY_PERMISSIONS_REQUEST_PHONE = 10002;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 10003;
    final int MY_PERMISSIONS_REQUEST_CONTACTS = 10004;
    final int MY_PERMISSIONS_REQUEST_SMS = 10005;
    final int MY_PERMISSIONS_REQUEST_LOCATION = 10006;
    final int MY_PERMISSIONS_REQUEST_MICROPHONE = 10007;
    final int MY_PERMISSIONS_REQUEST_CALL_LOG = 10008;
    final int MY_PERMISSIONS_REQUEST_SENSORS = 10009;
    final int MY_PERMISSIONS_REQUEST_CALENDAR = 10010;

	/**
	 * Listener stored by checkPoint so the asynchronous server callback can reach it; a second
	 * checkPoint before the first answer arrives replaces it.
	 */
	OnFinishCallbackListener mCheckCallback;
	
	/**
	 * Private key read from preferences in onCreate, the empty string when none is stored;
	 * checkPoint sends it as the last request parameter.
	 */
	String mPrivateKey;

	/**
	 * Finishes the activity on any message it receives; what and arg fields are ignored. The
	 * no-argument Handler binds to the looper of the thread that constructs the activity.
	 */
	public Handler mFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	/**
	 * Simple class names of the subclasses; entry i pairs with SCREEN_NAMES[i], so both arrays
	 * must keep the same length (17 each) and the same order.
	 */
	String[] CLASS_NAMES = {
		"MainActivity",
		"CameraActivity",
		"CollageActivity",
		"PortfolioCameraActivity",
		"PortfolioActivity",
		"PhotoCardActivity",
        "PhotoFrameActivity",
        "SettingCameramodeActivity",
        "SettingQualityActivity",
		"SettingActivity",
        "EditActivity",
        "GallerySnsActivity",
        "GalleryAllActivity",
        "ConfirmActivity",
		"AskActivity",
		"PaymentActivity",
		"ProPoupActivity"
	};

	/**
	 * Analytics screen names, one for each CLASS_NAMES entry at the same index; onStart sends the
	 * matching one.
	 */
	String[] SCREEN_NAMES = {
		"기본화면",
		"카메라",
		"콜라주",
		"포토폴리오카메라",
		"포토폴리오",
		"포토카드",
		"포토프레임",
		"카메라설정",
		"화질설정",
		"설정스크린",
		"포토편집",
		"SNS사진선택",
		"갤러리사진선택",
		"포토완료확인",
		"문의하기",
		"내 포인트",
		"프로버전"
	};
	/**
	 * Lookup filter kept across getFilterFromNumber calls: it is created once when null and
	 * afterwards only given a new lookup bitmap, and the same instance is added to each new group.
	 */
	public GPUImageLookupFilter mFilter = null;
	/**
	 * Tone-curve filter, replaced whenever ids 209 or 212 are built.
	 */
	public GPUImageToneCurveFilter tFilter;
	/**
	 * Filter group produced by getFilterFromNumber; every call replaces it with a new group, and
	 * callers read the result from this field.
	 */
	public GPUImageFilterGroup gFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SMLog.e("DEBUG", String.format("BaseActivity"));

		// Same preferences file that getFilterFromNumber reads for downloaded filter paths.
		SharedPreferences preferences = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
		mPrivateKey = preferences.getString("privatekey", "");

		// The call goes through the override at the bottom of this class, which skips API level
		// 26; any IllegalStateException from the request is swallowed so creation continues.
		try
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		catch(IllegalStateException ise)
		{
			//Nothing
		}
	} //end of onCreate

	//구글 통계적용
	public void setGoogleAnalytics(String screenName) {

		// Fetches the app tracker from MainApplication, sets the screen name and sends a
		// screen-view hit. Any exception, including a failed cast of the application object, is
		// caught and dropped so analytics cannot interrupt the screen.
		try {
			//구글분석하기위해서
			Tracker t = ((MainApplication) getApplication()).getTracker(
					MainApplication.TrackerName.APP_TRACKER);

			t.setScreenName(screenName);
			t.send(new HitBuilders.AppViewBuilder().build());

		} catch (Exception e) {

		}
	}

	@Override
	public void onStart() {

		super.onStart();

		// Only layouts that contain imgMenu have the button; findViewById returns null otherwise
		// and the wiring is skipped. onStart runs after the subclass's onCreate, so its content
		// view is already set.
		View viewButton = findViewById(R.id.imgMenu);

		if(viewButton != null) {

			viewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent menuIntent = new Intent(BaseActivity.this, MenuActivity.class);
					// Request code 4444 is what onActivityResult checks before routing the menu's
					// choice.
					startActivityForResult(menuIntent, 4444);
					// The menu slides in from the left; exit animation 0 leaves this screen in
					// place underneath.
					overridePendingTransition(R.anim.slide_from_left, 0);
				}
			});

		}

		// Looks up the screen name by class name: a subclass named CameraActivity matches index 1
		// and sends SCREEN_NAMES[1]. A class not in the table leaves the empty string, and no hit
		// is sent.
		String screen_name = "";
		String class_name = getClass().getSimpleName();

		for(int i = 0; i < CLASS_NAMES.length; i++) {
			if(class_name.equals(CLASS_NAMES[i])) {
				screen_name = SCREEN_NAMES[i];
				break;
			}
		}
		if(!screen_name.equals("")) {
			setGoogleAnalytics(screen_name);
		}

	} //end of onStart

	/**
	 * Recycles each decoded overlay bitmap and nulls its field; null fields are skipped, so a
	 * second call in a row does nothing.
	 */
	public void recycleBitmap() {

		if( lookupBitmap != null ) { lookupBitmap.recycle(); lookupBitmap = null; }
		if( softLightBitmap != null ) { softLightBitmap.recycle(); softLightBitmap = null; }
		if( nomalBitmap != null ) { nomalBitmap.recycle(); nomalBitmap = null; }
		if( exclusionBitmap != null ) { exclusionBitmap.recycle(); exclusionBitmap = null; }
		if( screenBitmap != null ) { screenBitmap.recycle(); screenBitmap = null; }
		if( multyplyBitmap != null ) { multyplyBitmap.recycle(); multyplyBitmap = null; }
		if( LightenBitmap != null ) { LightenBitmap.recycle(); LightenBitmap = null; }
	}

	/**
	 * Builds gFilter for filter_id. 200, 300 and 400 give a pass-through filter, 201 to 220 are
	 * fixed presets, 301 to 317 and 401 to 416 use a bundled texture named after the id, and ids
	 * above 317 or 416 take their texture from a file path stored in preferences. Ids below 200 or
	 * from 221 to 299 match no branch and leave gFilter as an empty group. Filters run in the
	 * order they are added, so the lookup recolor comes before the blends except in 206.
	 */
	public void getFilterFromNumber(final int filter_id) {

		SharedPreferences settings = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);

		int Update_Filter_Art_Count = settings.getInt("Update_Filter_Art_Count", 0);
		int Update_Filter_Light_Count = settings.getInt("Update_Filter_Light_Count", 0);

		// A fresh group is made on each call, and recycleBitmap runs before any decoding so the
		// previous call's overlays are freed first.
		gFilter = new GPUImageFilterGroup();

		recycleBitmap();

		switch(filter_id) {

			case 200 : {
				gFilter.addFilter(new GPUImageFilter());
			}break;

			case 201 : {
				recycleBitmap();

				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				try {
					lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_3);
				}
				catch(Exception e) {

				}

				// If decoding threw, lookupBitmap is still null from recycleBitmap and is passed
				// on as is.
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);

				// Preset 201 stacks three passes: lookup_3 recolor, an exclusion blend with
				// texture_10, then a soft-light blend with texture_7.
				GPUImageExclusionBlendFilter GPUImageExclusionBlendFilter = new GPUImageExclusionBlendFilter();
				LightenBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_10);
				GPUImageExclusionBlendFilter.setBitmap(LightenBitmap);
				gFilter.addFilter(GPUImageExclusionBlendFilter);

				GPUImageSoftLightBlendFilter GPUImageSoftLightBlendFilter = new GPUImageSoftLightBlendFilter();
				screenBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_7);
				GPUImageSoftLightBlendFilter.setBitmap(screenBitmap);
				gFilter.addFilter(GPUImageSoftLightBlendFilter);
			}break;

			// Preset 202: lookup_3 recolor followed by a soft-light blend with texture_1.
			case 202 : {

				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();

				try {
					lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_3);
				}
				catch(Exception e) {
					Log.e("ActivityCamera", e.toString());
				}

				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);

				GPUImageSoftLightBlendFilter GPUImageSoftLightBlendFilter = new GPUImageSoftLightBlendFilter();
				screenBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_1);
				GPUImageSoftLightBlendFilter.setBitmap(screenBitmap);
				gFilter.addFilter(GPUImageSoftLightBlendFilter);
			}
			break;

			// Preset 203: lookup_2 recolor, then a normal blend that lays texture_3 over the
			// result.
			case 203 : {

				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();

				try {
					lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_2);
				}
				catch(Exception e) {
					Log.e("ActivityCamera", e.toString());
				}

				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);

				GPUImageNormalBlendFilter normalFilter = new GPUImageNormalBlendFilter();
				nomalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_3);
				normalFilter.setBitmap(nomalBitmap);
				gFilter.addFilter(normalFilter);
			}
			break;

			// Preset 204: lookup_6 recolor, exclusion with texture_5, then soft light with
			// texture_6.
			case 204 : {

				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();

				try {
					lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_6);
				}
				catch(Exception e) {
					Log.e("ActivityCamera", e.toString());
				}

				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);

				GPUImageExclusionBlendFilter GPUImageExclusionBlendFilter = new GPUImageExclusionBlendFilter();
				exclusionBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_5);
				GPUImageExclusionBlendFilter.setBitmap(exclusionBitmap);
				gFilter.addFilter(GPUImageExclusionBlendFilter);

				GPUImageSoftLightBlendFilter GPUImageSoftLightBlendFilter = new GPUImageSoftLightBlendFilter();
				softLightBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_6);
				GPUImageSoftLightBlendFilter.setBitmap(softLightBitmap);
				gFilter.addFilter(GPUImageSoftLightBlendFilter);
			}
			break;

			// Preset 205: lookup_3 recolor followed by a screen blend with texture_8.
			case 205 : {

				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();

				try {
					lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_3);
				}
				catch(Exception e) {
					Log.e("ActivityCamera", e.toString());
				}

				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);

				GPUImageScreenBlendFilter GPUImageScreenBlendFilter = new GPUImageScreenBlendFilter();
				screenBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_8);
				GPUImageScreenBlendFilter.setBitmap(screenBitmap);
				gFilter.addFilter(GPUImageScreenBlendFilter);
			}
			break;

			// Preset 206 reverses the usual order: the multiply blend with lightmask_1 is added
			// first and the lookup_12 recolor runs after it.
			case 206 : {

				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();

				GPUImageMultiplyBlendFilter GPUImageMultiplyBlendFilter = new GPUImageMultiplyBlendFilter();
				multyplyBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lightmask_1);
				GPUImageMultiplyBlendFilter.setBitmap(multyplyBitmap);
				gFilter.addFilter(GPUImageMultiplyBlendFilter);

				lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_12);
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);
			}
			break;

			// Presets 207, 213, 214 and 216 are single lookup passes with lookup_11, lookup_7,
			// lookup_9 and lookup_10, decoded without a try block.
			case 207 : {

				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();

				lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_11);
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);
			}
			break;

			// Preset 208: lookup_4 recolor followed by soft light with texture_2.
			case 208 : {

				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();

				try {
					lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_4);
				}
				catch(Exception e) {

				}

				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);

				GPUImageSoftLightBlendFilter GPUImageSoftLightBlendFilter = new GPUImageSoftLightBlendFilter();
				softLightBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_2);
				GPUImageSoftLightBlendFilter.setBitmap(softLightBitmap);
				gFilter.addFilter(GPUImageSoftLightBlendFilter);
			}
			break;

			// Preset 209 uses a tone curve read from the raw contrast2 resource instead of a
			// lookup, then an overlay blend with texture_11.
			case 209 : {
				recycleBitmap();

				tFilter = new GPUImageToneCurveFilter();
				tFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.contrast2));
				gFilter.addFilter(tFilter);

				GPUImageOverlayBlendFilter GPUImageOverlayBlendFilter = new GPUImageOverlayBlendFilter();
				screenBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_11);
				GPUImageOverlayBlendFilter.setBitmap(screenBitmap);
				gFilter.addFilter(GPUImageOverlayBlendFilter);
				gFilter.addFilter(GPUImageOverlayBlendFilter);
			}
			break;

			// Preset 210: lookup_5 recolor followed by soft light with texture_7.
			case 210 : {
				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();

				try {
					lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_5);
				}
				catch(Exception e) {

				}

				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);

				GPUImageSoftLightBlendFilter GPUImageSoftLightBlendFilter = new GPUImageSoftLightBlendFilter();
				softLightBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_7);
				GPUImageSoftLightBlendFilter.setBitmap(softLightBitmap);
				gFilter.addFilter(GPUImageSoftLightBlendFilter);
			}
			break;

			// Preset 211: lookup_6 recolor, exclusion with texture_4, then soft light with
			// texture_9.
			case 211 : {

				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();

				try {
					lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_6);
				}
				catch(Exception e) {
					Log.e("ActivityCamera", e.toString());
				}

				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);

				GPUImageExclusionBlendFilter GPUImageExclusionBlendFilter = new GPUImageExclusionBlendFilter();
				exclusionBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_4);
				GPUImageExclusionBlendFilter.setBitmap(exclusionBitmap);
				gFilter.addFilter(GPUImageExclusionBlendFilter);

				GPUImageSoftLightBlendFilter GPUImageSoftLightBlendFilter = new GPUImageSoftLightBlendFilter();
				softLightBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_9);
				GPUImageSoftLightBlendFilter.setBitmap(softLightBitmap);
				gFilter.addFilter(GPUImageSoftLightBlendFilter);
			}
			break;

			// Preset 212 is a single tone curve from the raw cross resource; the recycleBitmap at
			// the top of the method already freed the old overlays.
			case 212 : {
				tFilter = new GPUImageToneCurveFilter();
				tFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.cross));
				gFilter.addFilter(tFilter);
			}
			break;

			case 213 : {
				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();

				lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_7);
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);

			}
			break;

			case 214 : {
				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();

				lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_9);
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);
			}break;

			// Preset 215: a single lookup_8 pass; a decode failure is caught and the null bitmap
			// is passed on.
			case 215 : {

				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();

				try {
					lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_8);
				}
				catch(Exception e)
				{

				}

				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);
			}break;

			case 216 : {
				if(mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();

				lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_10);
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);
			}break;

			// Presets 217 to 220 are shader-only effects with no bitmaps: Sobel threshold edges,
			// sketch, and crosshatch.
			case 217 : {
				recycleBitmap();

				gFilter.addFilter(new GPUImageSobelThresholdFilter());
			}break;

			case 218 : {	//******************스케치
				recycleBitmap();

				gFilter.addFilter(new GPUImageSketchFilter());
			}break;

			case 219 : {
				recycleBitmap();

				// GPUImage's crosshatch constructor takes the hatch spacing and line width, here
				// 0.01 and 0.005; case 220 uses the library defaults.
				gFilter.addFilter(new GPUImageCrosshatchFilter(0.01f, 0.005f));
			}break;

			case 220 : {
				recycleBitmap();

				gFilter.addFilter(new GPUImageCrosshatchFilter());
			}break;

			default : {

				// Bundled art range 401 to 416: the soft-light texture is the drawable named
				// filter_art_ plus the id, so 405 resolves filter_art_405 through
				// CommonUtils.getResourceId. It is kept in multyplyBitmap so that recycleBitmap
				// frees it on the next rebuild.
				if(filter_id > 400 && filter_id <= 416) {

					if(mFilter == null) {
						mFilter = new GPUImageLookupFilter();
					}

					recycleBitmap();

					try {
						lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_6);
					}
					catch(Exception e) {
						Log.e("ActivityCamera", e.toString());
					}

					mFilter.setBitmap(lookupBitmap);
					gFilter.addFilter(mFilter);

					GPUImageExclusionBlendFilter GPUImageExclusionBlendFilter = new GPUImageExclusionBlendFilter();
					exclusionBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_5);
					GPUImageExclusionBlendFilter.setBitmap(exclusionBitmap);
					gFilter.addFilter(GPUImageExclusionBlendFilter);

					GPUImageSoftLightBlendFilter GPUImageSoftLightBlendFilter = new GPUImageSoftLightBlendFilter();
					multyplyBitmap = BitmapFactory.decodeResource(this.getResources(), CommonUtils.getResourceId(BaseActivity.this, "filter_art_"+filter_id, "drawable", getPackageName()));
					GPUImageSoftLightBlendFilter.setBitmap(multyplyBitmap);
					gFilter.addFilter(GPUImageSoftLightBlendFilter);
				}
				else if(filter_id > 400) {

					// Art ids above 416 are downloaded filters. The preference key suffix is id
					// minus 400 minus ART_FILTER_COUNT, so id 418 reads the key ending in 18 minus
					// that count, and the stored path is loaded as a file URI. The bitmap is held
					// in a local, so the recycleBitmap below does not free it.
					Bitmap _bitmapSoftLight = CommonUtils.getBitmap(Uri.parse("file://"+settings.getString("Update_Filter_Art_ImageUrl"+(filter_id-400-EditFilterAdapter.ART_FILTER_COUNT), "")), BaseActivity.this, 160000);

					if(mFilter == null) {
						mFilter = new GPUImageLookupFilter();
					}

					recycleBitmap();

					try {
						lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_6);
					}
					catch(Exception e) {

					}

					mFilter.setBitmap(lookupBitmap);
					gFilter.addFilter(mFilter);

					GPUImageExclusionBlendFilter GPUImageExclusionBlendFilter = new GPUImageExclusionBlendFilter();
					exclusionBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_5);
					GPUImageExclusionBlendFilter.setBitmap(exclusionBitmap);
					gFilter.addFilter(GPUImageExclusionBlendFilter);

					GPUImageSoftLightBlendFilter GPUImageSoftLightBlendFilter = new GPUImageSoftLightBlendFilter();
					// Storing the downloaded texture in softLightBitmap lets the next
					// recycleBitmap free it.
					softLightBitmap = _bitmapSoftLight;
					GPUImageSoftLightBlendFilter.setBitmap(softLightBitmap);
					gFilter.addFilter(GPUImageSoftLightBlendFilter);
				}
				else if(filter_id > 300 && filter_id <= 317) {

					if(mFilter == null) {
						mFilter = new GPUImageLookupFilter();
					}

					recycleBitmap();

					try {
						lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_6);
					}
					catch(Exception e) {
						Log.e("ActivityCamera", e.toString());
					}

					mFilter.setBitmap(lookupBitmap);
					gFilter.addFilter(mFilter);

					GPUImageExclusionBlendFilter GPUImageExclusionBlendFilter = new GPUImageExclusionBlendFilter();
					exclusionBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_5);
					GPUImageExclusionBlendFilter.setBitmap(exclusionBitmap);
					gFilter.addFilter(GPUImageExclusionBlendFilter);

					GPUImageSoftLightBlendFilter GPUImageSoftLightBlendFilter = new GPUImageSoftLightBlendFilter();
					multyplyBitmap = BitmapFactory.decodeResource(this.getResources(), CommonUtils.getResourceId(BaseActivity.this, "filter_light_"+filter_id, "drawable", getPackageName()));
					GPUImageSoftLightBlendFilter.setBitmap(multyplyBitmap);
					gFilter.addFilter(GPUImageSoftLightBlendFilter);
				}
				else if(filter_id > 300) {

					// Light ids above 317 read the path key whose suffix is id minus 300 minus
					// LIGHT_FILTER_COUNT, then build the same three passes as the downloaded art
					// filters.
					Bitmap _bitmapSoftLight = CommonUtils.getBitmap(Uri.parse("file://"+settings.getString("Update_Filter_Light_ImageUrl"+(filter_id-300-EditFilterAdapter.LIGHT_FILTER_COUNT), "")), BaseActivity.this, 160000);

					if(mFilter == null) {
						mFilter = new GPUImageLookupFilter();
					}

					recycleBitmap();

					try {
						lookupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lookup_6);
					}
					catch(Exception e) {

					}

					mFilter.setBitmap(lookupBitmap);
					gFilter.addFilter(mFilter);

					GPUImageExclusionBlendFilter GPUImageExclusionBlendFilter = new GPUImageExclusionBlendFilter();
					exclusionBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.texture_5);
					GPUImageExclusionBlendFilter.setBitmap(exclusionBitmap);
					gFilter.addFilter(GPUImageExclusionBlendFilter);

					GPUImageSoftLightBlendFilter GPUImageSoftLightBlendFilter = new GPUImageSoftLightBlendFilter();
					softLightBitmap = _bitmapSoftLight;
					GPUImageSoftLightBlendFilter.setBitmap(softLightBitmap);
					gFilter.addFilter(GPUImageSoftLightBlendFilter);
				}

			}break;

			// These cases sit after default but still match only their exact ids; in a Java switch
			// the position of default does not change matching.
			case 300 : {	 //******************원본
				gFilter.addFilter(new GPUImageFilter());
			}break;

			case 400 : {	//*******************원본
				gFilter.addFilter(new GPUImageFilter());
			}break;
		}
	}

	/**
	 * Shows the saved toast, opens ConfirmActivity with the image path as data and the template id
	 * as type, then finishes so Back does not return here.
	 */
	public void showFinishActivity(final String imagePath, final int templateId) {

		Toast.makeText(this, R.string.saved_photo, Toast.LENGTH_SHORT).show();

		Intent finishIntent = new Intent(BaseActivity.this,ConfirmActivity.class);
		finishIntent.putExtra("data", imagePath);
		finishIntent.putExtra("type", templateId);

		startActivity(finishIntent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only a RESULT_OK answer from the menu started with 4444. A missing type extra
		// reads as 0, which matches no branch.
		if(resultCode == RESULT_OK && requestCode == 4444) {

			final int type = data.getIntExtra("type", 0);

			// Types 1 to 6, 9 and 11 open a screen without animation and finish this one, so only
			// the new screen remains. Types 7, 8, 10 and 13 open on top and keep this activity;
			// type 12 does nothing.
			if (type == 1) {
				startActivity(new Intent(BaseActivity.this, CameraActivity.class));
				overridePendingTransition(0, 0);
				finish();
			} else if (type == 2) {
				startActivity(new Intent(BaseActivity.this, PortfolioCameraActivity.class));
				overridePendingTransition(0, 0);
				finish();
			} else if (type == 3) {
				// Types 3 and 4 both open the gallery with isone set to true and differ only in
				// the nextmethod value, 1 or 2.
				final Intent galleryIntent = new Intent(BaseActivity.this, GalleryAllActivity.class);
				galleryIntent.putExtra("isone", true);
				galleryIntent.putExtra("nextmethod", 1);

				startActivity(galleryIntent);
				overridePendingTransition(0, 0);
				finish();
			} else if (type == 4) {
				final Intent galleryIntent = new Intent(BaseActivity.this, GalleryAllActivity.class);
				galleryIntent.putExtra("isone", true);
				galleryIntent.putExtra("nextmethod", 2);

				startActivity(galleryIntent);
				overridePendingTransition(0, 0);
				finish();
			} else if (type == 5) {
				startActivity(new Intent(BaseActivity.this, PhotoFrameActivity.class));
				overridePendingTransition(0, 0);
				finish();
			} else if (type == 6) {
				startActivity(new Intent(BaseActivity.this, CollageActivity.class));
				overridePendingTransition(0, 0);
				finish();
			} else if (type == 9) {        //1:1문의하기
				startActivity(new Intent(BaseActivity.this, AskActivity.class));
				overridePendingTransition(0, 0);
				finish();
			} else if (type == 11) {
				startActivity(new Intent(BaseActivity.this, SettingActivity.class));
				overridePendingTransition(0, 0);
				finish();
			} else if (type == 7) { // 도움말
				final String url = CommonUtils.HELPPAGE_URL;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} else if (type == 10) { //페이스북 페이지
				String url = CommonUtils.FACEBOOKPAGE_URL;
				Intent i2 = new Intent(Intent.ACTION_VIEW);
				i2.setData(Uri.parse(url));
				startActivity(i2);
			} else if (type == 8) { //버전 업그레이드
				// Opens this package's store page by package name; the try block catches the
				// ActivityNotFoundException thrown when no installed app handles the store scheme.
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id="+ getPackageName()));
					startActivity(i);
				} catch (Exception e) {

				}
			} else if (type == 12) {

			} else if(type == 13) { //포인트 충전
				Intent i = new Intent(BaseActivity.this, PaymentActivity.class);
				startActivity(i);
			}

		}
	}

	/**
	 * With an empty list the callback fires right away and no request is sent.
	 */
	public void checkPoint(List<UpdateData> downList, final  OnFinishCallbackListener callback) {

		// Without this early return an empty list would still build a request with only the
		// private key.
		if(downList.size() == 0) {
			callback.onRequestFinish();
			return;
		}

		// Item ids are sent as strings, built from each entry's pidx.
		final String[] pidxArray = new String[downList.size()];

		for(int i=0; i<downList.size(); i++) {
			pidxArray[i] = downList.get(i).pidx+"";
		}

		Connector connector = new Connector();
		mCheckCallback = callback;

		// Names and values go as parallel arrays of length 2n plus 1: a PIdx and FontGB pair for
		// each item, then one trailing PrivateKey. Two items give names PIdx, FontGB, PIdx,
		// FontGB, PrivateKey with values id1, N, id2, N, key.
		String[] params = new String[pidxArray.length * 2 + 1];

		for (int i=0; i<pidxArray.length; i++) {
			params[i * 2] = "PIdx";
			params[i * 2 + 1] = "FontGB";
		}

		params[params.length-1] = "PrivateKey";

		String[] values = new String[params.length];

		for (int i=0; i<pidxArray.length; i++) {
			values[i * 2] = pidxArray[i];
			values[i * 2 + 1] = "N";
		}

		values[values.length-1] = mPrivateKey;

		// the last value is the private key and is not logged
		for(int i=0; i<values.length - 1; i++) {
			Log.e("itempay", values[i].toString());
		}

		SMLog.e("DEBUG", String.format("connecor.execAsyncMethod strUrl:%s", "ItemPay.asp".toString()));

		// Posts asynchronously to ItemPay.asp; the result comes back in the callback below, which
		// shows toasts and dialogs on this activity.
		connector.execAsyncMethod("ItemPay.asp", params, values, new Connector.Callback() {
			@Override
			public void callFinished(final Object result, int httpStatusCode) {
				// Only HTTP 200 is parsed. The body is read as a map whose paramset map holds rt,
				// and any missing key or wrong type falls into the catch and shows failed_loading.
				// On the failure paths the stored listener is not called.
				if(httpStatusCode == HttpURLConnection.HTTP_OK) {
					try {
						Log.e("update", result.toString());
						SMLog.e("DEBUG", String.format("connecor.execAsyncMethod result:%s", result.toString()));

						Map<String, Object> map =  (Map<String, Object>) result;
						map = (Map<String, Object>) map.get("paramset");

						// When rt equals success the stored listener's onRequestFinish runs; any
						// other value shows the not-enough-points dialog.
						if(map.get("rt").toString().equals("success")) {
							//성공했을경우
							mCheckCallback.onRequestFinish();
						}
						else {
							//실패했을경우

							 AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
							 // The dialog can be cancelled; the positive button opens
							 // PaymentActivity and the negative button only dismisses it.
							 builder.setTitle(R.string.alert_title);
							 builder.setMessage(R.string.no_enough_point)
							        .setCancelable(true)
							        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							        	   final Intent pactivity =new Intent(BaseActivity.this, PaymentActivity.class);
                           			  	   startActivity(pactivity);
							           }
							        })
							        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							                dialog.cancel();
							           }
							       });

							AlertDialog alert = builder.create();
							alert.show();
						}
					}catch(Exception e) {
						Toast.makeText(BaseActivity.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
					}
				}
				else {
					// Any status other than 200 gets the same loading-failure toast as a parse
					// error.
					Toast.makeText(BaseActivity.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void callFailed() {
				// Called when the request itself fails; the listener is not notified here either.
				Toast.makeText(BaseActivity.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
			}
		}, this,
				true, true, true
				, "https://api-host.example/API/");
	}

	/**
	 * Creates the temp folder and the main folder when they do not exist; mkdirs also creates
	 * missing parent folders, and any exception is logged and swallowed.
	 */
	protected void makeTempDir() {

    	SMLog.e("DEBUG", String.format("makeTempDir"));

    	try {
    		File tempFolder = new File(CommonUtils.PHOTOCRACKER_TEMP_FOLDER);
        	if(!tempFolder.exists()) {
        		tempFolder.mkdirs(); //폴더만들고.
        	}

        	tempFolder = new File(CommonUtils.FOLDERNAME);
        	if(!tempFolder.exists()) {
        		tempFolder.mkdirs(); //폴더만들고.
        	}

    	} catch(Exception e) {
    		SMLog.e("DEBUG", e);
    	}
    }

    /**
     * Uses the same three checks, in the same order, as doPermission. The storage group fails only
     * when read and write are both denied, the phone group only when SMS, phone numbers and phone
     * state are all denied, and the camera stands alone.
     */
    protected boolean getCheckPermission() {

		SMLog.e("DEBUG", "checkPermission");

		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
			(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){

			SMLog.e("DEBUG", "checkPermission3");

			return false;
		}

		if((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) &&
				(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) &&
				(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED))
		{

			SMLog.e("DEBUG", "checkPermission1");

			return false;
		}

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){

			SMLog.e("DEBUG", "checkPermission2");

			return false;
		}

		return true;
	}

	/**
	 * Requests the first group that is still missing and returns. The answer arrives in
	 * onRequestPermissionsResult, which calls this again after a grant, so storage, phone and
	 * camera are asked for one after another. When no group is missing, nothing is requested.
	 */
	protected void doPermission() {

		SMLog.e("DEBUG", "doPermission");

		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
			(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){

			SMLog.e("DEBUG", "checkPermission3");

			// 10001 equals MY_PERMISSIONS_REQUEST_STORAGE, which onRequestPermissionsResult uses
			// to recognise this answer.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
					  									   Manifest.permission.WRITE_EXTERNAL_STORAGE },
					  									   10001);

			return;

		}

		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) &&
				   (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) &&
				   (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)){

			SMLog.e("DEBUG", "checkPermission1");

			// 10002 equals MY_PERMISSIONS_REQUEST_PHONE.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_SMS,
																   Manifest.permission.READ_PHONE_NUMBERS,
																   Manifest.permission.READ_PHONE_STATE },
																   10002);

			return;
		}

		if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

			SMLog.e("DEBUG", "checkPermission2");

			// 10003 equals MY_PERMISSIONS_REQUEST_CAMERA.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 10003);
			return;
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Logs the request code, then each permission and its result.
		SMLog.e("DEBUG", String.format("onRequestPermissionsResult:%d", requestCode));
		for(int i=0; i<permissions.length; i++) {
			SMLog.e("DEBUG", String.format("permissions:%s", permissions[i]));
		}

		for(int i=0; i<grantResults.length; i++) {
			SMLog.e("DEBUG", String.format("grantResults:%d %s", i, grantResults[i]));
		}

		int i=0;

		for(i=0; i<grantResults.length; i++) {
			if(grantResults[i] != PackageManager.PERMISSION_GRANTED) break;
		}

		// For the three codes this class sends, the activity finishes when nothing was granted and
		// otherwise moves on to the next group. A storage answer of denied read and granted write
		// continues, because the storage check in doPermission passes when either one is granted.
		// Other codes are ignored.
		switch (requestCode) {

			case MY_PERMISSIONS_REQUEST_STORAGE: {

				// An empty result array, which is what a cancelled prompt delivers, counts as not
				// granted, so the activity finishes.
				if(getResponseGrant(grantResults) == false) {
					finish();
				}
				else {
					doPermission();
				}

				break;
			}

			case MY_PERMISSIONS_REQUEST_PHONE: {

				if(getResponseGrant(grantResults) == false) {
					finish();
				}
				else {
					doPermission();
				}

				break;
			}

			case MY_PERMISSIONS_REQUEST_CAMERA: {

				if(getResponseGrant(grantResults) == false) {
					finish();
				}
				else {
					doPermission();
				}

				break;
			}

		}
	}

	/**
	 * Returns true as soon as any entry is granted and false for an all-denied or empty array; for
	 * example denied and granted gives true, and denied and denied gives false.
	 */
	protected boolean getResponseGrant(int[] grantResults) {

		boolean retval = false;

		for(int i=0; i<grantResults.length; i++) {
			if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				retval = true;
				break;
			}
		}

		return retval;
	}

	/**
	 * Every orientation request goes through here, including the portrait lock in onCreate. Only
	 * the exact level O is skipped, so levels 25 and 27 still forward to the platform.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {

		// orientation requests are ignored on API level 26
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			super.setRequestedOrientation(requestedOrientation);
		}

	}
}
