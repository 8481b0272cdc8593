/*
 * Runs a portrait camera screen that shows a live, filtered preview through GPUImage on a
 * GLSurfaceView and takes photos with a chosen filter, exposure, zoom, flash, timer and frame
 * ratio. onCreate wires the views and preferences; onResume polls mWidHandler until the root view
 * has a size, then builds a CameraLoader that opens and configures the camera. Taps and flings go
 * through MyGestureDetector, and every shot goes actionPic, then an optional countdown in
 * mHandler, then takePicture, then jpegCallback. For an ACTION_IMAGE_CAPTURE request the filtered
 * JPEG is copied to the caller's EXTRA_OUTPUT and the screen finishes with RESULT_OK. Otherwise
 * SavePhotoAsync rotates, mirrors and crops the picture and opens EditActivity. The flags
 * isIngCapture, isFocusing and isIngshot are shared by these paths and are reset after a save, on
 * errors and in onResume.
 */
package com.cyrinix.photocrackerpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.cyrinix.photocrackerpro.filtercamera.EditFilterAdapter;
import com.cyrinix.photocrackerpro.filtercamera.ui.FocusRectangle;
import com.cyrinix.photocrackerpro.filtercamera.ui.GuideOverlayView;
import com.cyrinix.photocrackerpro.filtercamera.ui.VerticalSeekBar;
import com.cyrinix.photocrackerpro.filtercamera.ui.ZoomView;
import com.cyrinix.photocrackerpro.filtercamera.utils.CameraHelper;
import com.cyrinix.photocrackerpro.filtercamera.utils.GPUImageFilterTools;
import com.cyrinix.photocrackerpro.filtercamera.utils.GlobalConst;
import com.cyrinix.photocrackerpro.filtercamera.utils.RecycleUtils;
import com.cyrinix.photocrackerpro.filtercamera.utils.RoundedImageView;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImage.OnPictureSavedListener;
import jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Serves as the listener for both seek bars and for every clickable control, so onProgressChanged
 * and onClick branch on which view raised the event.
 */
@SuppressLint("NewApi")
public class CameraActivity extends BaseActivity implements  OnSeekBarChangeListener, OnClickListener{
	private ImageButton btn_touch_shot, btn_gallery;
	/**
	 * Set when releasing the zoom bar triggers a shot; it blocks a second release-triggered shot
	 * until a save, an error path or onResume clears it.
	 */
	boolean isIngshot;
	boolean adjustWidth;
	/**
	 * takePicture only shoots while this is 0, and this class never assigns it another value.
	 */
	private int COLLAGE_MODE = 0;
	GPUImageFilter imgFilter;
	private LinearLayout layoutFilterName, layout_filterTab,layout_ratio_top,layout_ratio_bottom;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * Copy of the stored launch counter; onCreate stores this value plus one, and the rating
	 * listeners bump the in-memory copy.
	 */
	private int initCount; 
	private GuideOverlayView layout_guide;
	private ZoomView layout_zoomView;
	private boolean isFirst;
	/**
	 * Filter id encoded by range: 200 plus an index for common filters, 300 plus an index for
	 * light filters, 400 plus an index for art filters. switchFilter persists it under
	 * FILTER_MODE.
	 */
	int FILTER_MODE = 200;
	boolean isClickedShot;
	private ImageButton btn_timer, btn_flash, btn_grid;
	private TextView tv_timer;
	private boolean isGrid;
	/**
	 * One of the Camera.Parameters flash mode strings; setUpCamera loads it per camera id and the
	 * flash button cycles it.
	 */
	private String FLASH_MODE;
	public static final String TAG = "DreamCamera";

	private CameraHelper mCameraHelper;
	private CameraLoader mCamera;
	private ProgressBar pb_loading;
	private ImageView mFlashFrame;
	private EditFilterAdapter fAdapter;
	private VerticalSeekBar sb_exposure;
	private SeekBar sb_shot;
	private RelativeLayout layout_bottom;
	private RelativeLayout layout_top;
	private RelativeLayout layout_sb_shot;
	/**
	 * Upper bound used to clamp zoomValue in the zoom worker thread.
	 */
	private int maxZoom;
	/**
	 * Holds the preview height; setUpCamera swaps width and height because the camera reports
	 * landscape sizes while the screen is portrait.
	 */
	private int previewWidth;
	private int previewHeight;
	private Button btn_shot;
	private GPUImage mGPUImage;
	private GLSurfaceView mSurfaceView;
	private FocusRectangle focusView;
	/**
	 * True while an autofocus started by a tap is pending; in focus-only mode a second tap is
	 * ignored until focusCallback clears it.
	 */
	private boolean isFocusing;
	/**
	 * Set from CameraInfo in setUpCamera; SavePhotoAsync mirrors the saved picture when it is
	 * true.
	 */
	private boolean isFront;
	/**
	 * When true, a tap focuses and then shoots, because focusCallback calls actionPic after
	 * focusing; it starts true in onCreate.
	 */
	private boolean isTouchShot;
	RoundedImageView imgFilterSample;
	private HListView lv_filter;
	private Animation flashAnimation;
	/**
	 * Vignette filter that only serves as the first target of mFilterAdjuster; switchFilter
	 * replaces the adjuster with one bound to the exposure filter.
	 */
	private GPUImageVignetteFilter vfilter;
	/**
	 * Exposure filter created once in switchFilter and appended to every new filter chain, so the
	 * exposure setting carries across filter changes.
	 */
	private GPUImageExposureFilter ex;

	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	/**
	 * Last integer zoom sent to the camera; updateZoom compares against it so it calls
	 * setParameters only when the level actually changes.
	 */
	private int zoom = 0;

	/**
	 * Countdown length in seconds; the timer button cycles it through 0, 3, 5, 10 and 15, and 0
	 * means shoot at once.
	 */
	private int TIMER_TIME;
	boolean isSound = true;
	/**
	 * Selected filter tab: 41 uses the 200 range directly, 42 maps positions from the 400 range
	 * and 43 from the 300 range through the adapter.
	 */
	private int FilterCateMode = 41;

	File mediaStorageDir;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean isTstore = false;
	
	/**
	 * Shutter-sound player, created on first use and reused for later shots.
	 */
	MediaPlayer _shootMP = null;
	/**
	 * Plays the shutter click only when sound is enabled and the notification stream volume is
	 * above zero. MediaPlayer.create returns null when the sound file cannot be opened, so each
	 * use is guarded, and any exception is swallowed so that taking the picture goes on
	 * regardless.
	 */
	public void shootSound() {

		if (isSound) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

			if (volume != 0) {
				try {
					if (_shootMP == null)
					{
						_shootMP = MediaPlayer.create(CameraActivity.this,
								Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
						if (_shootMP != null)
							_shootMP.setOnCompletionListener(new OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									
								}
							});
					}
					if (_shootMP != null)
						_shootMP.start();

				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Zoom-bar state read by the worker thread: 5 steps +1, 7 steps -1, 8 steps +3, 9 steps -3,
	 * and 6 is the idle middle band, where releasing the bar takes a photo.
	 */
	int MODE_ZOOM=6;
	
	/**
	 * Loop condition of the zoom worker thread; it is written on the main thread and read on the
	 * worker thread, and onStopTrackingTouch sets it false to end the loop.
	 */
	boolean isPressing;

	
	/**
	 * True when the activity was started with MediaStore.ACTION_IMAGE_CAPTURE; it decides whether
	 * a shot returns to the caller or goes to the editor.
	 */
	boolean isCapture=false;
	/**
	 * Latest JPEG bytes from the camera, stored by jpegCallback and read by SavePhotoAsync on its
	 * background thread.
	 */
	byte[] mSaveData=null;
	
	/**
	 * Canonical paths resolve "..", "." and symbolic links, so the comparison sees where the
	 * target really lands. The separator is appended so that a sibling such as ".../app2" is not
	 * taken as lying inside ".../app"; the data directory itself and anything below it match.
	 */
	private boolean isInsideAppData(File target) throws IOException {
		String path = target.getCanonicalPath();
		String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
		return path.equals(base) || path.startsWith(base + File.separator);
	}

	/**
	 * Opens both files and delegates to the stream overload, which closes both streams when it
	 * finishes.
	 */
	public void	copy(File src, File dst) throws IOException {
		copy(new FileInputStream(src), new FileOutputStream(dst));
	}

	/**
	 * Moves the data in 1 KB chunks until read reports no more bytes, then closes the input and
	 * then the output.
	 */
	public void	copy(InputStream in, OutputStream out) throws IOException {

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
	/**
	 * Receives the JPEG from Camera.takePicture, keeps the bytes in mSaveData, and either serves
	 * the capture request in place or hands off to SavePhotoAsync.
	 */
	PictureCallback jpegCallback = new PictureCallback() {
		

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			mSaveData=data;
			if ( isCapture )
			{
				pb_loading.setVisibility(View.VISIBLE);
				// The raw JPEG goes into a temp folder under the public Pictures directory; if
				// that folder cannot be created, the busy flags are cleared so that the user can
				// shoot again.
				File	mediaStorageDir =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					File	mediaStorageDirtmp =new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), CommonUtils.TEMP_FOLDER_NAME);
				if (!mediaStorageDirtmp.exists()) {
					if (!mediaStorageDirtmp.mkdirs()) {
						pb_loading.setVisibility(View.GONE);
						isFocusing = false;
						isIngCapture = false;
						isIngshot = false;
						return ;
					}
				}	
				// Fixed name, so each capture overwrites the previous temp file.
				File pictureFile= new File(mediaStorageDir, CommonUtils.TEMP_FOLDER_NAME+"/IMG_TEMP.JPG");
				if (pictureFile == null){
					Log.d("photocrackerpro", "Error creating media file, check storage permissions");
					pb_loading.setVisibility(View.GONE);
				 
					isFocusing = false;
					isIngCapture = false;
					isIngshot = false;
					return;
				} 
				
				try {
					FileOutputStream fos = new FileOutputStream(pictureFile);
					fos.write(data);
					fos.close();
					// Decodes the saved JPEG back into a bitmap through CommonUtils.getBitmap with
					// the same limit value that SavePhotoAsync passes.
					Bitmap  mBitmap= CommonUtils.getBitmap(Uri.parse("file://" +  pictureFile.getAbsolutePath()), CameraActivity.this, 921600);

				// Rendering switches to on-demand while GPUImage processes the still, and
				// onPictureSaved switches it back to continuous.
				final 	GLSurfaceView render=(GLSurfaceView) findViewById(R.id.surfaceView);
						render.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			 // GPUImage applies the current filter chain to the bitmap and writes the result into
			 // the Pictures subfolder under the same file name; the listener then reads that file
			 // back from the same path.
			 mGPUImage.saveToPictures(mBitmap,  CommonUtils.TEMP_FOLDER_NAME, "IMG_TEMP.JPG", new OnPictureSavedListener() {
					
					@Override
					public void onPictureSaved(Uri uri) {
						render.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				 			File mediaStorageDirtmp =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
								File	pictureFile= new File(mediaStorageDirtmp, CommonUtils.TEMP_FOLDER_NAME+"/IMG_TEMP.JPG");
				 			// Output location the caller passed with the capture request; when it
				 			// is null nothing is copied, yet the result is still RESULT_OK.
				 			Uri muri=getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				 			String file=muri == null ? null : muri.getPath();
				 			try {
								// A content:// output (a media store row, a FileProvider uri) is
								// written through the content resolver.
								if (muri == null) {
									// The caller gave no output uri, so there is nothing to copy.
								} else if ("content".equals(muri.getScheme())) {
									copy(new FileInputStream(pictureFile), getContentResolver().openOutputStream(muri));
								} else {
								File target = new File( file);
								// A plain file path that resolves into this app's private data
								// directory is refused; the IOException raised here lands in the
								// catch below, which logs it, and the screen still finishes.
								if (isInsideAppData(target)) {
									throw new IOException("Output path not allowed: " + file);
								}
								copy(pictureFile, target);
								}
							// The temp file is removed only after a copy succeeds, because an
							// exception jumps past this line.
							pictureFile.delete();	
				 			} catch (IOException e) {
								e.printStackTrace();
							}
				 			pb_loading.setVisibility(View.GONE);
							// Returns no data intent; the caller reads the picture from the output
							// it supplied.
							setResult(RESULT_OK);
							finish();
							
					}
				});
				} catch (FileNotFoundException e) {
					Log.d("photocrackerpro", "File not found: " + e.getMessage());
					pb_loading.setVisibility(View.GONE);
					isFocusing = false;
					isIngCapture = false;
					isIngshot = false;
				} catch (IOException e) {
					Log.d("photocrackerpro", "Error accessing file: " + e.getMessage());
					pb_loading.setVisibility(View.GONE);
					isFocusing = false;
					isIngCapture = false;
					isIngshot = false;
				}
			}else
			{
				// The normal, non-capture flow saves and edits the picture off the main thread.
				new SavePhotoAsync().execute();
			}
		}
	};
	/**
	 * Static buffer that onResume clears to null on every resume.
	 */
	public static byte[] data;

