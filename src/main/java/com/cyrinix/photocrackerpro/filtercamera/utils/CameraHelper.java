/*
 * Answers from the static android.hardware.Camera API without opening a camera. The facing checks
 * scan every camera id, and the orientation combines the display's rotation with the chosen
 * camera's mounting angle.
 */
package com.cyrinix.photocrackerpro.filtercamera.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/** Which cameras the device has, and how far a camera's preview is turned against the screen. */
public class CameraHelper {

	public CameraHelper(Context context) {
	}

	public boolean hasFrontCamera() {
		return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public boolean hasBackCamera() {
		return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	private boolean hasCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Stops at the first camera facing that way; a device with no cameras gives false.
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == facing) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The degrees the preview of camera cameraId must turn to stand upright on the activity's
	 * display. No mirroring is taken off for the front camera: the renderer flips it itself.
	 */
	public int getCameraDisplayOrientation(Activity activity, int cameraId) {
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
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
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: a front camera mounted at 270 on a display turned 90 gives 0, and a back
			// camera mounted at 90 on the same display also gives 0.
			return (info.orientation + degrees) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}
}
