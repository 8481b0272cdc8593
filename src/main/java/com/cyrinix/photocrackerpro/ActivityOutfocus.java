/*
 * Builds an out-of-focus edit. The photo is blurred as a whole on a small copy, and then each
 * pixel is mixed between the sharp copy and the blurred one by its distance from a focus point.
 * The blur bar reruns handleBlur, which rebuilds blurImage and then mixes. The size bar and a
 * lifted finger rerun only handleFocus, which reuses the last blurImage, so handleBlur must run
 * once before any mix. This screen owns bitImage, blurImage and resultImage and recycles all three
 * before it finishes, so the result is copied out to CommonUtils.imgBitmap first.
 */
package com.cyrinix.photocrackerpro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cyrinix.photocrackerpro.utills.SMLog;

import jp.co.cyberagent.android.gpuimage.GaussianFilter;

/**
 * 아웃포커싱: keeps a round spot of the photo sharp and blurs the rest. The spot is where the user
 * taps; one bar sets its size, the other the blur. Works like ActivityWhiting: the photo comes in
 * CommonUtils.imgBitmap, and OK puts the result back there and answers RESULT_OK with "path".
 */
public class ActivityOutfocus extends Activity implements View.OnClickListener {

	/** The blur runs on a copy whose long side is at most this, then is scaled back up. */
	private static final int BLUR_SIDE = 256;

	private ImageView mImageView;
	private SeekBar mSeekFocus;
	private SeekBar mSeekBlur;
	private String path;

	/** the sharp photo, blurred all over, and the mix of the two that is shown and kept */
	private Bitmap bitImage, blurImage, resultImage;

	/** the sharp spot's centre, as fractions of the photo's width and height */
	private float focusX = 0.5f, focusY = 0.5f;