	/**
	 * Main-thread handler: what 4 drops the keep-screen-on flag, 13 applies the current filter,
	 * and 112 drives the countdown. With a 3-second timer, arg1 runs 3, 2 and 1, each shown with a
	 * bounce one second apart, and arg1 0 takes the picture and hides the label.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			case 13:
				switchFilter();
				break;
			case 112:
				if (msg.arg1 == 0) {
					try {
						// Exceptions from takePicture are caught so that the countdown label is
						// still hidden afterwards.
						takePicture();
					} catch (Exception e) {
						e.printStackTrace();
					}
					tv_timer.setVisibility(View.GONE);
				} else {
					tv_timer.setVisibility(View.VISIBLE);
					tv_timer.setText(String.valueOf(msg.arg1));
					YoYo.with(Techniques.BounceIn).duration(700).playOn(tv_timer);
					Message msg1 = Message.obtain();
					msg1.what = 112;
					msg1.arg1 = msg.arg1 - 1;
					sendMessageDelayed(msg1, 1000);
				}
				break;
			}

		}

	};

	/**
	 * Listener that just closes the screen.
	 */
	OnClickListener nega = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	OnClickListener posi = new OnClickListener() {
		@Override
		public void onClick(View v) {
			editor.putBoolean("isRate", true);
			editor.commit();
			initCount++;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (isTstore) {
				intent = getPackageManager().getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setAction("COLLAB_ACTION");
				intent.putExtra("com.skt.skaf.COL.URI", "PRODUCT_VIEW/YOUR_PRODUCT_ID/0".getBytes());
				intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
			} else {
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			}
			startActivity(intent);
		}
	};

	/**
	 * Listener that does nothing when clicked.
	 */
	OnClickListener u_nega = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Same steps as posi: records the rating choice and opens the app's page.
	 */
	OnClickListener u_posi = new OnClickListener() {
		@Override
		public void onClick(View v) {
			editor.putBoolean("isRate", true);
			editor.commit();
			initCount++;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (isTstore) {
				intent = getPackageManager().getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setAction("COLLAB_ACTION");
				intent.putExtra("com.skt.skaf.COL.URI", "PRODUCT_VIEW/YOUR_PRODUCT_ID/0".getBytes());
				intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
			} else {
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			}
			startActivity(intent);
		}
	};

