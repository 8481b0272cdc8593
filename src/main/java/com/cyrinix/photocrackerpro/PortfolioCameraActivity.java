/*
 * Runs a portrait camera screen that shows a GPUImage-filtered live preview through the window of
 * a frame picture, and hands each shot to PortfolioActivity. onCreate wires the views, builds the
 * frame and filter lists, and starts mFrameHandler, which polls until the container is measured.
 * It then sizes the frame, computes the window geometry in the CAMERA_* fields, and opens the
 * camera through CameraLoader, which picks sizes and parameters and binds the camera to GPUImage.
 * A shot flows from actionPic, either directly or through the MSG_FIRETIME countdown on mHandler,
 * to takePicture and jpegCallback. jpegCallback writes a temp JPEG and starts the next screen. The
 * flags isIngCapture, isIngshot and isFocusing gate repeated input, and the "portfolio"
 * preferences keep the timer, per-camera flash, camera id and filter.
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
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.cyrinix.photocrackerpro.portfolio.utils.PortfolioFrameAdapter;
import com.cyrinix.photocrackerpro.portfolio.utils.PortfolioFrameInfo;
import com.cyrinix.photocrackerpro.update.UpdateData;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Acts as the listener for both seek bars and every toolbar button. mCamera stays null until
 * mFrameHandler has measured the layout, so onResume and onPause must both check it before use.
 */
