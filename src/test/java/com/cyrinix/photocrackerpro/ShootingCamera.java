/*
 * Replaces Robolectric's Camera shadow so that a capture delivers a JPEG that can be decoded.
 * install() writes the camera infos and the parameter lists the app can choose from, startPreview
 * records the camera in the static previewing field, and takePicture builds the picture from the
 * camera's parameters at the moment of the shot, so a picture size and rotation the app sets
 * beforehand shape the result. The picture is delivered synchronously, inside takePicture.
 */
package com.cyrinix.photocrackerpro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Test helper: Robolectric's camera, which answers takePicture with an empty JPEG, made to deliver
 * a real one, as a sensor does: a picture of the set picture size, blue with a red mark in its top
 * left quarter and a green one in its top right quarter, tagged with the EXIF orientation that the
 * rotation parameter asks for. install() gives the device a back camera 0 and a front camera 1.
 */
@Implements(Camera.class)
public class ShootingCamera extends ShadowCamera {

	/** the camera whose preview runs now, or ran last */
	public static Camera previewing;

	/**
	 * Robolectric injects the Camera this shadow belongs to, and its parameters are read at
	 * capture time.
	 */
	@RealObject
	private Camera real;

	public static void install() {
		// Earlier infos are cleared, so ids 0 and 1 from the loop are the only cameras, each with
		// facing equal to its id.
		ShadowCamera.clearCameraInfo();
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
			// Each camera is opened only to write its supported sizes, focus and flash modes into
			// its parameters, then released so the app can open it.
			Camera camera = Camera.open(id);
			Camera.Parameters p = camera.getParameters();
			p.set("picture-size-values", "640x480,1280x960");
			p.set("preview-size-values", "640x480");
			p.set("focus-mode-values", "auto");
			p.set("flash-mode-values", id == 0 ? "off,auto,torch" : "off,torch");
			p.set("flash-mode", "off");
			camera.setParameters(p);
			camera.release();
		}
		// Reset so that no preview appears to have run since install.
		previewing = null;
	}

	@Implementation
	protected void startPreview() {
		super.startPreview();
		previewing = real;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		// The shutter callback runs first, as on a device; raw is never called, and jpeg must not
		// be null.
		if (shutter != null) {
			shutter.onShutter();
		}
		jpeg.onPictureTaken(picture(real.getParameters()), real);
	}

	private static byte[] picture(Camera.Parameters p) {
		Camera.Size size = p.getPictureSize();
		Bitmap sensor = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		sensor.eraseColor(Color.BLUE);
		Canvas canvas = new Canvas(sensor);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		// Red covers the top left quarter and green the top right, while the bottom half stays
		// blue: for 640x480, red spans x 0–320, y 0–240.
		canvas.drawRect(0, 0, size.width / 2f, size.height / 2f, paint);
		paint.setColor(Color.GREEN);
		canvas.drawRect(size.width / 2f, 0, size.width, size.height / 2f, paint);
		String rotation = p.get("rotation");
		// A missing rotation counts as 0, and any value other than 90, 180 or 270 is tagged as
		// normal.
		int degrees = rotation == null ? 0 : Integer.parseInt(rotation);
		try {
			// This ExifInterface is opened on a path and saveAttributes rewrites that file, so the
			// JPEG goes through a temporary file and is read back.
			File file = File.createTempFile("sensor", ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				sensor.compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(degrees == 90
					? ExifInterface.ORIENTATION_ROTATE_90 : degrees == 180 ? ExifInterface.ORIENTATION_ROTATE_180
					: degrees == 270 ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_NORMAL));
			exif.saveAttributes();
			byte[] jpeg = Files.readAllBytes(file.toPath());
			file.delete();
			return jpeg;
		} catch (Exception e) {
			// Checked I/O errors are wrapped, since the callback cannot throw them.
			throw new RuntimeException(e);
		}
	}
}