	/**
	 * Every branch is empty, so the only effect is resetIntentValues removing the first matching
	 * event extra from the current intent.
	 */
	private void checkMessage(Intent intent) {
		if (intent != null) {
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
			} else if (intent.hasExtra("REGISTER_EVENT")) {
			} else if (intent.hasExtra("UNREGISTER_EVENT")) {
			} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
			} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			}

			resetIntentValues();
		}
	}

	/**
	 * setIntent must come first because resetIntentValues works on getIntent(). The final empty
	 * intent means later reads, such as EXTRA_OUTPUT in jpegCallback, see no extras from the new
	 * intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		checkMessage(intent);
		setIntent(new Intent());
	}

	/**
	 * Restores the countdown length, default 0, and updates the timer icon and label to match.
	 */
	public void initPref() {
		TIMER_TIME = pref.getInt("camera_timer", 0);
		setTimerView();
	}
	
	/**
	 * Restores the sound toggle, default on, and shows the matching icon.
	 */
	public void initPrefSound() {
		
		isSound = pref.getBoolean("camera_sound", true);
		if(isSound){
			((ImageButton)findViewById(R.id.btn_sound_shot)).setImageResource(R.drawable.icon_shoot_sound_on);		
		}else{
			((ImageButton)findViewById(R.id.btn_sound_shot)).setImageResource(R.drawable.icon_shoot_sound_off);
		}
	}
	
	/**
	 * Persists the sound toggle at once with commit.
	 */
	public void putSound(boolean isSound) {
		
		editor.putBoolean("camera_sound", isSound);
		editor.commit();
	}

	/**
	 * Reports whether the package named below is installed; getPackageInfo throws when it is
	 * missing, and that case returns false.
	 */
	public boolean isInstallJb() {
		try {
			getPackageManager().getPackageInfo("com.chbreeze.jikbang4a", PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static final int MEDIA_TYPE_IMAGE = 1;

	public static final int MEDIA_TYPE_VIDEO = 2;

	// Waits until the root view has been laid out, then sets up the camera
	Handler mWidHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			View temp = findViewById( R.id.parent);
			if (temp == null) {
				return;
			}
			if (temp.getHeight() > 0) {
				SCREEN_HEIGHT = temp.getHeight();
				SCREEN_WIDTH = temp.getWidth();
				SCREEN_RULE=(float)SCREEN_HEIGHT/SCREEN_WIDTH;
				mCameraHelper = new CameraHelper(CameraActivity.this);
				mCamera = new CameraLoader();
				View btn_switch = findViewById(R.id.btn_switch_cam);
				btn_switch.setOnClickListener(CameraActivity.this);
				// The switch button is hidden unless the device has both a front and a back
				// camera.
				if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
					btn_switch.setVisibility(View.GONE);
				}
				mCamera.onResume();
				// Both branches apply the full-frame ratio.
				if (isCapture) {
					setRatioView(0,R.string.camera_ratio_full);
				} else {
					setRatioView(0,R.string.camera_ratio_full);
				}
			} else {
				mWidHandler.sendEmptyMessageDelayed(0, 100);
			}

		}
	};

	/**
	 * Current frame ratio as height over width, 0 meaning full frame; mRatioWid and mRatioHei are
	 * the visible frame size in view pixels, which cropImage uses, and mExValue is the exposure
	 * handed to the editor.
	 */
	float mRatio=0;
	float mRatioWid=0;
	float mRatioHei=0;
	float mExValue=0;
	
	public void resetRatio()
	{
		
	}

	public void sendMail(View 	view)
	{
		
	}
	/**
	 * Fades a white frame from 0.9 to 0 opacity over 300 ms; the frame is visible only while the
	 * animation runs, so a repeated shutter does not restart it.
	 */
	private void fireFlash() {
		if (mFlashFrame.getVisibility() != View.VISIBLE) {
			mFlashFrame.startAnimation(flashAnimation);
		}
	}

	/**
	 * Removing the pending what 4 first restarts the window, so the screen stays on for 120000 ms,
	 * two minutes, after the latest interaction.
	 */
	private void keepScreenOnAwhile() {
		try {
			mHandler.removeMessages(4);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mHandler.sendEmptyMessageDelayed(4, 1000 * 120);
		} catch (Exception e) {

		}

	}
	/**
	 * Removes only the first event extra found, in the order of the chain, and stores the intent
	 * back.
	 */
	private void resetIntentValues() {
		Intent mIntent = getIntent();
		if (mIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mIntent.hasExtra("REGISTER_EVENT")) {
			mIntent.removeExtra("REGISTER_EVENT");
		} else if (mIntent.hasExtra("UNREGISTER_EVENT")) {
			mIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}
		setIntent(mIntent);
	}

	@SuppressLint("NewApi")
	private void setArea(Camera camera, List<Area> list) {
		// getParameters returns a parameter set whose changes take effect only when passed to
		// setParameters at the end.
		Camera.Parameters parame = camera.getParameters();
		int maxfocuscoun = parame.getMaxNumFocusAreas();
		int maxmeteringareas = parame.getMaxNumMeteringAreas();
		if (maxfocuscoun > 0) {
			parame.setFocusAreas(list);
		}
		if (maxmeteringareas > 0) {
			parame.setMeteringAreas(list);
		}
		boolean isUnLock = false;
		// Macro focus is used only when an area list is given, the device supports at least one
		// focus area and one metering area, and it lists macro. Otherwise plain auto focus is
		// restored where the camera lists it; a mode it lacks would make setParameters fail.
		if (list != null && maxfocuscoun >= 1 && maxmeteringareas >= 1) {
			isUnLock = true;
		}
		if (isUnLock && parame.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
			parame.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
		} else if (parame.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parame.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parame);
	}

	/**
	 * Maps a touch point on the preview view to the camera's -1000..1000 area space, where the
	 * view centre is 0. When isChange is true the axes are swapped to suit the landscape sensor:
	 * for a 1080×1920 view and a tap at (540, 960), centerx is 960, centery is 540, tempx is 960
	 * and tempy is 540, which gives the rectangle (-100, -100, 0, 0) for factor 100. A negative x
	 * or y clears the areas instead.
	 */
	@SuppressLint("NewApi")
	private void setAutoFocusArea(Camera camera, int x, int y, int factor, boolean isChange, Point sizeScreen) {
		// Focus and metering areas exist only from API 14, so older devices keep their current
		// focus settings.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return;
		}
		if (x < 0 || y < 0) {
			setArea(camera, null);
			return;
		}
		int tempx = x;
		int tempy = y;
		int centerx;
		int centery;
		if (!isChange) {
			centerx = sizeScreen.x / 2;
			centery = sizeScreen.y / 2;
		} else {
			centerx = sizeScreen.y / 2;
			centery = sizeScreen.x / 2;
			tempx = y;
			tempy = sizeScreen.x - x;
		}
		// The rectangle reaches factor units left of and above the mapped point, and its edges are
		// clamped to -1000..1000.
		float x0 = (int) (1000f / centerx * (tempx - centerx)) - factor;
		int y0 = (int) (1000f / centery * (tempy - centery)) - factor;
		float x1 = factor + x0;
		int y1 = factor + y0;
		if (x0 < -1000) {
			x0 = -1000;
		}
		if (y0 < -1000) {
			y0 = -1000;
		}
		if (x1 > 1000) {
			x1 = 1000;
		}
		if (y1 > 1000) {
			y1 = 1000;
		}
		Rect tempRect = new Rect((int) x0, y0, (int) x1, y1);

		ArrayList<Area> temp3 = new ArrayList<Area>();
		// The weight of 1000 makes the single area fully weighted.
		Area tempArea = new Area(tempRect, 1000);
		temp3.add(tempArea);
		try {
			setArea(camera, temp3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Standard rotation formula for a camera preview. For example, a back camera mounted at 90°
	 * with the display at rotation 0 gives 90, and a front camera at 270° gives (360 - 270) % 360
	 * = 90, which compensates for the mirroring.
	 */
	@SuppressLint("NewApi")
	public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	/**
	 * Turns gestures on the preview into filter changes (horizontal flings), showing or hiding the
	 * filter list (vertical flings), and focus or shutter actions (single taps).
	 */
	class MyGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A leftward swipe of more than 120 px moves to the next filter within the current
				// range and wraps. With N common filters, 200 + N - 1 goes to 200; the light and
				// art ranges also count filters added through the adapter.
				if (e1.getX() - e2.getX() > 120)

				{
					if (FILTER_MODE >= 400) {
						FILTER_MODE++;
						if (FILTER_MODE == 400+EditFilterAdapter.ART_FILTER_COUNT+fAdapter.UPDATE_ART_FILTER_COUNT) {
							FILTER_MODE = 400;
						}
					} else if (FILTER_MODE >= 300) {
						FILTER_MODE++;
						if (FILTER_MODE == 300+EditFilterAdapter.LIGHT_FILTER_COUNT+fAdapter.UPDATE_LIGHT_FILTER_COUNT) {
							FILTER_MODE = 300;
						}
					}else if (FILTER_MODE >= 200) {
						FILTER_MODE++;
						if (FILTER_MODE == 200+EditFilterAdapter.COMMON_FILTER_COUNT) {
							FILTER_MODE = 200;
						}
					}

					fAdapter.setFilterSelPosition(FILTER_MODE);
					fAdapter.notifyDataSetChanged();
					switchFilter();
					imgFilterSample.setImageResource(fAdapter.getFilterImage(FILTER_MODE));
					((TextView) findViewById(R.id.txtFilterName)).setText(fAdapter.getFilterName(FILTER_MODE));

				} else if (e2.getX() - e1.getX() > 120) {

					if (FILTER_MODE >= 400) {
						if (FILTER_MODE == 400) {
							FILTER_MODE = 400+EditFilterAdapter.ART_FILTER_COUNT+fAdapter.UPDATE_ART_FILTER_COUNT-1;
						} else {
							FILTER_MODE--;
						}

					} else if (FILTER_MODE >= 300) {
						if (FILTER_MODE == 300) {
							FILTER_MODE = 300+EditFilterAdapter.LIGHT_FILTER_COUNT+fAdapter.UPDATE_LIGHT_FILTER_COUNT-1;
						} else {
							FILTER_MODE--;
						}

					} else if (FILTER_MODE >= 200) {
						if (FILTER_MODE == 200) {
							FILTER_MODE = 200+EditFilterAdapter.COMMON_FILTER_COUNT-1;
						} else {
							FILTER_MODE--;
						}

					}

					fAdapter.setFilterSelPosition(FILTER_MODE);
					fAdapter.notifyDataSetChanged();
					switchFilter();
					imgFilterSample.setImageResource(fAdapter.getFilterImage(FILTER_MODE));
					((TextView) findViewById(R.id.txtFilterName)).setText(fAdapter.getFilterName(FILTER_MODE));
				}else  if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY)>100) {
					lv_filter.setVisibility(View.VISIBLE);
					layoutFilterName.setVisibility(View.GONE);
					layout_filterTab.setVisibility(View.VISIBLE);
				} else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY)>100) {
					lv_filter.setVisibility(View.GONE);
					layoutFilterName.setVisibility(View.VISIBLE);
					layout_filterTab.setVisibility(View.GONE);
				
				}

			} catch (Exception e) {

			}

			// Always returns false, and any exception during the switch is swallowed.
			return false;
		}

		/**
		 * The front camera gets no focus step, and a tap shoots only in touch-shot mode. With the
		 * back camera in touch-shot mode, focus goes to the view centre whatever was tapped, and
		 * focusCallback then shoots. In focus-only mode, focus goes to the tapped point, or the
		 * centre before API 14, and isFocusing blocks overlapping requests.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			if (mCamera.mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if(isTouchShot)
					actionPic();
				return false;
			} else {
				if ( isTouchShot )
				{
					float temp = mSurfaceView.getWidth()/2;
					float temp2 = mSurfaceView.getHeight()/2;
					// FocusRectangle state 301 is set when focusing starts; focusCallback sets 303
					// on success and 302 on failure, and actionPic sets 300 before an immediate
					// shot.
					focusView.setFocusState(301, (int)temp, (int)temp2);
					try {
						setAutoFocusArea(mCamera.mCameraInstance, (int)temp, (int)temp2, 100, false, new Point(mSurfaceView.getWidth(), mSurfaceView.getHeight()));

						mCamera.mCameraInstance.autoFocus(focusCallback);
					} catch (Exception e1) {
					}
				}else
				{	
					if (isFocusing) {
						return false;
					} else {
						isFocusing = true;

						float x = 0;
						float y = 0;
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							x = mSurfaceView.getWidth() / 2;
							y = mSurfaceView.getHeight() / 2;
						} else {
							x = e.getX();
							y = e.getY();
						}
						focusView.setFocusState(301, (int) x, (int) y);
						try {
							setAutoFocusArea(mCamera.mCameraInstance, (int) x, (int) y, 100, true, new Point(mSurfaceView.getWidth(), mSurfaceView.getHeight()));

							mCamera.mCameraInstance.autoFocus(focusCallback);
						} catch (Exception e1) {
						}
					}
				}
				return true;
			}
		}
	}

	/**
	 * Applies FLASH_MODE only when the open camera lists it as supported, and does nothing while
	 * no camera is open.
	 */
	public void setFlashPara() {
		if (mCamera != null && mCamera.mCameraInstance != null) {
			Camera.Parameters mPara = mCamera.mCameraInstance.getParameters();
			if (mPara != null) {
				if (mPara.getSupportedFlashModes().contains(FLASH_MODE)) {
					mPara.setFlashMode(FLASH_MODE);
					mCamera.mCameraInstance.setParameters(mPara);
				}
			}
		}
	}

	/**
	 * Shows the icon for off, auto or torch; any other mode leaves the icon as it was.
	 */
	public void setFlashView() {

		if (FLASH_MODE.equals(Parameters.FLASH_MODE_OFF)) {
			btn_flash.setImageResource(R.drawable.icon_flash_off);
		} else if (FLASH_MODE.equals(Parameters.FLASH_MODE_AUTO)) {
			btn_flash.setImageResource(R.drawable.icon_flash_auto);
		} else if (FLASH_MODE.equals(Parameters.FLASH_MODE_TORCH)) {
			btn_flash.setImageResource(R.drawable.icon_flash_on);

		}
	}

	/**
	 * Looks up the system status_bar_height dimension by name, returning 0 when the platform does
	 * not define it.
	 */
	public int getStatusBarHeight() {
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * Sets the visible frame by sizing the top and bottom mask layouts, then records the frame
	 * size for cropImage. For example, with aspect 1.3333 on a surface 1080 wide, the target
	 * height is 1440; in a 1920-high parent each mask becomes (1920 - 1440) / 2 = 240. An aspect
	 * whose height would exceed the surface is rejected with a toast, and the previous ratio
	 * stays.
	 */
	private void setRatioView(float aspect,int label)
	{
		if ( aspect==0)
		{
			
			View temp =findViewById(R.id.parent);
			// Full frame: when the space between the top and bottom bars exceeds the surface
			// height, the surface is centred with equal masks; otherwise the masks match the bars,
			// and the visible height is the space left between them.
			float targetHeight=mSurfaceView.getLayoutParams().height-0-0;
			int oHeight=temp.getHeight();
			float surplusHeight = oHeight- layout_top.getHeight()- layout_bottom.getHeight();
			if ( surplusHeight>targetHeight)
			{
				int marginSel=(int) ((oHeight-targetHeight)/2f);
				RelativeLayout.LayoutParams temp3=(RelativeLayout.LayoutParams) layout_ratio_top.getLayoutParams();		
				temp3.height=marginSel;  
				layout_ratio_top.setLayoutParams(temp3);
				
				
				temp3=(RelativeLayout.LayoutParams) layout_ratio_bottom.getLayoutParams();		
				temp3.height=marginSel;  
				layout_ratio_bottom.setLayoutParams(temp3);
				
				surplusHeight=targetHeight;
			}else
			{
				RelativeLayout.LayoutParams temp3=(RelativeLayout.LayoutParams) layout_ratio_top.getLayoutParams();		
				temp3.height=layout_top.getHeight();  
				layout_ratio_top.setLayoutParams(temp3);
				
				
				temp3=(RelativeLayout.LayoutParams) layout_ratio_bottom.getLayoutParams();		
				temp3.height=layout_bottom.getHeight();  
				layout_ratio_bottom.setLayoutParams(temp3);
				
			}
	
			mRatioWid=mSurfaceView.getLayoutParams().width;
			mRatioHei= surplusHeight;
		}else
		{
			float targetHeight=mSurfaceView.getLayoutParams().width*aspect;
			
			if (targetHeight>mSurfaceView.getLayoutParams().height)
			{
				Toast.makeText(this, R.string.no_support_ratio, Toast.LENGTH_SHORT).show();
				return ;
			}
			int beforeHeight=mSurfaceView.getLayoutParams().height;
			View temp =findViewById(R.id.parent);
			int curHeight=temp.getHeight();
			int marginSel=(int) ((curHeight-targetHeight)/2f);
			RelativeLayout.LayoutParams temp3=(RelativeLayout.LayoutParams) layout_ratio_top.getLayoutParams();		
			temp3.height=marginSel;  
			layout_ratio_top.setLayoutParams(temp3);
			
			
			temp3=(RelativeLayout.LayoutParams) layout_ratio_bottom.getLayoutParams();		
			temp3.height=marginSel;  
			layout_ratio_bottom.setLayoutParams(temp3);
				
			mRatioWid=mSurfaceView.getLayoutParams().width;
			mRatioHei=   targetHeight;
		}
		Button btnRatio=	(Button)findViewById(R.id.btn_ratio);
		btnRatio.setText(label);
		mRatio=aspect;
	}
	/**
	 * A value outside the five cases leaves the icon and label unchanged.
	 */
	public void setTimerView() {
		switch (TIMER_TIME) {
		case 0:
			btn_timer.setImageResource(R.drawable.icon_shoot_time);
			tv_timer.setVisibility(View.GONE);
			break;
		case 3:
			btn_timer.setImageResource(R.drawable.icon_shoot_time_3);
			tv_timer.setVisibility(View.VISIBLE);
			tv_timer.setText("3");
			break;
		case 5:
			btn_timer.setImageResource(R.drawable.icon_shoot_time_5);
			tv_timer.setVisibility(View.VISIBLE);
			tv_timer.setText("5");
			break;
		case 10:
			btn_timer.setImageResource(R.drawable.icon_shoot_time_10);
			tv_timer.setVisibility(View.VISIBLE);
			tv_timer.setText("10");
			break;
		case 15:
			btn_timer.setImageResource(R.drawable.icon_shoot_time_15);
			tv_timer.setVisibility(View.VISIBLE);
			tv_timer.setText("15");
			break;
		}
	}

	/**
	 * getFilterFromNumber must run first because the exposure filter is appended to the chain it
	 * produces. The first call creates the exposure filter at 0 and binds the adjuster to it;
	 * later calls reuse it and move the exposure bar back to 10. The new mode is persisted at
	 * once.
	 */
	public void switchFilter() {

		getFilterFromNumber(FILTER_MODE);

		if( ex!=null )
		{
			sb_exposure.setProgressAndThumb( 10);
		}else
		{
			mExValue=0;
			ex = new GPUImageExposureFilter(0);
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(ex);
		}
		
		gFilter.addFilter(ex);

     	mGPUImage.setFilter(gFilter);

		editor.putInt("FILTER_MODE", FILTER_MODE);
		editor.commit();

	}

	/**
	 * isIngCapture blocks a second shot until a save, an error path or onResume clears it.
	 * Switching to on-demand rendering and clearing the preview callback freezes the on-screen
	 * preview while the camera takes the still.
	 */
	private void takePicture() {
		if ( isIngCapture || mCamera.mCameraInstance==null)
			return ;
		isIngCapture=true;
		 mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		if( COLLAGE_MODE==0)
		{
			shootSound();
		mCamera.mCameraInstance.setPreviewCallback(null);
		pb_loading.setVisibility(View.VISIBLE);

		// The shutter callback is run here by hand, so the flash animation plays before
		// takePicture starts.
		if (shutterCallback != null) {
			shutterCallback.onShutter();
		}
			
		// For an ACTION_IMAGE_CAPTURE request the picture size is reselected and the JPEG rotation
		// is set to 90 for the back camera and 270 for the front.
		if ( isCapture )
		{
			Parameters parameters = mCamera.mCameraInstance.getParameters();
			
			// The picture size is chosen again for the current screen ratio just before shooting.
			List<Size> pictureSizes = parameters.getSupportedPictureSizes();
			Camera.Size mPictureSize = getOptimalPicSize(pictureSizes, SCREEN_RULE); 
			parameters.setPictureSize(mPictureSize.width, mPictureSize.height);

			parameters.setRotation(mCamera.mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270);
			mCamera.mCameraInstance.setParameters(parameters);
		}
		// Only the JPEG callback is passed, so neither a shutter nor a raw callback comes from the
		// camera.
		mCamera.mCameraInstance.takePicture(null, null, jpegCallback);
		}
	}

	/**
	 * Plays the white flash frame.
	 */
	ShutterCallback shutterCallback = new ShutterCallback() {
		public void onShutter() {
			fireFlash();
		}
	};
	/**
	 * Shoots at once when no timer is set; otherwise it starts the mHandler countdown, and
	 * hasMessages(112) keeps a second countdown from starting while one is running.
	 */
	public void actionPic() {
		if (TIMER_TIME == 0) {
			focusView.setFocusState(300);
			takePicture();
		} else {
			if (mHandler.hasMessages(112)) {
				return;
			}
			Message msg = Message.obtain();
			msg.what = 112;
			msg.arg1 = TIMER_TIME;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Clears isFocusing, shows success or failure on the focus rectangle, and in touch-shot mode
	 * takes the picture whether or not focus succeeded.
	 */
	AutoFocusCallback focusCallback = new AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			isFocusing = false;
			if (success) {
				focusView.setFocusState(303);
			} else {
				focusView.setFocusState(302);
			}

			if ( isTouchShot )
			{
				actionPic();			
			}
		}

	};

	/**
	 * Background pipeline: writes the raw JPEG to TMP_img.jpg, decodes it, rotates it by its EXIF
	 * orientation, mirrors it for the front camera, crops it to the chosen frame ratio, writes it
	 * back as JPEG at quality 100, and then opens EditActivity with the path, the filter mode and
	 * the exposure.
	 */
	class SavePhotoAsync extends AsyncTask<Void, Void, Void> {
		boolean isResult = false;
		String filepath = "";
		Bitmap mBitmap = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The preview stays frozen while the file is processed.
			mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			pb_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), CommonUtils.TEMP_FOLDER_NAME);

			if (!mediaStorageDir.exists()) {
				// If the temp folder cannot be created, isResult stays false, so onPostExecute
				// only hides the spinner and clears the flags.
				if (!mediaStorageDir.mkdirs()) {
					isResult = false;
					return null;
				}
			}
			File pictureFile = new File(mediaStorageDir.getPath() + File.separator + "TMP_img.jpg");

			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pictureFile), 1024);
				bos.write(mSaveData);
				bos.flush();
				bos.close();

				filepath = pictureFile.getPath();

				recycleBitmap();

				mBitmap = CommonUtils.getBitmap(Uri.parse("file://" + filepath), CameraActivity.this, 921600);

				// EXIF orientation is read from the file before cropImage rewrites it, because
				// Bitmap.compress writes a JPEG without the original EXIF orientation.
				modifyImage();
				cropImage();
				File capture = new File(filepath);
				FileOutputStream out = new FileOutputStream(capture);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				// isResult is set only after every step succeeds; any exception leaves it false
				// and the editor is not opened.
				isResult = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("camera", e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, so hiding the spinner and clearing the flags here cannot
			// race the UI.
			pb_loading.setVisibility(View.GONE);
			// Capture flags are cleared on the main thread once the save has finished.
			isFocusing = false;
			isIngCapture = false;
			isIngshot = false;
			if (isResult) {
				Intent intent = new Intent(CameraActivity.this, EditActivity.class);
				intent.putExtra("data", filepath);
				intent.putExtra("isFront", false);
				intent.putExtra("isPick", false);
				intent.putExtra("FILTER_MODE", FILTER_MODE);
				intent.putExtra("ex", mExValue);
				intent.putExtra("nextmethod", 2);
				CameraActivity.this.startActivity(intent);
				CameraActivity.this.finish();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		/**
		 * Scales the on-screen frame to bitmap pixels and keeps a vertically centred band. For
		 * example, with a 1080×1920 bitmap, mRatioWid 1080 and mRatioHei 1440, the scale is 1, so
		 * the band is 1440 rows starting at row 240. A frame taller than the bitmap gives a
		 * negative margin, and the full height is then kept.
		 */
		private void cropImage() {
			
				if ( mBitmap!=null)
				{
					float x=mBitmap.getWidth()/mRatioWid;
					int half_margin=(int)( (mBitmap.getHeight()-mRatioHei*x)/2f );
					int height=(int)( mRatioHei*x);
				   if ( half_margin<0 )
				   {
					   height=mBitmap.getHeight();
					   half_margin=0;
				   		
				   }
				
				   Bitmap  cropped =Bitmap.createBitmap(mBitmap, 0, half_margin,mBitmap.getWidth(), height);
				   // The uncropped bitmap is recycled once the cropped copy exists, because
				   // createBitmap returned a separate bitmap for the sub-region.
				   mBitmap.recycle();
				   mBitmap=cropped;
				   
					File capture = new File(filepath);
					try {
						FileOutputStream out = new FileOutputStream(capture);
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
					} catch ( Exception err)
					{
						
					}
			
				}
			
		}

		/**
		 * A missing orientation tag or a read error leaves the orientation at 0, so the bitmap is
		 * not rotated.
		 */
		private void modifyImage() {
			int orientation = 0;
			try {
				ExifInterface exif = new ExifInterface(filepath);
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				mBitmap = rotate(mBitmap, 90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				mBitmap = rotate(mBitmap, 180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				mBitmap = rotate(mBitmap, 270);
			}
			if (isFront) {
				mBitmap = flip(mBitmap);
			}
		}

		/**
		 * Returns the input when degrees is 0 or the bitmap is null, and also when memory runs
		 * out. The source is recycled only when createBitmap produced a new bitmap.
		 */
		private Bitmap rotate(Bitmap b, int degrees) {
			if (degrees != 0 && b != null) {
				Matrix m = new Matrix();
				m.setRotate(degrees, (float) b.getWidth(), (float) b.getHeight());
				try {
					Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
					if (b != b2) {
						b.recycle();
						b = b2;
					}
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
				}
			}
			return b;
		}

		/**
		 * Mirrors horizontally with a -1 x-scale; createBitmap places the result back at positive
		 * coordinates. On OutOfMemoryError the unflipped source is returned.
		 */
		private Bitmap flip(Bitmap source) {
			if (source == null)
				return source;
			Bitmap flipped = null;
			try {
				Matrix matrix = new Matrix();
				matrix.setScale(-1, 1);
				flipped = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
				if (source != flipped) {
					source.recycle();
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
				flipped = source;
			}
			return flipped;
		}

	}

	/** Opens, configures and releases the camera **/
	@SuppressWarnings("deprecation")
	private class CameraLoader {
		/**
		 * Null whenever no camera is open, including after a failed open.
		 */
		public Camera mCameraInstance;
		/**
		 * Starts from the stored cameraId, default 0, and is compared with the CameraInfo facing
		 * constants, so switchCamera toggles between 0 (back) and 1 (front).
		 */
		public int mCurrentCameraId = 0;

		public CameraLoader() {
			mCurrentCameraId = pref.getInt("cameraId", 0);
		}

		/**
		 * Appends one line to 1.txt under CommonUtils.ROOT_DIR, creating the file first if needed.
		 */
		public void appendLog(String text) {
			File logFile = new File(CommonUtils.ROOT_DIR + "/1.txt");
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				// true to append to the file
				BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
				buf.append(text);
				buf.newLine();
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


		 /**
		  * The back id uses Camera.open(), which opens the first back-facing camera; any other id
		  * is opened by number. An exception, such as the camera being in use, is logged and null
		  * is returned.
		  */
		 private Camera getCameraInstance(int mCurrentCameraId) {
		        Camera mcamera=null;
		        try {
		        	if (mCurrentCameraId==Camera.CameraInfo.CAMERA_FACING_BACK) {
		        		mcamera = Camera.open();
					}
					else {
						mcamera = Camera.open(mCurrentCameraId);
					}
				 
		        }
		        catch (Exception e){
					e.printStackTrace();	
		        }
		        return mcamera;
		    }
		 /**
		  * Stops the preview and detaches the frame callback before release, then nulls the field
		  * so that later calls and the zoom or flash code skip the camera.
		  */
		 private void releaseCamera() {
			 if (mCameraInstance != null) {
				 mCameraInstance.stopPreview();
				 mCameraInstance.setPreviewCallback(null);
				 mCameraInstance.release();        // release the camera for other applications
				 mCameraInstance = null;
				 }
		    }
		private void setUpCamera(int mCurrentCameraId) {
			mCameraInstance = getCameraInstance(mCurrentCameraId);
			// When the open fails, the method returns with the previous UI state and nothing
			// configured.
			if (mCameraInstance == null ) return;
			Parameters p = mCameraInstance.getParameters();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			final int width = displayMetrics.widthPixels;
			final int height = displayMetrics.heightPixels;

			CameraInfo mCameraInfo = new CameraInfo();
			Camera.getCameraInfo(mCurrentCameraId, mCameraInfo);
			isFront = mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			
			Size mPreviewSize ;

			List<Size> sizes = p.getSupportedPreviewSizes();
			 mPreviewSize = getOptimalSize(sizes, SCREEN_RULE);
			 
			// The GPUImage renderer is told the raw preview dimensions so that it can scale frames
			// onto the surface.
			mGPUImage.getRender().setmImageWidth(mPreviewSize.width);
			mGPUImage.getRender().setmImageHeight(mPreviewSize.height);
			// For one device model string the preview size is not applied, and the camera keeps
			// its default.
			if (!android.os.Build.MODEL.toUpperCase().contains("SHV-E160")) {
						p.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
					}
			// Without zoom support the plain shot button replaces the zoom bar; with support the
			// zoom bar takes over and its release acts as the shutter, with the zoom reset to its
			// lowest level.
			isZoomSupport = p.isZoomSupported();
			if (!isZoomSupport) {
						btn_shot.setVisibility(View.VISIBLE);
						layout_sb_shot.setVisibility(View.GONE);
					} else {
						zoomValue=1;
						zoom=0;
						layout_zoomView.setZoomLevel(zoom);
						
						btn_shot.setVisibility(View.GONE);
						layout_sb_shot.setVisibility(View.VISIBLE);
					}
				maxZoom = p.getMaxZoom();
			sizes = p.getSupportedPictureSizes();
			Size mPictureSize = getOptimalPicSize(sizes, SCREEN_RULE);
			p.setPictureSize(mPictureSize.width, mPictureSize.height);
			// The camera's sizes are landscape, so they are swapped for the portrait layout; the
			// later call passes them back in sensor order, width first.
			previewWidth = mPreviewSize.height;
			previewHeight = mPreviewSize.width;
			adjustSurfaceLayoutSize(previewHeight, previewWidth,true, width, height, true);
			if (p.getSupportedFocusModes() != null) {
				if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				} else if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
				}
			}
			// Picks the highest preview frame rate the camera lists.
			List<Integer> temp = p.getSupportedPreviewFrameRates();
			if (temp != null) {
				Integer f = Collections.max(temp);
				p.setPreviewFrameRate(f);
			}

			if (p.getSupportedWhiteBalance() != null && p.getSupportedWhiteBalance().contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
				p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			}

			// Flash is remembered per camera under flash_0 or flash_1, default off. With no flash
			// support the button is hidden; a saved mode the camera lacks is neither applied nor
			// reflected on the button.
			FLASH_MODE = pref.getString("flash_" + mCamera.mCurrentCameraId, Parameters.FLASH_MODE_OFF);
			if (p.getSupportedFlashModes() == null) {
				btn_flash.setVisibility(View.GONE);
			} else if (p.getSupportedFlashModes().contains(FLASH_MODE)) {
				p.setFlashMode(FLASH_MODE);
				setFlashView();
				btn_flash.setVisibility(View.VISIBLE);
			}

			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			switch (rotation) {
			case Surface.ROTATION_0:
				mCameraInstance.setDisplayOrientation(180);
				break;
			case Surface.ROTATION_90:
				mCameraInstance.setDisplayOrientation(0);
				break;
			case Surface.ROTATION_180:
				mCameraInstance.setDisplayOrientation(270);
				break;
			case Surface.ROTATION_270:
				mCameraInstance.setDisplayOrientation(180);
				break;
			}
			// JPEG rotation of 90 for the back camera and 270 for the front; a driver may either
			// rotate the pixels or only record the angle in EXIF, and modifyImage handles the EXIF
			// case.
			if (mCamera.mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
				p.setRotation(90);
			} else {
				p.setRotation(270);
			}

			// The parameters are committed before GPUImage takes over the camera and starts
			// delivering preview frames.
			mCameraInstance.setParameters(p);
			int rotation2 = mCameraHelper.getCameraDisplayOrientation(CameraActivity.this, mCurrentCameraId);
			mGPUImage.setScaleType(ScaleType.CENTER_INSIDE);
			// Connects the camera to the GL renderer with the helper's display rotation, a
			// horizontal flip for the front camera and no vertical flip.
			mGPUImage.setUpCamera(mCameraInstance, rotation2, isFront, false);
		}

		/**
		 * Scales the preview to fit the available area without changing its aspect. For example, a
		 * 1280×960 preview on a 1080×1920 screen gives ratios 1920/1280 = 1.5 and 1080/960 =
		 * 1.125; the smaller one, 1.125, yields a 1080×1440 surface. The leftover (1920 - 1440) /
		 * 2 = 240 becomes a top or bottom mask wherever it exceeds that bar's measured height.
		 */
		protected void adjustSurfaceLayoutSize(int previewWidth, int previewHeight, boolean portrait, int availableWidth, int availableHeight,
				boolean maxSize) {
			android.view.ViewGroup.LayoutParams temp = mSurfaceView.getLayoutParams();
			float tempWidth, tempHeight;
			 
			if (portrait) {
				tempWidth = (float) previewWidth;
				tempHeight = (float) previewHeight;
			} else {
				tempHeight = (float) previewWidth;
				tempWidth = (float) previewHeight;
			}
			float wRatio = (float) availableHeight / tempWidth;
			float hRatio = (float) availableWidth / tempHeight;

			boolean condition = (wRatio < hRatio);
			float ratio = condition ? wRatio : hRatio;

			layoutHeight = (int) (tempWidth * ratio);
			layoutWidth = (int) (tempHeight * ratio);

			if (maxSize) {
				temp.width = layoutWidth;
				temp.height = layoutHeight;
			} else {
				// A non-maximal layout uses 65% of the fitted size.
				temp.height = (int) ((float) layoutHeight * 0.65);
				temp.width = (int) ((float) layoutWidth * 0.65);
			}

			try {
				RelativeLayout.LayoutParams temp2 = (android.widget.RelativeLayout.LayoutParams) layout_top.getLayoutParams();
				int mTempSurface = (availableHeight - layoutHeight) / 2;
				// Static bar heights for use elsewhere in the app; each is replaced by the mask
				// height when the mask is taller.
				GlobalConst.TOP_HIEHGT=layout_top.getMeasuredHeight();
				GlobalConst.BOTTOM_HIEHGT=layout_bottom.getMeasuredHeight();
				if (mTempSurface > layout_top.getMeasuredHeight()) {
				
					RelativeLayout.LayoutParams temp3=(RelativeLayout.LayoutParams) layout_ratio_top.getLayoutParams();		
					temp3.height=mTempSurface;  
					layout_ratio_top.setLayoutParams(temp3);
					GlobalConst.TOP_HIEHGT=mTempSurface;
				}
				if (mTempSurface > layout_bottom.getMeasuredHeight()) {
					RelativeLayout.LayoutParams temp3=(RelativeLayout.LayoutParams) layout_ratio_bottom.getLayoutParams();		
					temp3.height=mTempSurface;  
					layout_ratio_bottom.setLayoutParams(temp3);
					GlobalConst.BOTTOM_HIEHGT=mTempSurface;
				}
				mSurfaceView.setLayoutParams(temp);
			} catch (Exception z) {

			}
			mHandler.sendEmptyMessage(108);

		}

		public void onPause() {
			releaseCamera();
		}

		public void onResume() {
			setUpCamera(mCurrentCameraId);
		}

		/**
		 * The open camera is released first, then the id toggles between back and front, is
		 * persisted, and the other camera is set up; exceptions are swallowed, which leaves no
		 * camera open.
		 */
		public void switchCamera() {
			releaseCamera();
			if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
				mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			} else {
				mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			}
			try {
				editor.putInt("cameraId", mCurrentCameraId);
				editor.commit();
				setUpCamera(mCurrentCameraId);
			} catch (Exception ex) {

			}
		}
	}
	/**
	 * Picks the widest picture size whose width/height lies within 0.05 of targetRatio. For
	 * example, at 1.7778, 4128×2322 beats 1920×1080 and 3264×2448 is skipped. One model string
	 * instead takes the largest ratio not above the screen ratio, and two model families cap the
	 * width at 3000. With no match, the size whose height is nearest the shorter display side is
	 * used.
	 */
	private Camera.Size getOptimalPicSize(List<Camera.Size> sizes,double targetRatio) {
		double ASPECT_TOLERANCE = 0.05;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;

		Display display = getWindowManager().getDefaultDisplay(); 
		// The shorter display side is the height target for the fallback search.
		int targetHeight = Math.min(display.getHeight(), display.getWidth());
		if (targetHeight <= 0) {
			// Fall back to the screen height
			display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			targetHeight = display.getHeight();
		}

		int largeWidth = 0;
		String strMode = Build.MODEL.toUpperCase();
		double maxRatio = SCREEN_RULE;
		double bestRatio = 0;
		String str = "str  screen width="+ SCREEN_WIDTH+ " screen height="+SCREEN_HEIGHT+"\n";

		// Prefer the widest size matching the aspect ratio
		for (Camera.Size size : sizes) {
			str+="("+size.width+","+size.height+")"+"\n";
			double ratio = (double) size.width / size.height;
			if (strMode.contains("LG-F320L")) {
				if( ratio<=maxRatio && ratio>bestRatio )
				{
					largeWidth = size.width;
					optimalSize = size;
					bestRatio = ratio;
				}
			}else 
			if (Math.abs(ratio - targetRatio) < ASPECT_TOLERANCE) {
				if (strMode.contains("SM-G900") || strMode.contains("SM-S900")) {
					if (largeWidth < size.width && size.width <= 3000) {
						largeWidth = size.width;
						optimalSize = size;
					}
				} else {
					if (largeWidth < size.width) {
						largeWidth = size.width;
						optimalSize = size;
					}
				}
			}
		}
		
		if (optimalSize == null) 
				{
					str+="null\n";
			double minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		
		return optimalSize;
	}

	/**
	 * Matches on the integer quotient size.width / size.height, so 1920×1080 yields 1; among
	 * matches it keeps the height nearest the shorter display side, and otherwise it falls back to
	 * the nearest height overall.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double targetRatio) {

		final double ASPECT_TOLERANCE = 0.05;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;

		Display display = getWindowManager().getDefaultDisplay();
		int targetHeight = Math.min(display.getHeight(), display.getWidth());
		if (targetHeight <= 0) {
			// Fall back to the screen height
			display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			targetHeight = display.getHeight();
		}

		double minDiff = Double.MAX_VALUE;
		double minMatchDiff = Double.MAX_VALUE;

		// Try to find a size matching the aspect ratio and closest to the screen height
		for (Camera.Size size : sizes) {
			if (Math.abs(size.width / size.height - targetRatio) <= ASPECT_TOLERANCE
					&& Math.abs(size.height - targetHeight) < minMatchDiff) {
				minMatchDiff = Math.abs(size.height - targetHeight);
				optimalSize = size;
			}
		}
		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		return optimalSize;
	}
	/**
	 * Preview-size version of the picker: the widest size within 0.05 of targetRatio, the same
	 * special rule for one model string, and otherwise the height nearest the shorter display
	 * side.
	 */
	private Camera.Size getOptimalSize(List<Camera.Size> sizes, double targetRatio) {
		
		double ASPECT_TOLERANCE = 0.05;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		Display display = getWindowManager().getDefaultDisplay();
		int targetHeight = Math.min(display.getHeight(), display.getWidth());
		if (targetHeight <= 0) {
			// Fall back to the screen height
			display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			targetHeight = display.getHeight();
		}

		String strMode = Build.MODEL.toUpperCase();
		int largeWidth = 0;
		double maxRatio = SCREEN_RULE;
		double bestRatio = 0;

		// Prefer the widest size matching the aspect ratio
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (strMode.contains("LG-F320L")) {
				if( ratio<=maxRatio && ratio>bestRatio )
				{
					largeWidth = size.width;
					optimalSize = size;
					bestRatio = ratio;
				}
				continue;
			}
			if (Math.abs(ratio - targetRatio) < ASPECT_TOLERANCE && largeWidth < size.width) {
				largeWidth = size.width;
				optimalSize = size;
			}
		}
		
		if (optimalSize == null) {
			for (Camera.Size size : sizes) {

				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}

		}
		return optimalSize;
	}

	private boolean isZoomSupport;
	int PREVIEW_HEIGHT = 0;
	int PREVIEW_WIDTH = 0;
	/**
	 * Guards takePicture and onClick against a second action while a capture is still being
	 * processed.
	 */
	private boolean isIngCapture=false;
	/**
	 * Surface size computed by adjustSurfaceLayoutSize.
	 */
	private int layoutWidth;
	private int layoutHeight;

	/**
	 * Recycles bitmaps and view drawables, closes the activity with super.finish, and asks for a
	 * garbage collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmap();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		RecycleUtils.recursiveRecycle(findViewById(R.id.parent));
	
		 super.finish();
			
		try {
			
			 System.gc();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Releases the camera so other apps can use it; mCamera is still null when the screen pauses
	 * before the layout poll finished.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (mCamera != null) {
				mCamera.onPause();
			}
		} catch (Exception e) {

		}
	}




	/**
	 * The exposure bar feeds the adjuster and records the exposure for the editor. For the zoom
	 * bar, progress / 10 picks the mode: 8 or 9 means +1, 1 or 2 means -1, 10 means +3, and 0
	 * means -3. The middle band (3 to 7) is idle and snaps the bar back to 50. For example, 85
	 * gives +1 and 100 gives +3.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
		if (seekBar == sb_exposure) {
			
			if (ex != null) {

					mFilterAdjuster.adjust(progress);
					mExValue = ex.getmExposure();
			}
		} else {
			int max_value = 10;

			if (progress / max_value > 7 && progress / max_value < 10) {
				MODE_ZOOM=5;
			} else if (progress / max_value < 3 && progress / max_value > 0) {
				MODE_ZOOM=7;
			}else
			if (progress / max_value == 10 ) {
				MODE_ZOOM=8;
			} else if (progress / max_value == 0) {
				MODE_ZOOM=9;
			} else {
				MODE_ZOOM=6;
				sb_shot.setProgress(50);
			}
		}
	}

	/**
	 * The first resume starts the layout poll that creates the loader; later resumes reopen the
	 * camera directly. Capture flags and the static buffer are reset so a screen left mid-capture
	 * can shoot again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		keepScreenOnAwhile();
		if (mCamera == null) {
			mWidHandler.sendEmptyMessageDelayed(0, 100);
		} else {
			mCamera.onResume();
			
		}
		if (!isFirst) {
			isFirst = true;
		}
		isFocusing = false;
		isIngCapture = false;
		isIngshot = false;
		data=null;
		pb_loading.setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		
	}

	/**
	 * While the zoom bar is held, a worker thread applies the current step every 100 ms and clamps
	 * the value to 0..maxZoom. For example, in +3 mode with maxZoom 30, zoom climbs from 0 to 30
	 * in ten ticks, about one second.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar == sb_shot) {

			isClickedShot = false;
			isPressing = true;
			layout_zoomView.setZOOM_MODE(10);
			new Thread(new Runnable() {

				@Override
				public void run() {

					while (isPressing) {
						switch (MODE_ZOOM) {
						case 5:// +1
							zoomValue = zoomValue + 1;
							zoomValue = Math.max(0, Math.min(zoomValue, maxZoom));
							updateZoom();
							break;
						case 7:// -1
							zoomValue = zoomValue - 1;
							zoomValue = Math.max(0, Math.min(zoomValue, maxZoom));
							updateZoom();
							break;
						case 8:// +3
							zoomValue = zoomValue + 3;
							zoomValue = Math.max(0, Math.min(zoomValue, maxZoom));
							updateZoom();
							break;
						case 9:// -3
							zoomValue = zoomValue - 3;
							zoomValue = Math.max(0, Math.min(zoomValue, maxZoom));
							updateZoom();
							break;

						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();

		}
	}

	/**
	 * Fractional zoom accumulator; updateZoom truncates it to the integer level sent to the
	 * camera.
	 */
	private float zoomValue=1;

	/**
	 * Releasing the bar in the idle band takes a photo unless a release-triggered shot is already
	 * running; the shot is posted so it runs after this callback. The bar returns to 50, and
	 * isPressing false ends the worker loop.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == sb_shot) {	
			if (MODE_ZOOM == 6 && isIngshot==false ) {				
				isIngshot=true;
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						
						actionPic();
					
					}
				});
			}
			layout_zoomView.setZOOM_MODE(11);
			layout_zoomView.invalidate();
			isPressing = false;
			 sb_shot.setProgress(50);

		}

	}

	/**
	 * Any touch restarts the two-minute keep-screen-on window.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		keepScreenOnAwhile();
	}

	/**
	 * Called from the zoom worker thread, so the zoom overlay update is posted to the main thread,
	 * while the camera parameter is set directly. Exceptions, such as a camera just released, are
	 * swallowed.
	 */
	public void updateZoom() {
		try {
			if (	zoom!= (int) zoomValue) {
				zoom = (int) zoomValue;
				if (mCamera != null && mCamera.mCameraInstance != null) {
					Parameters parameters = mCamera.mCameraInstance.getParameters();
					if (parameters == null) {
						return;
					}
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							layout_zoomView.setZoomLevel(zoom);
							layout_zoomView.invalidate();
						}
					});
					parameters.setZoom(zoom);
					mCamera.mCameraInstance.setParameters(parameters);

				}
			}
		} catch (Exception e) {

		}
	}

	int	SCREEN_HEIGHT=0;
	int	SCREEN_WIDTH=0;
	/**
	 * Height over width of the root view, starting at 4:3 until mWidHandler measures it; the size
	 * pickers use it as their target ratio.
	 */
	float	SCREEN_RULE=1.3333334f;

	/**
	 * Reads the display size with getSize from API 13 onward and with the older width and height
	 * getters before that.
	 */
	@SuppressLint("NewApi")
	private void getDisplaySize() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			SCREEN_WIDTH = size.x;
			SCREEN_HEIGHT = size.y;
		} else {
			SCREEN_WIDTH = display.getWidth();
			SCREEN_HEIGHT = display.getHeight();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Locked to portrait, which the size swaps and the fixed rotation values depend on.
		super.onCreate(savedInstanceState);		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_camera);
		SMLog.e("DEBUG", String.format("CameraActivity"));

		if ( MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction()) )
		{
			   isCapture=true;
		}else
		{
			isCapture=false;
		}
			
	
		pref = getSharedPreferences("PhotoCracker_camera", Context.MODE_PRIVATE);
		editor = pref.edit();
		// On the first run every key is written, keeping any value already stored and falling back
		// to its default, so later reads find all keys present.
		if (!pref.getBoolean("isSetFirst", false)) {
			editor.putBoolean("isSetFirst", true);
			editor.commit();
			editor.putBoolean("isFirst", pref.getBoolean("isFirst", false));
			editor.putBoolean("isRate", pref.getBoolean("isRate", false));
			editor.putInt("initCount", pref.getInt("initCount", 0));
			editor.putInt("FILTER_MODE", pref.getInt("FILTER_MODE", 200));
			editor.putBoolean("isCo", pref.getBoolean("isCo", false));
			editor.putInt("camera_timer", pref.getInt("camera_timer", 0));
			editor.putInt("cameraId", pref.getInt("cameraId", 0));
			editor.commit();
		}
		editor = pref.edit();
		checkMessage(getIntent());
		// Every creation starts on the first common filter; the stored FILTER_MODE is not read
		// here.
		FILTER_MODE = 200;
		btn_shot = (Button) findViewById(R.id.btn_shot);
		btn_shot.setOnClickListener(this);
		findViewById(R.id.btn_ratio).setOnClickListener(this);
		sb_exposure = (VerticalSeekBar) findViewById(R.id.sb_exposure);
		sb_exposure.setOnSeekBarChangeListener(this);	
		sb_exposure.setProgressAndThumb( 10);
		layout_sb_shot = (RelativeLayout) findViewById(R.id.layout_sb_shot);
		sb_shot = (SeekBar) findViewById(R.id.sb_shot);
		sb_shot.setOnSeekBarChangeListener(this);
		// 50 sits in the idle middle band of the zoom bar.
		sb_shot.setProgress(50);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		mGPUImage = new GPUImage(this);
		mGPUImage.setScaleType(ScaleType.CENTER_INSIDE);
		mSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
		// Touches are ignored while the spinner shows; otherwise they go to the gesture detector,
		// and returning true keeps the whole gesture stream coming to this view.
		mSurfaceView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pb_loading.isShown()) {
					return false;
				}

				
				if( mGestureDetector!=null )		
				mGestureDetector.onTouchEvent(event);
			
				return true;
			}
		});
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		mGPUImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.surfaceView));
		mFlashFrame = (ImageView) findViewById(R.id.layout_flash_frame);
		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		focusView = (FocusRectangle) findViewById(R.id.focus_view);
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		lv_filter = (HListView) findViewById(R.id.lv_filter);
		layoutFilterName = (LinearLayout) findViewById(R.id.layout_filtername);
		layout_filterTab = (LinearLayout) findViewById(R.id.layoutFilterTab);
		imgFilterSample = (RoundedImageView) findViewById(R.id.img_filter_sample);
		imgFilterSample.setOnClickListener(this);
		findViewById(R.id.btn_sound_shot).setOnClickListener(this);
		btn_touch_shot = (ImageButton) findViewById(R.id.btn_touch_shot);
		btn_touch_shot.setOnClickListener(this);
		btn_timer = (ImageButton) findViewById(R.id.btn_timer);
		btn_timer.setOnClickListener(this);
		btn_flash = (ImageButton) findViewById(R.id.btn_flash);
		btn_flash.setOnClickListener(this);
		btn_gallery = (ImageButton) findViewById(R.id.btn_gallery);
		btn_gallery.setOnClickListener(this);
		btn_grid = (ImageButton) findViewById(R.id.btn_grid);
		btn_grid.setOnClickListener(this);
		layout_guide = (GuideOverlayView) findViewById(R.id.layout_guide);
		layout_zoomView = (ZoomView) findViewById(R.id.layout_zoomview);
		flashAnimation = new AlphaAnimation(0.9f, 0f);
		flashAnimation.setDuration(300);
		flashAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mFlashFrame.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFlashFrame.setVisibility(View.INVISIBLE);
			}
		});
		
		
		// The temp folder is created up front, and a failure is only logged, because jpegCallback
		// and SavePhotoAsync check and create it again.
		mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), CommonUtils.TEMP_FOLDER_NAME);
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("photocrackerpro", "Error creating media folder");
			}
		}

		isFirst = pref.getBoolean("isFirst", false);
		initCount = pref.getInt("initCount", 0);
		// The launch counter is stored as the read value plus one.
		editor.putInt("initCount", initCount + 1);
		editor.commit();

	
		fAdapter = new EditFilterAdapter(CameraActivity.this);
		lv_filter.setAdapter(fAdapter);
		lv_filter.setDividerWidth(0);
		lv_filter.setOnItemClickListener(item_filter);
		
		
		vfilter = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] { 0.3f, 0.3f, 0.3f }, 0.3f, 0.75f);
		mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vfilter);

		// RGB_565 decoding uses 2 bytes per pixel instead of 4.
		opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inDither = true;
		opt.inPreferQualityOverSpeed = true;
		opt.inPurgeable = true;
		opt.inTempStorage = new byte[32 * 1024];

		// Created after the touch listener, which checks it for null before use.
		mGestureDetector = new GestureDetector(CameraActivity.this,new MyGestureDetector());

		fAdapter.setFilterSelPosition(FILTER_MODE);

		isTouchShot = true;
		btn_touch_shot.setImageResource(R.drawable.icon_touch_shoot_on);
		lv_filter.setVisibility(View.VISIBLE);
		layout_filterTab.setVisibility(View.VISIBLE);
		findViewById(R.id.txtFilterTab1).setOnClickListener(this);
		findViewById(R.id.txtFilterTab2).setOnClickListener(this);
		findViewById(R.id.txtFilterTab3).setOnClickListener(this);
		findViewById(R.id.txtFilterTab4).setOnClickListener(this);
		// Replaces the adapter set above with one for the first tab, carrying the current
		// selection.
		setFilterTab(0);
		
		layout_ratio_top=(LinearLayout)findViewById(R.id.layout_ratio_top);
		layout_ratio_bottom=(LinearLayout)findViewById(R.id.layout_ratio_bottom);
		findViewById(R.id.txtRatio_16_9).setOnClickListener(this);
        findViewById(R.id.txtRatio_4_3).setOnClickListener(this);
		findViewById(R.id.txtRatio_35_50).setOnClickListener(this);
		findViewById(R.id.txtRatio_1_1).setOnClickListener(this);
		findViewById(R.id.txtRatio_full).setOnClickListener(this);
		initPref();
		initPrefSound();
		// The first filter is applied one second later through mHandler's what 13.
		mHandler.sendEmptyMessageDelayed(13, 1000);
	}



	/**
	 * Maps a list position to a filter id for the active tab. On tabs 42 and 43, position 0 opens
	 * ActivityUpdateFilter with request code 1234, type 0 for tab 42 and 1 for tab 43. Otherwise
	 * the filter is switched only when the selection actually changed.
	 */
	AdapterView.OnItemClickListener item_filter = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


			boolean addTabMenu=false;
				if (FilterCateMode==41) {
					FILTER_MODE =position+200;
				}else if (FilterCateMode==42) {
					FILTER_MODE = fAdapter.convertRToVPos(FilterCateMode, position+400);
					if ( position==0)
						addTabMenu=true;					
				}else {					
					FILTER_MODE = fAdapter.convertRToVPos(FilterCateMode, position+300);
					if ( position==0)
						addTabMenu=true;
				}
			
			if (addTabMenu) {
				 Intent intent = new Intent(CameraActivity.this,
				 ActivityUpdateFilter.class);
				
				if (FilterCateMode==42) {
					 intent.putExtra("type", 0);
				}else {
					 intent.putExtra("type", 1);
				}
			
				startActivityForResult(intent, 1234);
			} else
			{
				if (fAdapter.getFilterSelPosition() != FILTER_MODE)
				{
					
					fAdapter.setFilterSelPosition(FILTER_MODE); 
					fAdapter.notifyDataSetChanged();
					switchFilter();
					imgFilterSample.setImageResource(fAdapter.getFilterImage(FILTER_MODE));
					((TextView) findViewById(R.id.txtFilterName)).setText(fAdapter.getFilterName(FILTER_MODE));
				}
			}
		}

	};
	/**
	 * Highlights the chosen tab's text, stores its category (41, 42 or 43), and rebuilds the
	 * filter adapter for that category with the current selection.
	 */
	private void setFilterTab(int mode) {
		if (mode==0)
		{
			((TextView)findViewById(R.id.txtFilterTab1)).setTextColor(0xffffca8b);
			((TextView)findViewById(R.id.txtFilterTab2)).setTextColor(0xffffffff);
			((TextView)findViewById(R.id.txtFilterTab3)).setTextColor(0xffffffff);
			FilterCateMode = 41;			
		}else if (mode==1)
		{
			((TextView)findViewById(R.id.txtFilterTab1)).setTextColor(0xffffffff);
			((TextView)findViewById(R.id.txtFilterTab2)).setTextColor(0xffffca8b);
			((TextView)findViewById(R.id.txtFilterTab3)).setTextColor(0xffffffff);
			FilterCateMode = 42;		
		}
		else
		{
			((TextView)findViewById(R.id.txtFilterTab1)).setTextColor(0xffffffff);
			((TextView)findViewById(R.id.txtFilterTab2)).setTextColor(0xffffffff);
			((TextView)findViewById(R.id.txtFilterTab3)).setTextColor(0xffffca8b);
			FilterCateMode = 43;		
		}
		
	
		
		fAdapter = new EditFilterAdapter(CameraActivity.this);
		fAdapter.setCATE_MODE(FilterCateMode);
		fAdapter.setFilterSelPosition(FILTER_MODE);
		lv_filter.setAdapter(fAdapter); 
	}

	/**
	 * A returned type t selects tab t + 1, so type 0 goes to the 42 tab and type 1 to the 43 tab,
	 * matching the types item_filter sends.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1234) {
				if (data != null) {
					setFilterTab(data.getIntExtra("type", 0)+1);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void moveToSelectItem(int i) {
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, getResources().getDisplayMetrics());
		// Scrolls the filter list to item i.
		lv_filter.smoothScrollToPosition(i);
	}

	/**
	 * Lets the camera show over the lock screen, dismisses the keyguard, and keeps the screen on.
	 */
	@Override
	public void onAttachedToWindow() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	  /**
	   * In capture mode, back simply returns to the caller; otherwise it opens MainActivity with
	   * isfirst false and closes this screen.
	   */
	  @Override
	    public void onBackPressed() {
		  if ( isCapture)
		  {
			  finish();
		  }else
		  {
	        Intent backToMain = new Intent(CameraActivity.this,MainActivity.class);
	        backToMain.putExtra("isfirst", false);
		        startActivity(backToMain);
		        finish();
		  }
	    }
	/**
	 * Every control is ignored while a capture is in progress or the spinner is visible.
	 */
	@Override
	public void onClick(View v) {
		if (isIngCapture) {
			return;
		}
		if( pb_loading.isShown() )
			return ;
	
		switch (v.getId()) {
		
		case R.id.btn_sound_shot:
			if(isSound){
				isSound=false;
				((ImageButton)findViewById(R.id.btn_sound_shot)).setImageResource(R.drawable.icon_shoot_sound_off);
			}else{
				isSound=true;
				((ImageButton)findViewById(R.id.btn_sound_shot)).setImageResource(R.drawable.icon_shoot_sound_on);
			}
			putSound(isSound);
			break;
		// Opens the gallery in single-pick mode and closes the camera.
		case R.id.btn_gallery:
			// A photo from the gallery goes to the editor, as the menu's gallery entry does.
			Intent galleryIntent = new Intent(CameraActivity.this, GalleryAllActivity.class);
			galleryIntent.putExtra("isone", true);
			galleryIntent.putExtra("nextmethod", 1);
			startActivity(galleryIntent);
			finish();
			break;
		case R.id.btn_switch_cam:
			mCamera.switchCamera();
			YoYo.with(Techniques.Wave).duration(700).playOn(v);
			break;
		case R.id.btn_grid:
			if (isGrid) {
				isGrid = false;
				layout_guide.setGuidelines(0);
			} else {
				isGrid = true;
				layout_guide.setGuidelines(1);
			}
			YoYo.with(Techniques.Wave).duration(700).playOn(v);
			break;
		case R.id.btn_ratio: {
			LinearLayout layoutRatioMenu = (LinearLayout) findViewById(R.id.layoutRatioMenu);
			if (layoutRatioMenu.getVisibility() == View.VISIBLE) {
				layoutRatioMenu.setVisibility(View.GONE);
			} else {
				layoutRatioMenu.setVisibility(View.VISIBLE);
			}
			break;
		}
		// Back camera cycles off, auto, torch, off; front camera toggles off and torch, and a
		// front camera left in auto stays there. The choice is saved under flash_ plus the camera
		// id.
		case R.id.btn_flash:
			try {
				if (mCamera.mCurrentCameraId != Camera.CameraInfo.CAMERA_FACING_FRONT) {
					if (FLASH_MODE.equals(Parameters.FLASH_MODE_OFF)) {
						FLASH_MODE = Parameters.FLASH_MODE_AUTO;
					} else if (FLASH_MODE.equals(Parameters.FLASH_MODE_AUTO)) {
						FLASH_MODE = Parameters.FLASH_MODE_TORCH;
					} else if (FLASH_MODE.equals(Parameters.FLASH_MODE_TORCH)) {
						FLASH_MODE = Parameters.FLASH_MODE_OFF;
					}
				} else {
					if (FLASH_MODE.equals(Parameters.FLASH_MODE_OFF)) {
						FLASH_MODE = Parameters.FLASH_MODE_TORCH;
					} else if (FLASH_MODE.equals(Parameters.FLASH_MODE_TORCH)) {
						FLASH_MODE = Parameters.FLASH_MODE_OFF;
					}
				}

				setFlashView();
				setFlashPara();
				editor.putString("flash_" + mCamera.mCurrentCameraId, FLASH_MODE);
				editor.commit();
				YoYo.with(Techniques.Wave).duration(700).playOn(v);
			} catch (Exception e) {

			}
			break;

		case R.id.btn_shot:
			actionPic();
			break;
		
		// Cycles the countdown 0, 3, 5, 10, 15 and back to 0, and persists the new value.
		case R.id.btn_timer:
			switch (TIMER_TIME) {
			case 0:
				TIMER_TIME = 3;
				break;
			case 3:
				TIMER_TIME = 5;
				break;
			case 5:
				TIMER_TIME = 10;
				break;
			case 10:
				TIMER_TIME = 15;
				break;
			case 15:
				TIMER_TIME = 0;
				break;
			}
			setTimerView();
			editor.putInt("camera_timer", TIMER_TIME);
			editor.commit();
			YoYo.with(Techniques.Wave).duration(700).playOn(v);
			break;
		// Toggles between tap-to-shoot and tap-to-focus.
		case R.id.btn_touch_shot:
			if (isTouchShot) {
				isTouchShot = false;
				btn_touch_shot.setImageResource(R.drawable.icon_touch_shoot_off);
			} else {
				isTouchShot = true;
				btn_touch_shot.setImageResource(R.drawable.icon_touch_shoot_on);
			}
			YoYo.with(Techniques.Wave).duration(700).playOn(v);
			break;
		
		case R.id.img_filter_sample:

			if (lv_filter.getVisibility() == View.VISIBLE) {
				lv_filter.setVisibility(View.GONE);
				layoutFilterName.setVisibility(View.VISIBLE);
				layout_filterTab.setVisibility(View.GONE);
			} else {
				lv_filter.setVisibility(View.VISIBLE);
				layoutFilterName.setVisibility(View.GONE);
				layout_filterTab.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.txtRatio_full:
			setRatioView(0,R.string.camera_ratio_full);		
			break;
		// Each ratio is height divided by width: 4:3 as 1.3333334, 35:50 as 50/35 = 1.4285715,
		// 16:9 as 1.7777778, and 1:1 as 1.
		case R.id.txtRatio_4_3:
			setRatioView(1.3333334f,R.string.camera_ratio_4_3);		
			break;
		case R.id.txtRatio_35_50:
			setRatioView(1.4285715f,R.string.camera_ratio_35_50);		
			break;
		case R.id.txtRatio_16_9:
			setRatioView( 1.7777778f,R.string.camera_ratio_16_9);		
			break;
		case R.id.txtRatio_1_1:
			setRatioView(1.00f,R.string.camera_ratio_1_1);
			break;
	
		case R.id.txtFilterTab1:
			setFilterTab(0);
			break;
		case R.id.txtFilterTab2:
			setFilterTab(1);
			break;
			case R.id.txtFilterTab3:
			setFilterTab(2);
			break;
			// Opens the filter update screen directly with type 0, whose result selects the 42
			// tab.
			case R.id.txtFilterTab4:
				Intent intent = new Intent(CameraActivity.this,
						 ActivityUpdateFilter.class);
						
				 intent.putExtra("type", 0);
						
					
						startActivityForResult(intent, 1234);
				break;
		}
	}
	BitmapFactory.Options opt;
	private GestureDetector mGestureDetector;
}
