/*
 * Stand-in for GPUImage (OpenGL renderer, not run here): holds the bitmap and filter unapplied,
 * takes camera and surface, draws nothing; saves bitmaps as JPEG files with a MediaStore row.
 */
package jp.co.cyberagent.android.gpuimage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

public class GPUImage {
	public enum ScaleType {
		CENTER_INSIDE
	}

	public interface OnPictureSavedListener {
		void onPictureSaved(Uri uri);
	}

	private static final String TAG = "GPUImage";

	private final Context mContext;
	private final GPUImageRenderer mRenderer = new GPUImageRenderer();
	private GPUImageFilter mFilter = new GPUImageFilter();
	private Bitmap mCurrentBitmap;
	private ScaleType mScaleType = ScaleType.CENTER_INSIDE;
	private GLSurfaceView mGlSurfaceView;
	private Camera mCamera;
	/** The view that shows this image, told when the image is set; null for a camera preview. */
	GPUImageView mView;

	public GPUImage(final Context context) {
		mContext = context;
	}

	/** The surface gets the renderer, which draws nothing, so its render mode can be switched. */
	public void setGLSurfaceView(final GLSurfaceView view) {
		mGlSurfaceView = view;
		mGlSurfaceView.setRenderer(mRenderer);
		mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Takes the camera and starts its preview, which the callers leave to this call. No frame is
	 * drawn, so the rotation and flips have nothing to act on.
	 */
	public void setUpCamera(final Camera camera, final int degrees, final boolean flipHorizontal,
			final boolean flipVertical) {
		mCamera = camera;
		mCamera.startPreview();
	}

	public GPUImageRenderer getRender() {
		return mRenderer;
	}

	/** The filter is kept but not applied: images are shown and saved as they are. */
	public void setFilter(final GPUImageFilter filter) {
		mFilter = filter;
	}

	public void setScaleType(final ScaleType scaleType) {
		mScaleType = scaleType;
	}

	public void setImage(final Bitmap bitmap) {
		// The bitmap is kept but never handed to the renderer. In GPUImage the renderer would
		// upload it as a texture and a redraw would be requested.
		mCurrentBitmap = bitmap;
		if (mView != null) {
			mView.onImageSet();
		}
	}

	public void deleteImage() {
		mCurrentBitmap = null;
		if (mView != null) {
			mView.invalidate();
		}
	}

	public Bitmap getmCurrentBitmap() {
		return mCurrentBitmap;
	}

	public void setmCurrentBitmap(final Bitmap currentBitmap) {
		mCurrentBitmap = currentBitmap;
	}

	/**
	 * Writes bitmap as a JPEG to Pictures/folderName/fileName, adds a MediaStore row for it and
	 * then calls the listener on the main thread with the row's Uri. Nothing is called if the
	 * file cannot be written.
	 */
	public void saveToPictures(final Bitmap bitmap, final String folderName, final String fileName,
			final OnPictureSavedListener listener) {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(path, folderName + "/" + fileName);
		// Everything here runs on the calling thread, unlike GPUImage, whose saveToPictures writes
		// the file in a background task.
		if (saveJpeg(bitmap, file)) {
			final Uri uri = insertImage(mContext.getContentResolver(), fileName,
					System.currentTimeMillis(), null, file);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onPictureSaved(uri);
				}
			});
		}
	}

	/** Writes bitmap to file as a JPEG, making its folder first; false if it cannot be written. */
	static boolean saveJpeg(final Bitmap bitmap, final File file) {
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
			return false;
		}
	}

	/** Adds a MediaStore row for a JPEG file just written and returns its Uri. */
	static Uri insertImage(final ContentResolver cr, final String title, final long dateTaken,
			final Location location, final File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			// From Android 10 the media provider refuses a file path; the row then names no file.
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		}
		values.put(MediaStore.Images.Media.SIZE, file.length());
		if (location != null) {
			values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
			values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
		}
		return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
