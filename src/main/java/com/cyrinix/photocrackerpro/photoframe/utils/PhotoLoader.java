package com.cyrinix.photocrackerpro.photoframe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import com.cyrinix.photocrackerpro.CommonUtils;

import java.io.InputStream;
import java.util.List;

/**
 * What the photo frame and photo card screens share: a photo decoded upright, the size of a
 * frame's art, and the slot rectangles of a downloaded frame.
 */
public class PhotoLoader {

	/** the pixel budget of one photo */
	public static final int MAX_PIXELS = 1280 * 720;

	/**
	 * The photo at uri (file:// or content://) within MAX_PIXELS, turned upright by its EXIF
	 * orientation. Null when it can't be read.
	 */
	public static Bitmap loadPhoto(Context context, Uri uri) {
		Bitmap bitmap = CommonUtils.getBitmap(uri, context, MAX_PIXELS);
		if (bitmap == null) {
			return null;
		}
		int degrees = 0;
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
					degrees = 90;
				else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
					degrees = 180;
				else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
					degrees = 270;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// no EXIF: the photo stays as decoded
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		try {
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			return rotated;
		} catch (OutOfMemoryError e) {
			return bitmap;
		}
	}

	/** the pixel size of a built-in frame's art, read without decoding it */
	public static Point getResourceSize(Context context, int resId) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, bounds);
		return new Point(bounds.outWidth, bounds.outHeight);
	}

	/**
	 * Adds the slots of a downloaded frame to list: slot k is (sx[k], sy[k], ex[k], ey[k]) of the
	 * comma-joined lists ActivityUpdatePhotoFrameBack stores, as fractions of the frame's width and
	 * height. The number of slots is the length of the sx list. Throws NumberFormatException on a
	 * value that is no number, and when the other lists are shorter.
	 */
	public static void addSlots(List<RectF> list, String sxs, String sys, String exs, String eys) {
		if (sxs == null || sxs.trim().length() == 0) {
			return;
		}
		String[] sx = sxs.split(",");
		String[] sy = sys.split(",");
		String[] ex = exs.split(",");
		String[] ey = eys.split(",");
		if (sy.length < sx.length || ex.length < sx.length || ey.length < sx.length) {
			throw new NumberFormatException("slot lists of different lengths");
		}
		for (int k = 0; k < sx.length; k++) {
			list.add(new RectF(Float.parseFloat(sx[k].trim()), Float.parseFloat(sy[k].trim()),
					Float.parseFloat(ex[k].trim()), Float.parseFloat(ey[k].trim())));
		}
	}
}
