/*
 * Stand-in for GPUImageView (OpenGL renderer, not run here): a View showing the current bitmap
 * unfiltered, sending message 92 when an image is set, capturing and saving the bitmap as it is.
 */
package jp.co.cyberagent.android.gpuimage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Draws with a Canvas rather than OpenGL. GPUImage's GPUImageView is a FrameLayout holding a
 * GLSurfaceView that renders the filtered image. This View instead paints, in onDraw, the bitmap
 * its GPUImage holds. As a result, setFilter and setScaleType only cause a redraw of the same
 * picture, and the scale type is never applied.
 */
public class GPUImageView extends View {
	public interface OnPictureSavedListener {
		void onPictureSaved(Uri uri);
	}

	/** Sent to the handler given to setmHandler each time an image is set. */
	private static final int MSG_IMAGE_SET = 92;
	private static final String TAG = "GPUImageView";

	private final GPUImage mGPUImage;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Handler mHandler;
	private float mRatio = 0.0f;
	private Rotation mRotation = Rotation.NORMAL;
	private boolean mFlipHorizontal;
	private boolean mFlipVertical;

	public GPUImageView(final Context context) {
		this(context, null);
	}

	public GPUImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mGPUImage = new GPUImage(context);
		mGPUImage.mView = this;
	}

	/** With a ratio (width / height) other than 0 the view takes the largest such box it can. */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mRatio != 0.0f) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			if (width / mRatio <= height) {
				height = Math.round(width / mRatio);
			} else {
				width = Math.round(height * mRatio);
			}
			setMeasuredDimension(width, height);
		}
	}

	/** CENTER_INSIDE: the whole bitmap, turned and flipped as set, as large as fits, centred. */
	@Override
	protected void onDraw(final Canvas canvas) {
		Bitmap bitmap = mGPUImage.getmCurrentBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		boolean sideways = mRotation == Rotation.ROTATION_90 || mRotation == Rotation.ROTATION_270;
		float imageWidth = sideways ? bitmap.getHeight() : bitmap.getWidth();
		float imageHeight = sideways ? bitmap.getWidth() : bitmap.getHeight();
		float scale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
		canvas.save();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		// The constants are in quarter turns clockwise, NORMAL first.
		canvas.rotate(mRotation.ordinal() * 90);
		canvas.scale(mFlipHorizontal ? -scale : scale, mFlipVertical ? -scale : scale);
		canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, mPaint);
		canvas.restore();
	}

	void onImageSet() {
		invalidate();
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_IMAGE_SET);
		}
	}

	public void setmHandler(final Handler handler) {
		mHandler = handler;
	}

	public GPUImage getmGPUImage() {
		return mGPUImage;
	}

	public GPUImage getGPUImage() {
		return mGPUImage;
	}

	public void setFilter(final GPUImageFilter filter) {
		mGPUImage.setFilter(filter);
		invalidate();
	}

	public void setImage(final Bitmap bitmap) {
		mGPUImage.setImage(bitmap);
	}

	/** Loads the image at uri (a file or content Uri); nothing is set if it cannot be read. */
	public void setImage(final Uri uri) {
		try {
			// Decodes on the calling thread at the bitmap's full size, where GPUImage loads a Uri
			// in a background task, scaled to the view.
			InputStream in = getContext().getContentResolver().openInputStream(uri);
			try {
				setDecoded(BitmapFactory.decodeStream(in), uri);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + uri, e);
		}
	}

	/** Loads the image in file; nothing is set if it cannot be read. */
	public void setImage(final File file) {
		// Also decoded on the calling thread; GPUImage loads files in a background task too.
		setDecoded(BitmapFactory.decodeFile(file.getAbsolutePath()), file);
	}

	private void setDecoded(final Bitmap bitmap, final Object source) {
		if (bitmap == null) {
			Log.e(TAG, "cannot decode " + source);
			return;
		}
		setImage(bitmap);
	}

	public void setScaleType(final GPUImage.ScaleType scaleType) {
		mGPUImage.setScaleType(scaleType);
		invalidate();
	}

	/** Width / height the view keeps to, or 0 for the size its layout gives it. */
	public void setRatio(final float ratio) {
		mRatio = ratio;
		requestLayout();
	}

	public void setRotation(final Rotation rotation, final boolean flipHorizontal,
			final boolean flipVertical) {
		mRotation = rotation;
		mFlipHorizontal = flipHorizontal;
		mFlipVertical = flipVertical;
		invalidate();
	}

	public void requestRender() {
		invalidate();
	}

	/** A copy of the current bitmap, at its own size; the caller may recycle it. */
	public Bitmap capture() throws InterruptedException {
		// Copies the stored bitmap, whereas GPUImage's capture reads the rendered, filtered frame
		// back from the GL surface at the view's size.
		return mGPUImage.getmCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Writes the current bitmap, flipped as asked, as the JPEG directory/filename (an absolute
	 * folder) and then calls the listener on the main thread with the file's Uri. No MediaStore
	 * row is added; nothing is called if the file cannot be written.
	 */
	public void saveNoReg(final ContentResolver cr, final String title, final long dateTaken,
			final Location location, final String directory, final String filename,
			final OnPictureSavedListener listener, final boolean flipHorizontal,
			final boolean flipVertical) {
		File file = new File(directory, filename);
		if (saveFlipped(file, flipHorizontal, flipVertical)) {
			postSaved(listener, Uri.fromFile(file));
		}
	}

	/** As saveNoReg, and adds a MediaStore row for the file; the listener gets the row's Uri. */
	public void addImage(final ContentResolver cr, final String title, final long dateTaken,
			final Location location, final String directory, final String filename,
			final OnPictureSavedListener listener, final boolean flipHorizontal,
			final boolean flipVertical) {
		File file = new File(directory, filename);
		if (saveFlipped(file, flipHorizontal, flipVertical)) {
			postSaved(listener, GPUImage.insertImage(cr, title, dateTaken, location, file));
		}
	}

	private boolean saveFlipped(final File file, final boolean flipHorizontal,
			final boolean flipVertical) {
		Bitmap bitmap = mGPUImage.getmCurrentBitmap();
		if (!flipHorizontal && !flipVertical) {
			return GPUImage.saveJpeg(bitmap, file);
		}
		Matrix flip = new Matrix();
		flip.setScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
		Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				flip, true);
		boolean saved = GPUImage.saveJpeg(flipped, file);
		flipped.recycle();
		return saved;
	}

	private void postSaved(final OnPictureSavedListener listener, final Uri uri) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPictureSaved(uri);
			}
		});
	}
}