	/**
	 * Mixes the sharp and blurred pixels (both width * height) by the distance from (cx, cy):
	 * sharp within radius - band, blurred from radius on, a smoothstep ramp between. The result
	 * is written into sharp, which is returned.
	 */
	public static int[] mix(int[] sharp, int[] blurred, int width, int height, float cx, float cy,
			float radius, float band) {
		// handleFocus passes a band of 0.4 of the radius, so inner stays positive and radius -
		// inner is never zero for a radius above 0. Example: a 1000x800 photo at size 4 gives
		// radius 800 * 0.34 = 272, band 108.8 and inner 163.2.
		float inner = Math.max(0, radius - band);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				// Distances are taken from each pixel's centre, hence the + 0.5.
				float d = (float) Math.hypot(x + 0.5f - cx, y + 0.5f - cy);
				// Inside the inner circle the sharp pixel is kept unchanged.
				if (d <= inner) {
					continue;
				}
				if (d >= radius) {
					sharp[i] = blurred[i];
					continue;
				}
				// t runs from 0 at inner to 1 at radius, and the smoothstep curve makes the ramp
				// start and end flat. Example: d = 217.6 in the case above gives t = 0.5, which
				// smoothstep leaves at 0.5.
				float t = (d - inner) / (radius - inner);
				t = t * t * (3 - 2 * t);
				int s = sharp[i], b = blurred[i];
				int out = 0;
				// Each of the four bytes, alpha included, is blended on its own. The result lies
				// between the two byte values, so it fits back in 8 bits. Example: 200 and 100 at
				// t = 0.5 give 150.
				for (int shift = 0; shift < 32; shift += 8) {
					int cs = (s >>> shift) & 0xff, cb = (b >>> shift) & 0xff;
					out |= Math.round(cs + (cb - cs) * t) << shift;
				}
				sharp[i] = out;
			}
		}
		return sharp;
	}

	/** Gaussian blur of a pixel array in place, rows then columns, edges clamped. */
	private static class Blur extends GaussianFilter {
		Blur(float radius) {
			setRadius(radius);
		}

		int[] filter(int[] pixels, int width, int height) {
			int[] out = new int[pixels.length];
			// The first pass writes its result transposed into out, which is why the second pass
			// swaps width and height. After both passes, pixels is back in row order and blurred
			// in both directions.
			convolveAndTranspose(kernel, pixels, out, width, height, alpha, alpha && premultiplyAlpha, false, CLAMP_EDGES);
			convolveAndTranspose(kernel, out, pixels, height, width, alpha, false, alpha && premultiplyAlpha, CLAMP_EDGES);
			return pixels;
		}
	}

	/**
	 * Blurs src as a whole, strength 0..10 giving a radius of up to a tenth of its long side. The
	 * work is done at most BLUR_SIDE pixels long and scaled back to src's size.
	 */
	public static Bitmap blur(Bitmap src, int strength) {
		int w = src.getWidth(), h = src.getHeight();
		// Example: a 4000x3000 photo gives scale 0.064 and a 256x192 copy, and strength 5 then
		// gives a radius of 5 * 256 / 100 = 12.8. A photo already within 256 keeps scale 1.
		float scale = Math.min(1f, (float) BLUR_SIDE / Math.max(w, h));
		int sw = Math.max(1, Math.round(w * scale)), sh = Math.max(1, Math.round(h * scale));
		Bitmap small = Bitmap.createScaledBitmap(src, sw, sh, true);
		int[] pixels = new int[sw * sh];
		small.getPixels(pixels, 0, sw, 0, 0, sw, sh);
		new Blur(strength * Math.max(sw, sh) / 100f).filter(pixels, sw, sh);
		Bitmap blurred = Bitmap.createBitmap(pixels, sw, sh, Bitmap.Config.ARGB_8888);
		// createScaledBitmap can hand back src itself when the size is unchanged; recycling it
		// then would destroy the caller's photo.
		if (small != src) {
			small.recycle();
		}
		Bitmap result = Bitmap.createScaledBitmap(blurred, w, h, true);
		// The same holds for the scale back: blurred is only freed when a new bitmap was made.
		if (result != blurred) {
			blurred.recycle();
		}
		return result;
	}

	/** Blurs the photo again at the blur bar's strength, then mixes. */
	private void handleBlur() {
		// The old blur is freed before the new one is made, so two full-size blurs are not held at
		// the same time.
		if (blurImage != null) {
			blurImage.recycle();
		}
		blurImage = blur(bitImage, mSeekBlur.getProgress());
		handleFocus();
	}

	/**
	 * Mixes the sharp and blurred photo round the focus point; the size bar runs the sharp
	 * spot's radius from a tenth to seven tenths of the short side.
	 */
	private void handleFocus() {
		int w = bitImage.getWidth(), h = bitImage.getHeight();
		int[] sharp = new int[w * h];
		int[] blurred = new int[w * h];
		bitImage.getPixels(sharp, 0, w, 0, 0, w, h);
		blurImage.getPixels(blurred, 0, w, 0, 0, w, h);
		// Progress 0 gives a tenth of the short side and each step adds 0.06; the starting value 4
		// gives 0.34.
		float radius = Math.min(w, h) * (0.1f + 0.06f * mSeekFocus.getProgress());
		mix(sharp, blurred, w, h, focusX * w, focusY * h, radius, radius * 0.4f);
		// The old result is recycled only after the view has the new one, so the view never draws
		// a recycled bitmap.
		Bitmap old = resultImage;
		resultImage = Bitmap.createBitmap(sharp, w, h, Bitmap.Config.ARGB_8888);
		mImageView.setImageBitmap(resultImage);
		if (old != null) {
			old.recycle();
		}
	}

	private void recycleAll() {
		// The view is cleared first, so it holds no bitmap that is about to be recycled.
		mImageView.setImageBitmap(null);
		for (Bitmap bitmap : new Bitmap[] { bitImage, blurImage, resultImage }) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		bitImage = blurImage = resultImage = null;
	}

	@Override
	public void onBackPressed() {
		recycleAll();
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgOk:
			// The caller reads the result from CommonUtils.imgBitmap; the intent carries only the path.
			CommonUtils.imgBitmap = resultImage.copy(Bitmap.Config.ARGB_8888, true);
			Intent intent = new Intent();
			intent.putExtra("path", path);
			setResult(Activity.RESULT_OK, intent);
			// recycleAll frees resultImage, which is why the copy above is taken first.
			recycleAll();
			finish();
			break;
		case R.id.imgCancel:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		// Window features must be requested before setContentView; the platform throws if content
		// was already added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_outfocus);
		SMLog.e("DEBUG", String.format("ActivityOutfocus"));

		// The path is only passed back unchanged in the OK result.
		path = getIntent().getStringExtra("path");

		// A copy, so CommonUtils.imgBitmap stays as it was if the screen is cancelled. As in
		// ActivityWhiting, a mirrored camera shot is flipped unless it was picked.
		bitImage = CommonUtils.imgBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (getIntent().getBooleanExtra("hori", false) && !getIntent().getBooleanExtra("isPick", false))
			bitImage = ActivityWhiting.flip(bitImage);

		mImageView = (ImageView) findViewById(R.id.imgView);
		// The view takes the editor's photo size when it is given; the photo keeps its own.
		int layoutWidth = getIntent().getIntExtra("layoutWidth", 0);
		int layoutHeight = getIntent().getIntExtra("layoutHeight", 0);
		if (layoutWidth > 0 && layoutHeight > 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
			params.width = layoutWidth;
			params.height = layoutHeight;
			mImageView.setLayoutParams(params);
		}
		mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The spot follows the finger and is mixed when the finger lifts.
				focusX = Math.max(0, Math.min(1, event.getX() / v.getWidth()));
				// Fractions are used because the view and the photo have different sizes. Clamping
				// keeps a drag past the view's edge on the photo's border.
				focusY = Math.max(0, Math.min(1, event.getY() / v.getHeight()));
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handleFocus();
				}
				// Returning true keeps the move and up events of the gesture coming to this
				// listener.
				return true;
			}
		});

		SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// a blur takes a moment, so a bar is applied when the finger leaves it
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only the blur bar needs a new blur; the size bar reuses the current blurImage.
				if (seekBar == mSeekBlur)
					handleBlur();
				else
					handleFocus();
			}
		};
		mSeekFocus = (SeekBar) findViewById(R.id.seekbarFocus);
		mSeekBlur = (SeekBar) findViewById(R.id.seekbarRange);
		// These values are set before the listeners are attached; the first mix at the end of
		// onCreate reads them.
		mSeekFocus.setProgress(4);
		mSeekBlur.setProgress(5);
		mSeekFocus.setOnSeekBarChangeListener(barListener);
		mSeekBlur.setOnSeekBarChangeListener(barListener);

		findViewById(R.id.imgOk).setOnClickListener(this);
		findViewById(R.id.imgCancel).setOnClickListener(this);

		// This call comes last because it needs the photo, the view and both bars; it builds the
		// first blur and the first result.
		handleBlur();
	}
}