@SuppressLint("NewApi") public class PortfolioCameraActivity extends BaseActivity
								implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
	public final static String TAG = "Portfolio Camera";
	
	// Handler Message Code
	private static final int MSG_END_VIEWING 	 = 4;
	
	/**
	 * arg1 of a MSG_FIRETIME message carries the seconds still left on the countdown, and the shot
	 * is taken when it reaches 0.
	 */
	private static final int MSG_FIRETIME		 = 112;
	private static final int MSG_FILTERCHANGE	 = 13;
	
	public final static int MEDIA_TYPE_IMAGE = 1;
	public final static int MEDIA_TYPE_VIDEO = 2;
	
	private Button btn_shot;
	
	private RelativeLayout layout_sb_shot;
	private ProgressBar pb_loading;
	
	private ImageButton btn_touch_shot;
	private ImageButton btn_timer;
	private ImageButton btn_sound;
	private ImageButton btn_flash;
	private ImageButton btn_gallery;
	private ImageButton btn_grid;
	private ImageView mFlashFrame;
	private GPUImage mGPUImage;
	private GLSurfaceView mSurfaceView;
	private FocusRectangle  focusView;
	private RelativeLayout layout_bottom;
	private RelativeLayout layout_top;
	
	private GuideOverlayView layout_guide;
	
	private VerticalSeekBar sb_exposure;
	private TextView tv_timer;
	private SeekBar sb_shot;
	private ZoomView layout_zoomView;
	private GestureDetector mGestureDetector;
	private GPUImageVignetteFilter vfilter;
	private HorizontalListView lv_filter;
	private EditFilterAdapter fAdapter;
	private GPUImageExposureFilter ex;
	GPUImageFilter imgFilter;
	
	
	/**
	 * Set when takePicture starts and cleared after the JPEG is saved or in onResume. While it is
	 * set, a second capture and all button clicks are ignored.
	 */
	private boolean isIngCapture 	= false;
	/**
	 * isPressing keeps the zoom worker thread looping. isIngshot lets a release of the shot bar
	 * post only one shot until it is reset.
	 */
	boolean 		isPressing 		= false;
	boolean 		isClickedShot 	= false;
	private boolean isTouchShot 	= false;
	boolean 		isIngshot 		= false;
	private boolean isFocusing 		= false;
	private boolean isGrid 			= false;
	private boolean isZoomSupport;
	boolean 		adjustWidth;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	BitmapFactory.Options 	opt;
	
	
	private int rowCount;
	/**
	 * Countdown length in seconds. btn_timer cycles it through 0, 3, 5, 10 and 15, and it is saved
	 * under "timer".
	 */
	private int TIMER_TIME;
	private int previewWidth;
	private int previewHeight;
	private int layoutWidth;
	private int layoutHeight;
	private int initCount 		= 0;
	
	private String FLASH_MODE;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

	private boolean isFront;
	
	
	/**
	 * Holds the filter list position plus 200, so the default of 200 means position 0. It is saved
	 * under "FILTER_MODE".
	 */
	int FILTER_MODE 	= 200;
	/**
	 * 6 is the neutral band of the shot bar. The UI thread writes this value in onProgressChanged,
	 * and the zoom worker thread reads it every 100 ms.
	 */
	int MODE_ZOOM 		= 6;

	
	/**
	 * Runs when an autoFocus request completes. It sends state 303 to the focus indicator on
	 * success and 302 on failure. In touch-shot mode the picture is then taken whether or not
	 * focus succeeded.
	 */
	Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() 
	{
		@Override
		public void onAutoFocus(boolean success, Camera camera)
		{
			isFocusing = false;
	
			if(success)	focusView.setFocusState(303);
			else		focusView.setFocusState(302);

			
			if(isTouchShot)
			{
				actionPic();
			}
		}
	};
	
	
	@SuppressLint("NewApi") 
	private void setArea(Camera mCameraInstance, List<Camera.Area> focusList)
	{
	    Camera.Parameters param;
	    param = mCameraInstance.getParameters();
		int max_af 	  	= param.getMaxNumFocusAreas();
		int max_meter	= param.getMaxNumMeteringAreas();

	    // Each list is applied only where the device reports support for that kind of area. A null
	    // list hands area choice back to the camera driver.
	    if (max_af > 0) param.setFocusAreas(focusList);
	    if (max_meter > 0) param.setMeteringAreas(focusList);	    

		// Macro mode is chosen only when a real area list is given, the device supports both
		// focus and metering areas, and it lists macro. Otherwise it returns to "auto" where the
		// camera lists it; a mode it lacks would make setParameters fail.
		boolean isSupportMAF = false;
		
		if (focusList != null && max_af >= 1 && max_meter >= 1) 
		{
			isSupportMAF = true;
		}
		if (isSupportMAF && param.getSupportedFocusModes().contains("macro")) 	param.setFocusMode("macro");
		else if (param.getSupportedFocusModes().contains("auto"))				param.setFocusMode("auto");
		mCameraInstance.setParameters(param);
	}
	
	/**
     * Sets the focus and metering area around the given point, or clears it for a negative point.
     * @param cameraInstance
     * @param pointX
     * @param pointY
     * @param tolerance
     * @param swap
     * @param size
     */
	@SuppressLint("NewApi") 
    private void setAutoFocusArea(Camera cameraInstance, int pointX, int pointY, int tolerance, boolean swap, Point size) {
        // Focus and metering areas need API level 14, so on older devices the call returns without
        // doing anything.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;

        // A negative coordinate means no point was chosen, so the areas are cleared instead of
        // set.
        if(pointX < 0 || pointY < 0) {
            setArea(cameraInstance, null);
            return;
        }

        int viewCenterY;
        int viewCenterX;

        // With swap set, the tap is turned a quarter turn into sensor axes. X takes the old y, y
        // becomes the view width minus the old x, and the two centres trade places. Example: view
        // 720x960 and tap (100,200) give point (200,620) with centre x 480 and centre y 360.
        if(!swap){
            viewCenterY = size.y>>1;
            viewCenterX = size.x>>1;
        }else{
            viewCenterY = size.x>>1;
            viewCenterX = size.y>>1;

            // Swap
            int tempPointX = pointX;
            pointX = pointY;
            pointY = size.x - tempPointX;
        }

        // Make coordinates in the ranges -1000 to 1000 with 0,0 being the center
        pointX -= viewCenterX;
        // Scales the offset from the centre into the camera's -1000..1000 space. Continuing the
        // example: (200-480)*1000/480 gives -583, and (620-360)*1000/360 gives 722.
        pointX = (int)((1000.0f/viewCenterX) * pointX);

        pointY -= viewCenterY;
        pointY = (int)((1000.0f/viewCenterY) * pointY);

        // The box runs from point-minus-tolerance up to the point itself, so it is tolerance units
        // wide. Point (0,0) with tolerance 100 gives (-100,-100,0,0). Only left and top are
        // clamped at -1000, and only right and bottom at 1000.
        int left 	= pointX - tolerance;
        int top 	= pointY - tolerance;
        int right 	= left + tolerance;
        int bottom 	= top + tolerance;

        if(left < -1000)
           left = -1000;

        if(top < -1000)
           top = -1000;

        if(right > 1000)
           right = 1000;

        if(bottom > 1000)
           bottom = 1000;


        Rect rect = new Rect(left, top, right, bottom);
        List<Camera.Area> focusList = new ArrayList<Camera.Area>();
        // One area with weight 1000, the highest weight the camera API accepts.
        Camera.Area focusArea = new Camera.Area(rect, 1000);
        focusList.add(focusArea);

        // setParameters can throw if the driver rejects the area. The error is only printed, so
        // the caller still goes on to request autofocus.
        try {
            setArea(cameraInstance, focusList);
        } catch (Exception ex) {
           ex.printStackTrace();
        }
        return;
    }
	
	
	/**
	 * Combines the sensor mounting angle with the screen rotation. For a front camera it undoes
	 * the mirror: sensor 270 at rotation 0 gives 270, then (360-270)%360 gives 90. For a back
	 * camera at sensor 90 and rotation 90, (90-90+360)%360 gives 0.
	 */
	@SuppressLint("NewApi") 
	public static void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) 
	{
	     Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
	     android.hardware.Camera.getCameraInfo(cameraId, info);
	     int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	     int degrees = 0;

	     switch (rotation) 
	     {
	         case Surface.ROTATION_0: degrees = 0; 		break;
	         case Surface.ROTATION_90: degrees = 90; 	break;
	         case Surface.ROTATION_180: degrees = 180; 	break;
	         case Surface.ROTATION_270: degrees = 270; 	break;
	     }

	     int result;
	     
	     if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
	     {
	         result = (info.orientation + degrees) % 360;
	         result = (360 - result) % 360;  // compensate the mirror
	     }
	     else 
	     {  // back-facing
	         result = (info.orientation - degrees + 360) % 360;
	     }
	     
	     camera.setDisplayOrientation(result);
    }
	

	/**
	 * Returns early if a capture is already running or no camera is open.
	 */
	private void takePicture()
	{
		if(isIngCapture || mCamera.mCameraInstance == null) return;
		
		isIngCapture = true;
		// Switches the GL view to on-demand rendering and drops the preview callback, so the
		// preview stops updating while the picture is taken. The spinner shown next also blocks
		// clicks and surface touches.
		mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mCamera.mCameraInstance.setPreviewCallback(null);
		pb_loading.setVisibility(View.VISIBLE);
		
		// The flash animation is fired here by hand just before capture. Only the JPEG callback is
		// passed to the camera.
		if(shutterCallback != null) shutterCallback.onShutter();

		mCamera.mCameraInstance.takePicture(null, null, jpegCallback);
	}
	
	/**
	 * With no timer the indicator is reset and the picture is taken at once. Otherwise a countdown
	 * starts unless one is already queued. For example, TIMER_TIME 3 shows 3, 2 and 1 one second
	 * apart and then shoots.
	 */
	public void actionPic()
	{
		if(TIMER_TIME == 0)
		{
			focusView.setFocusState(300);
			takePicture();
		}
		else
		{
			if (mHandler.hasMessages(MSG_FIRETIME)) 				return;
			
			Message msg = Message.obtain();
			msg.what 	= MSG_FIRETIME;
			msg.arg1 	= TIMER_TIME;
			mHandler.sendMessage(msg);
		}
	}

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	
	/**
	 * Needs pref to be set first, as onCreate does. It reloads the saved countdown and updates the
	 * timer icon and label to match.
	 */
	public void initPref()
	{
		TIMER_TIME 			= pref.getInt("timer", 0);
		
		setTimerView();
	}
	
	/**
	 * Starts MainActivity with isfirst false and finishes this screen, instead of simply popping
	 * back.
	 */
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("isfirst", false);
		startActivity(intent);
		finish();
	}
		

	@Override
	public void onStart() 
	{    	
		super.onStart();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	/**
	 * Shot-bar zoom modes: step in, step out, fast in and fast out. The value 6 in MODE_ZOOM is
	 * the neutral band.
	 */
	private final static int MODE_ZOOM_IN 			= 5;
	private final static int MODE_ZOOM_OUT 			= 7;
	private final static int MODE_ZOOM_LONG_IN 		= 8;
	private final static int MODE_ZOOM_LONG_OUT 	= 9;
	
	/**
	 * The exposure bar passes its progress straight to mFilterAdjuster. After the first
	 * switchFilter call, that adjuster drives the exposure filter.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if(seekBar == sb_exposure)
		{
			if(mFilterAdjuster != null)	mFilterAdjuster.adjust(progress);
		}
		else
		{
			// Progress is read in tenths. 80 to 99 steps in, 10 to 29 steps out, 100 zooms in
			// fast, 0 to 9 zooms out fast, and 30 to 79 is neutral and snaps the thumb back to 50.
			int pro = progress/10;
			if(pro > 7 && pro < 10)
			{
				MODE_ZOOM = MODE_ZOOM_IN;
			}
			else if(pro < 3 && pro > 0)
			{
				MODE_ZOOM = MODE_ZOOM_OUT;
			}
			else if(pro == 10)
			{
				MODE_ZOOM = MODE_ZOOM_LONG_IN;
			}
			else if(pro == 0)
			{
				MODE_ZOOM = MODE_ZOOM_LONG_OUT;
			}
			else
			{
				MODE_ZOOM = 6;
				sb_shot.setProgress(50);
			}
			Log.e("ActivityCamera", "~~!! progress : " + pro + " MODE_ZOOM : " + MODE_ZOOM);
		}
	}


	/**
	 * While the shot bar is held, a worker thread wakes every 100 ms and moves zoomValue by 1 or 3
	 * according to MODE_ZOOM. The value is clamped to 0..maxZoom. Example: with maxZoom 30, fast
	 * zoom in from 0 reaches 30 after about one second.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		if(seekBar == sb_shot)
		{
			isClickedShot = false;
			isPressing = true;
			
			layout_zoomView.setZOOM_MODE(10);
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					while(isPressing)
					{
						switch (MODE_ZOOM) 
						{
						case MODE_ZOOM_IN:
						{
							zoomValue = zoomValue+1.0f;
							zoomValue = Math.max(0.0f, Math.min(zoomValue, maxZoom));
							updateZoom();
						}
						break;

						case MODE_ZOOM_OUT:
						{
							zoomValue = zoomValue-1.0f;
							zoomValue = Math.max(0.0f, Math.min(zoomValue, maxZoom));
							updateZoom();
							Log.e("ActivityCamera", "goZoom : " + zoomValue);
						}
						break;
						
						case MODE_ZOOM_LONG_IN:
						{
							zoomValue = zoomValue+3.0f;
							zoomValue = Math.max(0.0f, Math.min(zoomValue, maxZoom));
							updateZoom();
							Log.e("ActivityCamera", "goZoom : " + zoomValue);
						}
						break;

						case MODE_ZOOM_LONG_OUT:
						{
							zoomValue = zoomValue-3.0f;
							zoomValue = Math.max(0.0f, Math.min(zoomValue, maxZoom));
							updateZoom();
							Log.e("ActivityCamera", "goZoom : " + zoomValue);
						}
						break;

						default:
							break;
						}
						
						try 
						{
							Thread.sleep(100);
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}


	/**
	 * Letting go inside the neutral band counts as pressing the shutter. The shot is posted to
	 * mHandler, so it runs on the main thread after this listener returns. Clearing isPressing
	 * ends the zoom thread, and the thumb returns to 50.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		if(seekBar == sb_shot)
		{
			if (MODE_ZOOM == 6 && !isIngshot) 
			{
				isIngshot = true;
				mHandler.post(new Runnable()
				{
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

	@Override
	public void onClick(View v) 
	{
		// Every button is ignored while a capture is running or the loading spinner is visible.
		if(isIngCapture)	return;
		if(pb_loading.isShown())	return;
		
		switch (v.getId()) 
			{
			case R.id.btn_gallery:
				// Opens the gallery with the extras isone and nextmethod=3, and closes the camera
				// screen.
				Intent intent = new Intent(this, GalleryAllActivity.class);
				intent.putExtra("isone", true);
				intent.putExtra("nextmethod", 3);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
				break;
				
			case R.id.btn_grid:
				if(isGrid)
				{
					isGrid = false;
					layout_guide.setGuidelines(0);
				} 
				else
				{
					isGrid = true;	
					layout_guide.setGuidelines(1);
				}
    			YoYo.with(Techniques.Wave).duration(700).playOn(v);
				break;
				
			case R.id.btn_flash:
			{
				try 
				{
					
					// The back camera cycles off, auto, torch. The front camera only toggles off
					// and torch, and any other value is left as it is. The result is saved per
					// camera id as "flash_<id>". Before the camera is set up, FLASH_MODE is still
					// null, and the empty catch absorbs the resulting exception.
					if(mCamera.mCurrentCameraId != Camera.CameraInfo.CAMERA_FACING_FRONT)
					{
						if(FLASH_MODE.equals("off"))		FLASH_MODE = "auto";
						else if(FLASH_MODE.equals("auto"))	FLASH_MODE = "torch";
						else if(FLASH_MODE.equals("torch"))	FLASH_MODE = "off";
					}
					else
					{
						if(FLASH_MODE.equals("off"))		FLASH_MODE = "torch";
						else if(FLASH_MODE.equals("torch"))	FLASH_MODE = "off";
					}
					
					setFlashView();
					setFlashPara();
					
					editor.putString("flash_"+mCamera.mCurrentCameraId, FLASH_MODE);
					editor.commit();
					
		    		YoYo.with(Techniques.Wave).duration(700).playOn(v);
				} 
				catch (Exception e) 
				{
				}
			}
				break;
				
			case R.id.btn_touch_shot:
			{
				if(isTouchShot)
				{
					isTouchShot = false;
					btn_touch_shot.setImageResource(R.drawable.icon_touch_shoot_off);
				} 
				else
				{
					isTouchShot = true;
					btn_touch_shot.setImageResource(R.drawable.icon_touch_shoot_on);
				}

	    		YoYo.with(Techniques.Wave).duration(700).playOn(v);
			}
			break;
			
			// The sound choice is not saved, so isSound starts true on every launch.
			case R.id.btn_sound_shot:
			{
				if(isSound)
				{
					btn_sound.setImageResource(R.drawable.icon_shoot_sound_off);
					isSound = false;
				}
				else
				{
					btn_sound.setImageResource(R.drawable.icon_shoot_sound_on);
					isSound = true;
				}
				
			}
			break;

			case R.id.btn_timer:
			{
				// Steps through 0, 3, 5, 10, 15 and back to 0, and saves the result. Any other
				// stored value stays unchanged.
				switch (TIMER_TIME) 
				{
				// Time 0 > 3
				case 0:
					TIMER_TIME = 3;
					break;
				// Time 3 > 5
				case 3:
					TIMER_TIME = 5;
					break;

				// Time 5 > 10
				case 5:
					TIMER_TIME = 10;
					break;

				// Time 10 > 15
				case 10:
					TIMER_TIME = 15;
					break;

				// Time 15 > 0
				case 15:
					TIMER_TIME = 0;
					break;

				default:
					break;
				}
				
				setTimerView();
				editor.putInt("timer", TIMER_TIME);
				editor.commit();
				YoYo.with(Techniques.Wave).duration(700).playOn(v);
			}
				break;
				
			case R.id.btn_switch_cam:
				mCamera.switchCamera();	
				YoYo.with(Techniques.Wave).duration(700).playOn(v);
				break;
				
			case R.id.btn_shot:
			{
				actionPic();
			}
				break;	
				
			default:
				break;
			}
	}
	
	ImageView mImgFrameShadow;

	RelativeLayout mLayoutMain;
	RelativeLayout mLayoutContainer;
	private ImageView mImgHole;
	private ImageView mImgMaskCenter;
	private ImageView mImgMaskTop;
	
	int SHADOW_MARGIN	= 1;
	int LAYOUT_MARGIN	= 1;
	int SCREEN_WIDTH 	= 0;
	int SCREEN_HEIGHT	= 0;
	
	int LAYOUT_WIDTH 	= 0;
	int LAYOUT_HEIGHT	= 0;
	int CAMERA_WIDTH	= 0;
	int CAMERA_HEIGHT	= 0;
	int CAMERA_LEFT		= 0;
	int CAMERA_TOP		= 0;
	int CAMERA_REALHEIGHT	= 0;
	float RULE = 1.0f;
	
	/**
	 * Retries every 100 ms until the container has a width, since views report 0 before layout.
	 * Once measured, it fits the frame to the container at the POLAROID ratio and opens the
	 * camera. Example: a 1080x1500 container with 8 dp shadow margins at density 3 gives a
	 * 1032x1452 area, whose ratio is about 0.711. A ratio above that makes the width the limit.
	 */
	Handler mFrameHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(mLayoutContainer.getWidth() > 0)
			{
				LAYOUT_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
				// CAMERA_HEIGHT is the container height plus both layout margins. setUpCamera uses
				// it as the height available to the preview.
				CAMERA_HEIGHT = mLayoutContainer.getHeight() + (LAYOUT_MARGIN * 2);
				SHADOW_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

				SCREEN_WIDTH = mLayoutContainer.getWidth() - (SHADOW_MARGIN * 2);
				SCREEN_HEIGHT = mLayoutContainer.getHeight() - (SHADOW_MARGIN * 2);
				
				float radio = (float)CommonUtils.POLAROID_WIDTH / (float)CommonUtils.POLAROID_HEIGHT;
				if(radio > (float)SCREEN_WIDTH/SCREEN_HEIGHT)
				{
					LAYOUT_WIDTH = SCREEN_WIDTH;
					LAYOUT_HEIGHT = (int) (SCREEN_WIDTH / radio);
				}
				else
				{
					LAYOUT_HEIGHT = SCREEN_HEIGHT;
					LAYOUT_WIDTH = (int) (SCREEN_HEIGHT * radio);
				}
			
				int top = ((SCREEN_HEIGHT - LAYOUT_HEIGHT)/2) + SHADOW_MARGIN + LAYOUT_MARGIN;
				int left = SHADOW_MARGIN + LAYOUT_MARGIN;
				
				// RULE converts frame coordinates to screen pixels. For example, with RULE 2 the
				// window's left edge 29 lands at 58 plus the left offset.
				RULE = (float) LAYOUT_WIDTH / CommonUtils.POLAROID_WIDTH;
				
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mImgFrameShadow.getLayoutParams();
				param.width = LAYOUT_WIDTH + (SHADOW_MARGIN * 2);
				param.height = LAYOUT_HEIGHT + (SHADOW_MARGIN * 2);
				mImgFrameShadow.setLayoutParams(param);
				mImgFrameShadow.setVisibility(View.VISIBLE);
				
				RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) mLayoutMain.getLayoutParams();
				param2.width = LAYOUT_WIDTH;
				param2.height = LAYOUT_HEIGHT;
				mLayoutMain.setLayoutParams(param2);
				
				
				// imgHole Size
				RelativeLayout.LayoutParams paramHole = (RelativeLayout.LayoutParams) mImgHole.getLayoutParams();
				// Window of the frame in frame coordinates. It is the same rectangle every
				// PortfolioFrameInfo entry uses, and it is scaled by RULE and offset by the shadow
				// and layout margins.
				RectF rectHole = new RectF(29, 29, 546, 461);
				paramHole.leftMargin = (int) (rectHole.left * RULE) + left;
				paramHole.topMargin = (int) (rectHole.top * RULE) + top;
				paramHole.width = (int) ((rectHole.right - rectHole.left) * RULE);
				paramHole.height = (int) ((rectHole.bottom - rectHole.top) * RULE);
				mImgHole.setLayoutParams(paramHole);

				
				// imgMaskCenter top margin
				RelativeLayout.LayoutParams param_m = (RelativeLayout.LayoutParams) mImgMaskCenter.getLayoutParams();
				param_m.topMargin = (int) (rectHole.top * RULE) + top;
				param_m.height = (int) ((rectHole.bottom - rectHole.top) * RULE);
				mImgMaskCenter.setLayoutParams(param_m);
				// imgMaskTop Height
				RelativeLayout.LayoutParams param_t = (RelativeLayout.LayoutParams) mImgMaskTop.getLayoutParams();
				param_t.height = (int) (rectHole.top * RULE) + top;
				mImgMaskTop.setLayoutParams(param_t);
				
				// CAMERA_TOP, CAMERA_REALHEIGHT and CAMERA_WIDTH describe the window in screen
				// pixels and go to PortfolioActivity with the shot. CAMERA_LEFT and CAMERA_WIDTH
				// must be set before mCamera.onResume below, because adjustSurfaceLayoutSize reads
				// them.
				CAMERA_TOP = (int) (rectHole.top * RULE) + top;
				CAMERA_REALHEIGHT = (int) ((rectHole.bottom - rectHole.top) * RULE);
				
				// Applies the frame at list index 1. This is the first entry after the download
				// button, so it is a downloaded back when one exists.
				resetImageSize(1);
				
				CAMERA_LEFT = (int) (rectHole.left * RULE) + left;
				CAMERA_WIDTH = (int) ((rectHole.right - rectHole.left) * RULE);
				
				// The camera objects exist only from here on. The first activity onResume runs
				// before this point and skips the camera because mCamera is still null.
				mCameraHelper		= new CameraHelper(PortfolioCameraActivity.this);
				mCamera				= new CameraLoader();
				
				// 전면 / 후면 카메라 둘다 지원하는 경우에만 스위치 버튼 활성화
				if(!(mCameraHelper.hasFrontCamera() && mCameraHelper.hasBackCamera()))
				{
					findViewById(R.id.btn_switch_cam).setVisibility(View.GONE);
				}
				
				btn_shot.setVisibility(View.VISIBLE);
				
				// Height-to-width ratio of the usable area. On one device model the size pickers
				// use it as the largest allowed ratio.
				SCREEN_RULE = (float)SCREEN_HEIGHT/SCREEN_WIDTH;

		    	mCamera.onResume();
			}
			else
			{
				mFrameHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	/**
	 * Default ratio used until mFrameHandler measures the layout.
	 */
	float SCREEN_RULE = 1.333333333f;
	
	
	private CameraLoader    		mCamera = null;
	private CameraHelper    		mCameraHelper = null;

	private void initPolaroid()
	{
		mLayoutContainer = (RelativeLayout) findViewById(R.id.layoutContainer);
		mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		
		mImgFrameShadow = (ImageView) findViewById(R.id.imgFrameShadow);
		mListFrame = (HorizontalListView) findViewById(R.id.lv_frame);
		
		initFrameData();
		initFrameList();
	}
	
	HorizontalListView mListFrame;
	PortfolioFrameAdapter mFrameAdapter;
	List<PortfolioFrameInfo> mListCardData = new ArrayList<PortfolioFrameInfo>();
	int mFrameNo = 1;
	/**
	 * Rebuilds the list in a fixed order: index 0 is the download button, then each downloaded
	 * back from the "PhotoCrackerPro" preferences, then the ten built-in frames. Example: with 2
	 * downloads, built-in frame 2 sits at index 3. Clearing first stops a rebuild from duplicating
	 * entries.
	 */
	private void initFrameData()
	{
		mListCardData.clear();
		PortfolioFrameInfo info = new PortfolioFrameInfo(R.drawable.btn_down_card, R.drawable.pf_frame_1, new RectF(29, 29, 546, 461), new RectF(414, 495, 543, 532), new RectF(414, 600, 543, 622));
		mListCardData.add(info);
		
		// This local pref reads a different preferences file and hides the "portfolio" field of
		// the same name.
		SharedPreferences pref = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
		int cnt = pref.getInt("Update_Polaroid_Back_Count", 0);
		for(int i=0;i<cnt;i++)
		{
			UpdateData cardData = new UpdateData();
			cardData.pidx = pref.getInt("Update_Polaroid_Back_Pidx"+i, 0);
			cardData.imageUrl = pref.getString("Update_Polaroid_Back_ImageUrl"+i, "");
			cardData.thumbnailUrl = pref.getString("Update_Polaroid_Back_ThumbUrl"+i, "");
			info = new PortfolioFrameInfo(cardData.thumbnailUrl, cardData.imageUrl, new RectF(29, 29, 546, 461), new RectF(414, 495, 543, 532), new RectF(414, 600, 543, 622));
			mListCardData.add(info);
		}
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_2, R.drawable.pf_frame_2, new RectF(29, 29, 546, 461), new RectF(414, 495, 543, 532), new RectF(414, 600, 543, 622));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_3, R.drawable.pf_frame_3, new RectF(29, 29, 546, 461), new RectF(414, 495, 543, 532), new RectF(414, 600, 543, 622));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_4, R.drawable.pf_frame_4, new RectF(29, 29, 546, 461), new RectF(414, 495, 543, 532), new RectF(414, 600, 543, 622));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_5, R.drawable.pf_frame_5, new RectF(29, 29, 546, 461), new RectF(414, 495, 543, 532), new RectF(414, 600, 543, 622));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_6, R.drawable.pf_frame_6, new RectF(29, 29, 546, 461), new RectF(414, 495, 543, 532), new RectF(414, 600, 543, 622));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_7, R.drawable.pf_frame_7, new RectF(29, 29, 546, 461), new RectF(414, 495, 543, 532), new RectF(414, 600, 543, 622));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_8, R.drawable.pf_frame_8, new RectF(29, 29, 546, 461), new RectF(414, 495, 543, 532), new RectF(414, 600, 543, 622));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_9, R.drawable.pf_frame_9, new RectF(29, 29, 546, 461), new RectF(414, 495, 543, 532), new RectF(414, 600, 543, 622));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_10, R.drawable.pf_frame_10, new RectF(29, 29, 546, 461), new RectF(414, 495, 543, 532), new RectF(414, 600, 543, 622));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_11, R.drawable.pf_frame_11, new RectF(29, 29, 546, 461), new RectF(414, 495, 543, 532), new RectF(414, 600, 543, 622));
		mListCardData.add(info);
	}
	
	/**
	 * Position 0 opens the download screen for request 1234. Any other position sets the frame
	 * background at once and stores its list index in mFrameNo, which is sent as the "frame"
	 * extra.
	 */
	private void initFrameList()
	{
		mFrameAdapter = new PortfolioFrameAdapter(this, mListCardData);
		mListFrame.setAdapter(mFrameAdapter);
		mListFrame.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if(position == 0)
				{
					Intent intent = new Intent(PortfolioCameraActivity.this, ActivityUpdatePolaroidBack.class);
					startActivityForResult(intent, 1234);
				}
				else
				{
					resetImageSize(position);
					mFrameNo = position;
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// After a download the list is rebuilt from preferences. The backs come before the
		// built-in frames, so the chosen frame moves on by as many as were added.
		if(resultCode == RESULT_OK && requestCode == 1234)
		{
			int before = mListCardData.size();
			initFrameData();
			// Example: 12 entries before and 14 after moves the chosen index 5 to 7.
			mFrameNo += mListCardData.size() - before;
			mFrameAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Entries of type 0 use a drawable resource. Others decode the local file at imgUrl through
	 * CommonUtils with the limit value 921600 and set the bitmap as background.
	 */
	private void resetImageSize(int pid)
	{
		PortfolioFrameInfo info = mListCardData.get(pid);
		
		if(info.type  == 0)
		{
			mLayoutMain.setBackgroundResource(info.resid);
		}
		else
		{
			Point size = new Point();
			Bitmap bmp = CommonUtils.getBitmapWithSize(Uri.parse("file://"+info.imgUrl), this, 921600, size);
			BitmapDrawable d = new BitmapDrawable(bmp);
			mLayoutMain.setBackground(d);
		}
	}
	
	@SuppressWarnings("deprecation") 
	@SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Order matters. pref and editor must exist before switchFilter saves the filter.
        // initPolaroid must run before mFrameHandler is started, because the handler reads the
        // container, frame and mask views.
        super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_portfoliocamera);
		SMLog.e("DEBUG", String.format("PortfolioCameraActivity"));

		pref     			 		= getSharedPreferences("portfolio", MODE_PRIVATE);
		editor 						=  pref.edit();
		
		FILTER_MODE 		= pref.getInt("FILTER_MODE", 200);
		
		btn_shot = (Button) findViewById(R.id.btn_shot);
		btn_shot.setOnClickListener(this);
		
		sb_exposure = (VerticalSeekBar) findViewById(R.id.sb_exposure);
		sb_exposure.setOnSeekBarChangeListener(this);
		sb_exposure.setProgressAndThumb(10);
		
		layout_sb_shot = (RelativeLayout)findViewById(R.id.layout_sb_shot);
		sb_shot = (SeekBar) findViewById(R.id.sb_shot);
		sb_shot.setOnSeekBarChangeListener(this);
		sb_shot.setProgress(50);
		
		pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
		
		mGPUImage = new GPUImage(this);
		mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
		mSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
		// Surface touches are ignored while the spinner shows. Otherwise they go to the gesture
		// detector, and returning true keeps the rest of the touch sequence coming.
		mSurfaceView.setOnTouchListener(new View.OnTouchListener() 
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(pb_loading.isShown())	return false;

				if(mGestureDetector != null)
					mGestureDetector.onTouchEvent(event);

				return true;
			}
		});
		mImgHole = (ImageView) findViewById(R.id.imgHole);
		mImgMaskCenter = (ImageView) findViewById(R.id.imgMaskCenter);
		mImgMaskTop = (ImageView) findViewById(R.id.imgMaskTop);
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		mGPUImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.surfaceView));
		mFlashFrame = (ImageView) findViewById(R.id.layout_flash_frame);
		layout_bottom = (RelativeLayout)findViewById(R.id.layout_bottom);
		layout_top = (RelativeLayout)findViewById(R.id.layout_top);
		focusView = (FocusRectangle) findViewById(R.id.focus_view);
		
		findViewById(R.id.btn_switch_cam).setOnClickListener(this);

		options	= new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		
		lv_filter = (HorizontalListView) findViewById(R.id.lv_filter);

		btn_touch_shot  	= (ImageButton) findViewById(R.id.btn_touch_shot);
		btn_touch_shot.setOnClickListener(this);
		btn_timer  			= (ImageButton) findViewById(R.id.btn_timer);
		btn_timer.setOnClickListener(this);
		btn_sound  		    = (ImageButton) findViewById(R.id.btn_sound_shot);
		btn_sound.setOnClickListener(this);
		btn_flash  	     	= (ImageButton) findViewById(R.id.btn_flash);
		btn_flash.setOnClickListener(this);
		btn_gallery  	    = (ImageButton) findViewById(R.id.btn_gallery);
		btn_gallery.setOnClickListener(this);
		btn_grid  		 	= (ImageButton) findViewById(R.id.btn_grid);
		btn_grid.setOnClickListener(this);
		layout_guide  		= (GuideOverlayView) findViewById(R.id.layout_guide);
		layout_zoomView		= (ZoomView) findViewById(R.id.layout_zoomview);
		
		flashAnimation = new AlphaAnimation(0.9f, 0.0f);
		flashAnimation.setDuration(300);
		flashAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
				mFlashFrame.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				mFlashFrame.setVisibility(View.INVISIBLE);
			}
		});
		

		
		// Launch counter: it is read and saved incremented on each creation.
		initCount = pref.getInt("initCount", 0);

		editor.putInt("initCount", initCount+1);
		editor.commit();
		
		fAdapter = new EditFilterAdapter(this);
		lv_filter.setAdapter(fAdapter);
		lv_filter.setDividerWidth(0);
		lv_filter.setOnItemClickListener(item_filter);
		vfilter = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.3f, 0.3f, 0.3f}, 0.3f, 0.75f);
		// This vignette adjuster is replaced by the exposure adjuster during the first
		// switchFilter call a few lines below.
		mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vfilter);
		
		opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
 		opt.inDither 					= true;// default   
 		opt.inPreferQualityOverSpeed 	= true;
 		opt.inPurgeable 				= true;
 		opt.inTempStorage 	   	 = new byte[32 * 1024];
			
 		mGestureDetector = new GestureDetector(this, new MyGestureDetector());
 		switchFilter();
		
 		fAdapter.setFilterSelPosition(FILTER_MODE);
 		
 		
		// Touch-shot is switched on at every creation, and the choice is never saved.
		isTouchShot = true;
		btn_touch_shot.setImageResource(R.drawable.icon_touch_shoot_on);

		initPolaroid();
		mFrameHandler.sendEmptyMessageDelayed(0, 100);
    }

	/**
	 * Runs on the main thread. The countdown requeues itself with arg1 one lower after 1000 ms, so
	 * 3 shows "3", "2" and "1" and shoots at 0. Because the next message is already queued,
	 * actionPic's hasMessages check stops a second countdown.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			final int what = msg.what;
			switch(what)
			{
				// Ends the keep-awake period begun by keepScreenOnAwhile.
				case MSG_END_VIEWING: getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); break;
				case MSG_FILTERCHANGE:
				{
					switchFilter();
				}
				break;

				case MSG_FIRETIME:
				{
					if (msg.arg1 == 0) 
					{
						try 
						{
							takePicture();
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					
						tv_timer.setVisibility(View.GONE);
					} 
					else 
					{
						tv_timer.setVisibility(View.VISIBLE);
	    				tv_timer.setText(String.valueOf(msg.arg1));
	    				YoYo.with(Techniques.BounceIn).duration(700).playOn(tv_timer);
						
	    				Message msg1 = Message.obtain();
						msg1.what = MSG_FIRETIME;
						msg1.arg1 = msg.arg1 - 1;
						sendMessageDelayed(msg1, 1000);
					}
				}
				break;
			}
		}
	};	
	
	View.OnClickListener nega = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	
	public static byte[] data;

	
	/**
	 * Plays the click sound and stores the JPEG bytes. It then starts PortfolioActivity with the
	 * frame index, the file path, the facing and the window geometry, and closes this screen. If
	 * the folder cannot be made or the write fails, the method returns with the capture flags and
	 * spinner still set until onResume clears them.
	 */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera) 
		{
			shootSound();
			
			Log.e(TAG, "!!! data : " + data);
			mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			
			File tmpFld = new File(CommonUtils.PHOTOCRACKER_TEMP_FOLDER);
			
			if (!tmpFld.exists())
			{
				boolean result = tmpFld.mkdirs();

				if (!result)
				{
					Log.d(TAG, "failed to create directory");
					return;
				}
			}
			
			// Each capture overwrites the same file name in the temp folder.
			File tmpFile = new File(tmpFld.getPath() + File.separator + "TMP_img.jpg");

			try 
			{
				FileOutputStream tmpFileOS = new FileOutputStream(tmpFile);
				tmpFileOS.write(data);
				tmpFileOS.close();

				Log.e("ActivityCamera", "call file : "+ tmpFile.getAbsolutePath()+":"+tmpFile.length());
				

				Intent intent = new Intent(PortfolioCameraActivity.this, PortfolioActivity.class);
				intent.putExtra("frame", mFrameNo);
				intent.putExtra("data", tmpFile.getPath());
				intent.putExtra("isFront", isFront);
				intent.putExtra("isPick", false);
				
				intent.putExtra("top", CAMERA_TOP);
				intent.putExtra("height", CAMERA_REALHEIGHT);
				intent.putExtra("width", CAMERA_WIDTH);
				
				recycleBitmap();
				
				// The flags are cleared and the spinner hidden before the next activity starts, so
				// a return to this screen accepts input again.
				isFocusing = false;
				isIngCapture = false;
				isIngshot = false;
				pb_loading.setVisibility(View.GONE);
				
				PortfolioCameraActivity.this.startActivity(intent);
				
				finish();
			}
			catch (Exception e)
			{
				Log.e(TAG, "jpeg call error : " + e.toString());
			}
		}
	};
	
	/**
	 * takePicture calls this directly; it shows the white flash overlay.
	 */
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
	{  
		public void onShutter()
		{
			fireFlash();
		}
	};
	
	Camera.PictureCallback rawCallback = new Camera.PictureCallback()
	{
		public void onPictureTaken(byte[] data, Camera camera) 
		{
			Log.d(TAG, "onPictureTaken - raw with data = " + String.valueOf((data != null) ? String.valueOf(data.length)  : " NULL"));
		}
	};
	
	/**
	 * maxZoom comes from the camera parameters. zoomValue collects the fractional steps, and zoom
	 * holds the last whole level sent to the camera.
	 */
	private int maxZoom;
	
	private int zoom = 0;
	private float zoomValue = 1.0f;

	// 이펙트 flash효과 초기화
	private Animation flashAnimation;
	
	/**
	 * A flash already in progress is not restarted. The listener hides the frame when the fade
	 * ends.
	 */
	private void fireFlash()
	{
		//set animation for the layout flash
		if (mFlashFrame.getVisibility() != View.VISIBLE) 
		{
			mFlashFrame.startAnimation(flashAnimation);
		}
	}
	
	MediaPlayer _shootMP 			= null;
	boolean 	isSound				= true;
	
	/**
	 * 촬영시 소리 출력
	 */
	public void shootSound()
	{
		if (isSound) 
		{
			AudioManager audio = (AudioManager) PortfolioCameraActivity.this.getSystemService(Context.AUDIO_SERVICE);
			if (audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) 
			{
				try 
				{
					if (_shootMP == null) 
					{
						_shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
					}
	
					if (_shootMP != null)
						_shootMP.start();
				} catch (Exception e) {}
			} 
		}
	}
	
	/**
	 * getPackageInfo throws when the package is not installed, so the exception becomes false.
	 */
	public boolean isInstallJb() 
	{  
        try 
        {  
            getPackageManager().getPackageInfo("com.chbreeze.jikbang4a", PackageManager.GET_ACTIVITIES);  
            return true;  
        } catch (Exception e) {  
            return false;  
        }  
    }  
	
	@Override
	public void onAttachedToWindow() 
	{
	    // Lets the camera show over the lock screen and keeps the screen on until MSG_END_VIEWING
	    // clears the flag.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
 
  /**
   * Applies FLASH_MODE only when an open camera lists it as supported, and otherwise leaves the
   * camera as it is. onClick calls it inside its try block.
   */
  public void setFlashPara()
  {
	  if(mCamera != null && mCamera.mCameraInstance != null)
	  {
		  Camera.Parameters paramTmp = mCamera.mCameraInstance.getParameters();
		  
		  if(paramTmp != null && paramTmp.getSupportedFlashModes().contains(FLASH_MODE))
		  {
			  paramTmp.setFlashMode(FLASH_MODE);
			  mCamera.mCameraInstance.setParameters(paramTmp);
		  }
	  } 
  }
  
  /**
   * A mode other than these three leaves the icon unchanged.
   */
  public void setFlashView()
  {
	  if(FLASH_MODE.equals("off"))			btn_flash.setImageResource(R.drawable.icon_flash_off);
	  else if(FLASH_MODE.equals("auto"))	btn_flash.setImageResource(R.drawable.icon_flash_auto);
	  else if(FLASH_MODE.equals("torch"))	btn_flash.setImageResource(R.drawable.icon_flash_on);
  }
  
  /**
   * Timers above zero also show their seconds in tv_timer as a preview of the countdown.
   */
  public void setTimerView()
  {
	  switch (TIMER_TIME) 
		{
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
		default:
			break;
		}
  }
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Restarts the keep-awake period and reopens the camera once layout has run. It then
		// clears every capture flag, so the screen accepts input after returning from another
		// activity.
		keepScreenOnAwhile();

		if(mCamera != null)	mCamera.onResume();
		
		isFocusing 		= false;
		isIngCapture 	= false;
		
		isIngshot = false;
		data = null;

		pb_loading.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		recycleBitmap();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		RecycleUtils.recursiveRecycle(findViewById(R.id.parent));
		super.finish();
		
		try
		{
			System.gc();
		}
		catch(Exception e){}
	}
	
	/**
	 * Stores the incoming intent and at once replaces it with an empty one, so later getIntent
	 * calls see no extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		setIntent(new Intent());
	}

	@Override
	protected void onPause() 
	{
		super.onPause();

		try 
		{
			if(mCamera != null)
			{
				// Releases the camera so it is free while the activity is paused, and ignores any
				// error.
				mCamera.onPause();
			}
		}
		catch (Exception e) 
		{
		}
	}

	public void switchFilter()
	{

		// Builds the filter chain for FILTER_MODE.
		getFilterFromNumber(FILTER_MODE);
		
		// The exposure filter is created once together with its adjuster. Later calls reuse it and
		// only reset the exposure slider to 10. It is always appended last, after the chosen
		// filter.
		if (ex != null) 
		{
			sb_exposure.setProgressAndThumb(10);
		} 
		else
		{
			ex = new GPUImageExposureFilter(0.0f);
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(ex);
		}
		
		gFilter.addFilter(ex);
		mGPUImage.setFilter(gFilter);
		
		
		editor.putInt("FILTER_MODE", FILTER_MODE);
		editor.commit();
	}

    /**
     * Single taps drive focus and touch-shot. Double taps and flings are handed on or left
     * unconsumed.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) 
			{
				// The front camera gets no focus request. A tap there only shoots, and only in
				// touch-shot mode.
				if(mCamera.mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					if(isTouchShot)
					{
						actionPic();
					}
					
					return false;
				}
				
		    	// In touch-shot mode the focus area is the surface centre, without swap, and the
		    	// indicator is drawn at the window centre. focusCallback takes the picture once
		    	// focusing ends, and isFocusing is not checked here.
		    	if(isTouchShot)
	    		{
		    		float x = mImgHole.getWidth() / 2;
					float y = mImgHole.getHeight() / 2;
					
					focusView.setFocusState(301, (int)x, (int)y);
					
		    		float x2 = mSurfaceView.getWidth() / 2;
					float y2 = mSurfaceView.getHeight() / 2;
					
					try 
					{
						setAutoFocusArea(mCamera.mCameraInstance, (int) x2, (int) y2, 100, false, new Point(mSurfaceView.getWidth(), mSurfaceView.getHeight()));
						mCamera.mCameraInstance.autoFocus(focusCallback);
					} 
					catch (Exception e2) {}
	    		}
	    		else
	    		{
	    			// In normal mode a second tap while focusing is ignored. Before API 14 the
	    			// centre is used. Otherwise the indicator is placed at the tap relative to the
	    			// window, and the tap is focused with the axes swapped.
	    			if(isFocusing)	return false;
					
					isFocusing = true;
					
					float x;
					float y;
					
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						x = mImgHole.getWidth() / 2;
						y = mImgHole.getHeight() / 2;
					}
					else
					{
						x = e.getX() - mImgHole.getLeft() + mSurfaceView.getLeft();
						y = e.getY() - mImgHole.getTop() + mSurfaceView.getTop();
					}
					
					focusView.setFocusState(301, (int)x, (int)y);
					float x2;
					float y2;
					
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						x2 = mSurfaceView.getWidth() / 2;
						y2 = mSurfaceView.getHeight() / 2;
					}
					else
					{
						x2 = e.getX();
						y2 = e.getY();
					}
						
					try 
					{
						setAutoFocusArea(mCamera.mCameraInstance, (int) x2, (int) y2, 100, true, new Point(mSurfaceView.getWidth(), mSurfaceView.getHeight()));
						mCamera.mCameraInstance.autoFocus(focusCallback);
					} 
					catch (Exception e2) {}
	    		}
				
				return true;
			}

			@Override
		 	public boolean onDoubleTap(MotionEvent e) 
			{
				return super.onDoubleTap(e);
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
			{
				try 
				{
					if (e1.getX() - e2.getX() > 120) 
					{
						
					}
					else if (e2.getX() - e1.getX() > 120) 
					{
					}
					
					if (e1.getY() - e2.getY() > 120 && (Math.abs(velocityY) > 100)) 
					{
					}
					else if (e2.getY() - e1.getY() > 120 && (Math.abs(velocityY) > 100)) 
					{
					}
					
				}
				catch (Exception e) 
				{
			
				}
				
				return false;
			}
		}
	
	int PREVIEW_HEIGHT 	= 0;
	int PREVIEW_WIDTH 	= 0;
	
	
	
    /**
     * Owns the open Camera and its id. The id starts from the saved "cameraId", and onPause and
     * onResume release and reopen it.
     */
    private class CameraLoader
    {
        public int mCurrentCameraId = 0;
        public  Camera mCameraInstance;

        public CameraLoader()
        {
        	mCurrentCameraId = pref.getInt("cameraId", 0);
        }

    	private Camera getCameraInstance(final int id) 
    	{
    		Camera c = null;
    		try 
    		{
    			// Id 0 opens through Camera.open(), which returns the first back camera. Any other
    			// id opens by index. Failure yields null.
    			if(id == Camera.CameraInfo.CAMERA_FACING_BACK) 	c = Camera.open();
    			else											c = Camera.open(id);
    		} 
    		catch (Exception e)
    		{ 
    			e.printStackTrace();
    		}
    		
    		return c;
    	}


        /**
         * Keeps the widest size whose ratio is within 0.05 of targetRatio. Example: from
         * 4000x3000, 2592x1944 and 1920x1080 it picks 4000x3000. On models capped at width 3000 it
         * picks 2592x1944 instead. One other model takes the highest ratio not above SCREEN_RULE.
         */
        private Camera.Size getOptimalPicSize(List<Camera.Size> sizes, double targetRatio)
        {
            final double ASPECT_TOLERANCE 	= 0.05;
            if (sizes == null) return null;

            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;

            Display display = getWindowManager().getDefaultDisplay();

            int targetHeight = Math.min(display.getHeight(), display.getWidth());

            if(targetHeight <= 0)   targetHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

            int largeWidth = 0;

            String device = Build.MODEL.toUpperCase();

            double bestRatio = 0;
            double maxRatio = SCREEN_RULE;

            for (final Camera.Size size : sizes)
            {
            	double ratio = (double) size.width / size.height;
            	
            	Log.e("ActivityCamera", " p ratio " +  size.width  + "x" + size.height + " : " + ratio);

            	if (device.contains("LG-F320L"))
            	{
                   	if(ratio <= maxRatio && ratio > bestRatio) 
                   	{
                   		largeWidth = size.width;
                   		optimalSize = size;
                   		bestRatio = ratio;
                   	}
               	}
                else if (Math.abs(ratio - targetRatio) < ASPECT_TOLERANCE)
                {
            		if(device.contains("SM-G900") || device.contains("SM-S900"))
            		{
		            	if (largeWidth < size.width && size.width <= 3000)
		            	{
		            		largeWidth = size.width;
		                    optimalSize = size;
		            	}
            		}
            		else
            		{
		            	if (largeWidth < size.width)
		            	{
		            		largeWidth = size.width;
		                    optimalSize = size;
		            	}
            		}
                }
            }

            // No size matches the aspect ratio: take the one closest to the screen size.
            if (optimalSize == null)
            {
               // Fallback: the size whose height is closest to the shorter screen side. The first
               // size wins a tie.
               minDiff = Double.MAX_VALUE;

               for (final Camera.Size size : sizes) 
               {
                    if (Math.abs(size.height - targetHeight) < minDiff) 
                    {
                         optimalSize = size;
                         minDiff = Math.abs(size.height - targetHeight);
                    }
               }
			}

            return optimalSize;
        }
        
        /**
         * Same rule as getOptimalPicSize but without the width cap; it is used for the preview
         * size.
         */
        private Camera.Size getOptimalSize(List<Camera.Size> sizes, double targetRatio)
        {
            final double ASPECT_TOLERANCE = 0.05;
            if (sizes == null) return null;

            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;
           
           Display display = getWindowManager().getDefaultDisplay();
        
           int targetHeight = Math.min(display.getHeight(), display.getWidth());
           
           if(targetHeight <= 0)   targetHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
           
           int largeWidth = 0;
           
           String device = Build.MODEL.toUpperCase();
           
           double bestRatio = 0;
           double maxRatio = SCREEN_RULE;
           
           for (final Camera.Size size : sizes)
           {
        	   
        	   double ratio = (double) size.width / size.height;
        	   
        	   Log.e("ActivityCamera", " p ratio " +  size.width  + "x" + size.height + " : " + ratio);
        	   
            	if (device.contains("LG-F320L"))
            	{
                   	if(ratio <= maxRatio && ratio > bestRatio) 
                   	{
                   		largeWidth = size.width;
                   		optimalSize = size;
                   		bestRatio = ratio;
                   	}
               	}
               	else if (Math.abs(ratio - targetRatio) < ASPECT_TOLERANCE)
               	{
                	if(largeWidth < size.width) 
                	{
                		largeWidth = size.width;
                		optimalSize = size;
                	}
               	}
           }

           // No size matches the aspect ratio: take the one closest to the screen size.
           if (optimalSize == null)
           {
                Log.v("ActivityCamera", "No preview size match the aspect ratio");
                minDiff = Double.MAX_VALUE;
                for (final Camera.Size size : sizes) 
                {
                     if (Math.abs(size.height - targetHeight) < minDiff) 
                     {
                          optimalSize = size;
                          minDiff = Math.abs(size.height - targetHeight);
                     }
                }
           }
           return optimalSize;
        }
        

        /**
         * Stops the preview before release. The field is then set to null so later checks see no
         * camera, and a second call does nothing.
         */
        private void    releaseCamera() 
        {
        	if (mCameraInstance != null) 
        	{
    			mCameraInstance.stopPreview();
    			mCameraInstance.setPreviewCallback(null);
       		    mCameraInstance.release();
           		
           		mCameraInstance = null;
        	}	
        }

        /**
         * Opens the camera and configures it. The method returns early, leaving mCameraInstance
         * null, when open fails. All parameters are set in one setParameters call before GPUImage
         * takes over the camera.
         */
        private void 	setUpCamera(final int id) 
        {
            mCameraInstance	  = getCameraInstance(id);
            if ( mCameraInstance == null) return;
            
            final Camera.Parameters param 	= mCameraInstance.getParameters();
            
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            
	        int availableWidth = CAMERA_WIDTH;
	        int availableHeight = CAMERA_HEIGHT;
	        
	        Camera.CameraInfo info = new Camera.CameraInfo();
	        Camera.getCameraInfo(mCurrentCameraId, info);
	        isFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	        
	        Camera.Size previewSize = getOptimalSize(param.getSupportedPreviewSizes(), 1.33333333333333);
	        Log.e("ActivityCamera", "!!!" + previewSize.width + " - " + previewSize.height);
	        // The renderer is told the raw preview size, so GPUImage scales its texture to match.
	        mGPUImage.getRender().setmImageWidth(previewSize.width);
	        mGPUImage.getRender().setmImageHeight(previewSize.height);
	        
	        // The preview size is left at its default on SHV-E160 models
	        if(!Build.MODEL.toUpperCase().contains("SHV-E160"))
	        {
	        	param.setPreviewSize(previewSize.width, previewSize.height);
	        }
	        
	        isZoomSupport = param.isZoomSupported();
	        // Without zoom support a plain shot button replaces the zoom bar. With it, zoom
	        // restarts at level 0.
	        if(!isZoomSupport)
	        {
	        	btn_shot.setVisibility(View.VISIBLE);
	        	layout_sb_shot.setVisibility(View.GONE);
	        }
	        else
	        {
	        	zoomValue = 1.0f;
	        	zoom = 0;
	        	layout_zoomView.setZoomLevel(zoom);
	        	btn_shot.setVisibility(View.GONE);
	        	layout_sb_shot.setVisibility(View.VISIBLE);
	        }
	        maxZoom = param.getMaxZoom();
	        
	        Camera.Size pictureSize = getOptimalPicSize(param.getSupportedPictureSizes(), 1.33333333333333);
	        Log.e("ActivityCamera", "!!!!" + pictureSize.width + " - " + pictureSize.height);
	        param.setPictureSize(pictureSize.width, pictureSize.height);
	        
	        // The width and height are swapped because the sensor is landscape and the screen is
	        // portrait. Example: a 1280x960 preview becomes 960 wide and 1280 high.
	        previewWidth = previewSize.height;
	        previewHeight = previewSize.width;
	        adjustSurfaceLayoutSize(previewHeight, previewWidth, true, availableWidth, availableHeight, true);
	        
	        // Prefers auto focus and falls back to infinity. Otherwise the camera's default mode
	        // stays.
	        if(param.getSupportedFocusModes() != null)
	        {
	        	if(param.getSupportedFocusModes().contains("auto"))				param.setFocusMode("auto");
	        	else if(param.getSupportedFocusModes().contains("infinity"))	param.setFocusMode("infinity");
	        }
	        
	        List<Integer> frameRates = param.getSupportedPreviewFrameRates();
	        if(frameRates != null)
	        {
	        	// Picks the highest preview frame rate offered.
	        	param.setPreviewFrameRate(Collections.max(frameRates));
	        }
	        
	        if(param.getSupportedWhiteBalance() != null && param.getSupportedWhiteBalance().contains("auto"))
	        {
	        	param.setWhiteBalance("auto");
	        }
	        
	        FLASH_MODE = pref.getString("flash_" + mCamera.mCurrentCameraId, "off");
	        Log.e("ActivityCamera", "FLASH_MODE  : " + FLASH_MODE + " - " + param.getSupportedFlashModes());
	        
	        // Without flash support the button is hidden. A saved mode that this camera lacks is
	        // skipped, and the button keeps its current state.
	        if(param.getSupportedFlashModes() == null)
	        {
	        	btn_flash.setVisibility(View.GONE);
	        }
	        else if(param.getSupportedFlashModes().contains(FLASH_MODE))
	        {
	        	param.setFlashMode(FLASH_MODE);
	        	setFlashView();
	        	btn_flash.setVisibility(View.VISIBLE);
	        }
	        
	        switch (getWindowManager().getDefaultDisplay().getRotation())
	        {
	        	case Surface.ROTATION_0:	mCameraInstance.setDisplayOrientation(180);	break;
	        	case Surface.ROTATION_90:	mCameraInstance.setDisplayOrientation(0);	break;
	        	case Surface.ROTATION_180:	mCameraInstance.setDisplayOrientation(270);	break;
	        	case Surface.ROTATION_270:	mCameraInstance.setDisplayOrientation(180);	break;
	        	default:	break;
	        }
	        
	        // Rotation for the saved JPEG: 90 for the back camera and 270 for the front.
	        if(mCamera.mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK)	param.setRotation(90);
	        else																param.setRotation(270);
	        
	        mCameraInstance.setParameters(param);
	        
	        // GPUImage gets its orientation from CameraHelper, apart from the fixed table used for
	        // setDisplayOrientation above.
	        int orientation = mCameraHelper.getCameraDisplayOrientation(PortfolioCameraActivity.this, mCurrentCameraId);
	        Log.e("ActivityCamera", "orientation  : " + orientation);
	        
	        mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
	        mGPUImage.setUpCamera(mCameraInstance, orientation, isFront, false);
   		}
        
        
        /**
         * Scales the preview by the smaller of the two fit ratios, so it fits the available area
         * without cropping. Example: 960x1280 in 1200x1700 gives scales 1.25 and 1.328, so it uses
         * 1.25 and lays out at 1200x1600.
         */
        protected void adjustSurfaceLayoutSize(int pictureHeight, int pictureWidth, boolean portrait, int availableWidth, int availableHeight, boolean topGravity) 
    	{
    		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
    		
    		final float picWidth;
    		final float picHeight;

    		if (portrait)
    		{
    			picWidth	= pictureWidth;
    			picHeight	= pictureHeight;
    		} else 
    		{
    			picWidth	= pictureHeight;
    			picHeight	= pictureWidth;
    		}

    		final int horizontalSpacing = availableWidth;
    		final int verticalSpacing	= availableHeight;

    		// We have to take the smaller direction to compute the scale.
    		final float widthScale;
    		final float heightScale;

    		heightScale = verticalSpacing / picHeight;
    		widthScale	= horizontalSpacing / picWidth;

    		final float finalScale = (heightScale < widthScale) ? heightScale : widthScale;
    		
    		layoutHeight = (int) (picHeight * finalScale);
    		layoutWidth = (int) (picWidth * finalScale);
    		
    		if(topGravity)
    		{
    			param.width 	= layoutWidth;
    			param.height 	= layoutHeight;
    		}
    		else
    		{
    			// A layout without top gravity is shrunk to 65 percent of the fitted size.
    			param.height = (int)(layoutHeight * 0.65);
    			param.width = (int)(layoutWidth * 0.65);
    		}
    		
    		try 
    		{
    			RelativeLayout.LayoutParams param_top = (RelativeLayout.LayoutParams) layout_top.getLayoutParams();

    			// Half of the spare height. Each toolbar height saved in GlobalConst is raised to
    			// it when the gap is taller: with 1700 available and 1600 used the gap is 50, so a
    			// top bar measured at 40 is recorded as 50.
    			int back_height = (availableHeight - layoutHeight)/2;

    			layout_top.measure(0,0);
    			layout_bottom.measure(0,0);
    			
    			
    			Log.e("ActivityCamera", " back_height : " + back_height + " - layout_bottom.getHeight() : " + layout_bottom.getMeasuredHeight() + " " + layout_top.getMeasuredHeight());
    			
    			GlobalConst.TOP_HIEHGT = layout_top.getMeasuredHeight();
    			GlobalConst.BOTTOM_HIEHGT = layout_bottom.getMeasuredHeight();
    			
    			if(back_height > layout_top.getMeasuredHeight())			GlobalConst.TOP_HIEHGT += back_height - layout_top.getMeasuredHeight();
    			if(back_height > layout_bottom.getMeasuredHeight())			GlobalConst.BOTTOM_HIEHGT += back_height - layout_bottom.getMeasuredHeight();
    			
    			// Moves the surface right by CAMERA_LEFT so the preview lines up with the frame
    			// window.
    			param.leftMargin	= CAMERA_LEFT;
    			mSurfaceView.setLayoutParams(param);
    		} 
    		catch (Exception e) 
    		{
    			Log.e("ActivityCamera", "adjust layout e : "+ e.toString());
    		}
    		
    		
    		mHandler.sendEmptyMessage(108);
    	}		
        

        public void onPause()
        {
            releaseCamera();
        }

        public void onResume()
        {
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Releases the current camera and flips between ids 0 and 1. It saves the new id and opens
         * that camera, and any error leaves the camera closed.
         */
        public void switchCamera() 
        {
        	
            releaseCamera();
            
            if(mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK)	mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			else															mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    		
    		try
    		{
    			editor.putInt("cameraId", mCurrentCameraId);
    			editor.commit();
    			setUpCamera(mCurrentCameraId);
    			Log.e("ActivityCamera", "mCurrentCameraId : "  + mCurrentCameraId);
    		} 
    		catch (Exception e) 
    		{
    		}
        }
    }
	
	AdapterView.OnItemClickListener  item_filter = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			
			// FILTER_MODE is assigned before the check. Example: position 3 gives 203. Tapping the
			// current filter therefore leaves the value the same and returns without rebuilding.
			int selected = FILTER_MODE 	= position+200;
			
			if(fAdapter.getFilterSelPosition() == selected) return;

			fAdapter.setFilterSelPosition(FILTER_MODE);
			
			fAdapter.notifyDataSetChanged();
			switchFilter();
			
		}
	};    
	

	@Override
	public void onUserInteraction() 
	{
		super.onUserInteraction();
		keepScreenOnAwhile();
	}

	/**
	 * Every user interaction cancels the pending end message and starts a fresh keep-awake period.
	 */
	private void keepScreenOnAwhile() 
	{
		mHandler.removeMessages(MSG_END_VIEWING);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    // Keep screen on for at most 2 minutes.
	    mHandler.sendEmptyMessageDelayed(MSG_END_VIEWING, 120000);
	}

	/**
	 * Called from the zoom worker thread. It sends parameters only when the whole level changes:
	 * steps of 1 from 4.0 to 5.0 send level 5. The indicator is updated through mHandler because
	 * views may only be touched on the main thread. Errors are ignored.
	 */
	public void updateZoom()
	{
    	try 
    	{
			if(zoom != (int)zoomValue)
			{
				zoom = (int) zoomValue;
		        
				if(mCamera != null && mCamera.mCameraInstance != null)
				{
					Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();

					if(parameters == null ) return;
					
			    	mHandler.post(new Runnable()
			    	{
						@Override
						public void run() 
						{
							layout_zoomView.setZoomLevel(zoom);
							layout_zoomView.invalidate();
						}
					});
			    	
					parameters.setZoom(zoom);
					mCamera.mCameraInstance.setParameters(parameters);
				}				
			}
		} 
    	catch (Exception e) 
    	{
					
    	}
	}
}
