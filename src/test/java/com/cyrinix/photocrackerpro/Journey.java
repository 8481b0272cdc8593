package com.cyrinix.photocrackerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * Test helper: drives the app as its user does, from the launcher's start screen through each
 * screen the app itself starts, handing results back as Android would.
 */
public final class Journey {

	private Journey() {
	}

	/** The start screen as the launcher opens it, with storage, phone and camera granted. */
	public static MainActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS,
				Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** The screen that {@code from} started last, created and shown from the intent it was given. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/**
	 * Hands {@code callee}'s result back to {@code caller}, which started it for a result; callee
	 * must have finished.
	 */
	public static void returnResult(Activity caller, Activity callee) {
		ShadowLooper.idleMainLooper();
		assertTrue(callee.getClass().getSimpleName() + " has not finished", callee.isFinishing());
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result from " + caller.getClass().getSimpleName(), request);
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Puts a JPEG of picture into the host's shared Pictures/Camera folder as a camera app does
	 * (a MediaStore row, then the bytes through it) and returns the file path the row gives.
	 */
	public static String storePhoto(String name, Bitmap picture) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Camera");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = resolver.openOutputStream(row)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		try (Cursor cursor = resolver.query(row, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}

	/** Runs the main looper until {@code done} holds, while background work (AsyncTasks, downloads) goes on. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/**
	 * Answers the permission request {@code activity} has open as its user would in the system
	 * dialog, granting or refusing every permission asked, and hands the answer back as Android does.
	 */
	public static void answerPermissions(Activity activity, boolean grant) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("no permission request from " + activity.getClass().getSimpleName(), request);
		String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		int[] results = new int[names.length];
		Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (grant) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
		}
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
						.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
		ShadowLooper.idleMainLooper();
	}
}
