/*
 * Works in one of two modes, chosen by the "data" extra. With a file path, it shows that image in
 * a screen-wide square GPUImageView under the filter given by "FILTER_MODE". Without one, it loads
 * a built-in thumbnail and lets mHandler step through filter_number. For each code it applies the
 * filter, captures the rendered view 400 ms later to a JPEG in the temp folder under Pictures, and
 * closes itself after the last one. isView carries the phase between handler messages, and each
 * message's what is an index into filter_number.
 */
package com.cyrinix.photocrackerpro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.utills.SMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 상태파일미리보기 루틴
 *
 */
@SuppressLint("NewApi")
public class ActivityViewer extends BaseActivity {


	GPUImageView mGpuImageView;
	Bitmap mBitmap;

	/**
	 * Filter code used in file mode; onCreate sets it from the "FILTER_MODE" extra, or 200 when
	 * the extra is absent.
	 */
	int mFilterMode = 0; // 필터모드

	/**
	 * Filled by getDisplaySize and read by initView; both stay 0 until then.
	 */
	int SCREEN_WIDTH = 0;
	int SCREEN_HEIGHT = 0;

	/**
	 * Filter codes rendered in thumbnail mode, 45 in all. A handler message's what indexes this
	 * array, so the order sets the capture order, and each code also names its output file, e.g.
	 * 201 gives filter_thumb_201.jpg.
	 */
	int[] filter_number = {
			201, 202, 203, 204, 205, 206, 207, 208, 209, 210,
			211, 212, 213, 214, 215, 216, 217, 218, 219, 220,
			301, 302, 303, 304, 305, 306, 307, 308, 309, 310,
			401, 402, 403, 404, 405, 406, 407, 408, 409, 410,
			411, 412, 413, 414, 415
	};

	/**
	 * True when the next handler message should apply a filter, false when it should capture and
	 * save the result of the filter just applied.
	 */
	boolean isView = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view);

		SMLog.e("DEBUG", String.format("ActivityViewer"));

		mGpuImageView = (GPUImageView) findViewById(R.id.gpuimage);

		// Sizes the view before any image is set, so the square is in place in both modes.
		initView();

		String strData = getIntent().getStringExtra("data");

		mFilterMode = getIntent().getIntExtra("FILTER_MODE", 200);

		// A null or empty path selects thumbnail mode.
		if (strData == null || strData.equals("")) {
			mBitmap = BitmapFactory
					.decodeResource(getResources(),
							R.drawable.filter_thumb_0);

			mGpuImageView.setImage(mBitmap);

			// Starts the thumbnail loop with message 0 while isView is true, so the first pass
			// applies the first filter before it is captured.
			mHandler.sendEmptyMessageDelayed(0, 500);

		} else {
			// The sampled bitmap is kept in mBitmap, while the view itself loads the full file
			// directly.
			mBitmap = decodeFile(new File(strData));
			setFilter(mFilterMode);
			mGpuImageView.setImage(new File(strData));
		}
	}

	/**
	 * 화면해상도 얻기
	 */
	private void getDisplaySize() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		/**
		 * 화면해상도를 얻는다.
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			SCREEN_WIDTH = size.x;
			SCREEN_HEIGHT = size.y;

		} else {
			SCREEN_WIDTH = display.getWidth(); // deprecated
			SCREEN_HEIGHT = display.getHeight(); // deprecated

		}
	}

	/**
	 * 상태파일미리보기창 대소 설정
	 */
	private void initView() {

		getDisplaySize();

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGpuImageView
				.getLayoutParams();
		layoutParams.width = SCREEN_WIDTH;
		// Height is also set to the screen width, which makes the preview square.
		layoutParams.height = SCREEN_WIDTH;
		mGpuImageView.setLayoutParams(layoutParams);
	}

	/**
	 * 파일을 해석하여 비트맵을 얻는다.
	 * @param f
	 */
	private Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the header to fill outWidth and outHeight, so no pixels
			// are allocated.
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 500;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves while both halved sides would stay at least 500. E.g. 4000x3000 gives scale 2
			// (2000x1500), then 4 (1000x750), then stops because 375 < 500, so the image decodes
			// at about 1000x750.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// A new stream is opened because the bounds pass consumed the first one.
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap b = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();

			return b;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when the file is missing or reading fails; a missing file returns null without
		// printing anything.
		return null;
	}

	/**
	 * 필터설정
	 */
	public void setFilter(final int mode) {

		/**
		 *  필터그룹을 창조한다.
		 */
		gFilter = new GPUImageFilterGroup();

		/**
		 * 입력된 모드에 따라 필터링을 진행한다.
		 */
		getFilterFromNumber(mode);

		/**
		 * 대응 필터그룹을 GPUImageView에 붙군다.
		 */
		mGpuImageView.setFilter(gFilter);
	}

	/**
	 * 필터링진행상태관측
	 */
	Handler mHandler = new Handler() {
		// Each index is handled twice. In the visible phase the filter is applied and the same
		// index is re-posted; in the hidden phase the view is captured and index + 1 is posted.
		// E.g. what 0 applies 201, 400 ms later saves filter_thumb_201.jpg, and 400 ms after that
		// what 1 applies 202. After index 44, the posted 45 equals the array length and the
		// activity finishes.
		public void handleMessage(android.os.Message msg) {

			/**
			 * 눈에 보이는 상태
			 */
			if (isView) {
				if (msg.what == filter_number.length) {

					/**
					 * 완료하면 창을 닫는다.
					 */
					finish();
				} else {
					setFilter(filter_number[msg.what]);
					// The 400 ms delay gives the view time to render the new filter before the
					// capture.
					mHandler.sendEmptyMessageDelayed(msg.what, 400);

					/**
					 * 눈에 보이지 않는 상태로 넘어가 필터링결과를 화일로 얻는다.
					 */
					isView = false;
				}

			/**
			 * 눈에 보이지 않는 상태
			 */
			} else {

				// In this mode mBitmap is the built-in thumbnail, used here only for its size in
				// the log.
				Log.e("image save", "filterMode=" + msg.what + "("+
						mBitmap.getWidth() +","+ mBitmap.getHeight()+")");

				/**
				 *  PhotoCracker폴더경로얻기
				 */
				String filePath = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES).toString()
						+ "/" + CommonUtils.TEMP_FOLDER_NAME;

				/**
				 * 파일이름을 만든다.
				 */
				String path = filePath + "/filter_thumb_" + filter_number[msg.what] + ".jpg";


				/**
				 * 파일에 기록한다.
				 */
				try {
					Bitmap bitmap = mGpuImageView.capture();
					// Capture and write failures are printed and passed over, so the loop still
					// moves on; the folder must already exist for the file to be created.
					FileOutputStream out = new FileOutputStream(new File(path));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

				/**
				 * 끝이면...
				 */
				if (msg.what == filter_number.length) {

					/**
					 * 창을 닫는다.
					 */
					finish();

				} else {

					/**
					 * 눈에 보이는 상태로 넘어간다.
					 */
					isView = true;
					mHandler.sendEmptyMessageDelayed(msg.what + 1, 400);
				}
			}
		};
	};
}
