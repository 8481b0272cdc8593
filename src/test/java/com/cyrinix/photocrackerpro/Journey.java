/*
 * Gives the app's Robolectric tests a driver that moves through screens the way a user and the
 * system would. Each screen is built from the intent the previous one recorded with Robolectric,
 * so launch, follow and returnResult must be called in the order the app starts its screens, and
 * each one drains the main looper first so that posted clicks have made their starts. The touch
 * helpers build MotionEvents and advance the looper's clock between them. The host helpers seed
 * MediaStore rows, JPEG files and the UpdateServer.SETTING system property, and the picture
 * helpers make bitmaps and compare them. Every member is static.
 */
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import updateserver.UpdateServer;

/**
 * Test helper: drives the app as its user does, from the launcher's start screen through each
 * screen the app itself starts, handing results back as Android would; the user's touches, the
 * host's photos and update server, and pictures of the screens to look at.
 */
public final class Journey {

	private Journey() {
	}

	// ---- screens

	/** The start screen as the launcher opens it, with storage, phone and camera granted. */
	public static MainActivity launch() {
		// The permissions are granted on the shadow application before the activity is built, so
		// any check the screen makes during create or resume already sees them granted.
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS,
				Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA);
		// Uses the manifest's launcher intent, carrying the action and category a home screen
		// sends, rather than a bare component intent; it is null if no activity is marked as the
		// launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start, resume and being made visible, so its
		// views are attached to a window before the caller touches them.
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** The start screen's side menu, the entry tapped, and the screen that entry opens. */
	public static <T extends Activity> T fromMenu(int entry, Class<T> screen) {
		MainActivity main = launch();
		main.findViewById(R.id.imgMenu).performClick();
		MenuActivity menu = follow(main, MenuActivity.class);
		menu.findViewById(entry).performClick();
		// The tap must have finished the menu, which returnResult asserts; the start screen's
		// handling of the menu's result is what starts the entry's screen, and follow then picks
		// that start up from the start screen.
		returnResult(main, menu);
		return follow(main, screen);
	}

	/** The screen that {@code from} started last, created and shown from the intent it was given. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Pending looper work runs first, because a click may post its startActivity instead of
		// making it at once.
		ShadowLooper.idleMainLooper();
		// getNextStartedActivity takes the intent off Robolectric's record, so a second follow on
		// the same screen sees the start after it; null means nothing more was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// A fresh controller builds the screen from that intent, so its extras reach getIntent().
		// The caller is not linked to the new instance, which is why results must be handed back
		// through returnResult.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/**
	 * Hands {@code callee}'s result back to {@code caller}, which started it for a result; callee
	 * must have finished. The request is the latest one for callee's screen (named, or the one the
	 * system picks for it), whatever was started since.
	 */
	public static void returnResult(Activity caller, Activity callee) {
		ShadowLooper.idleMainLooper();
		// On a device a result is only delivered after the callee finishes, so an unfinished
		// callee fails here instead of passing on a result it may still change.
		assertTrue(callee.getClass().getSimpleName() + " has not finished", callee.isFinishing());
		ShadowActivity.IntentForResult request;
		// Each pass pops one recorded start and drops it if its request code is negative (a plain
		// startActivity) or if its intent resolves to another component. For example, with the
		// starts [plain X, Y for result 5], a call for Y pops X, skips it and stops on Y. Skipped
		// entries are lost to any later follow. If the record runs out, the assert fails instead
		// of looping forever.
		do {
			// Robolectric lists every start of the app here, newest first to come, for a result or not (-1)
			request = shadowOf(caller).getNextStartedActivityForResult();
			assertNotNull(callee.getClass().getSimpleName() + " was not started for a result from "
					+ caller.getClass().getSimpleName(), request);
		} while (request.requestCode < 0
				|| !callee.getComponentName().equals(request.intent.resolveActivity(caller.getPackageManager())));
		// receiveResult calls the caller's onActivityResult with the request code that was found,
		// plus the code and intent the callee passed to setResult.
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
		// Drains what the caller posts in response, such as its next startActivity, so that follow
		// can read it.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Answers the permission request {@code activity} has open as its user would in the system
	 * dialog, granting or refusing every permission asked, and hands the answer back as Android does.
	 */
	public static void answerPermissions(Activity activity, boolean grant) {
		// requestPermissions records a start for a result that holds the asked names, and this
		// takes the next such start; if that start is not a permission request, names is null and
		// the following line throws.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("no permission request from " + activity.getClass().getSimpleName(), request);
		String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		int[] results = new int[names.length];
		Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		// Granting on the shadow application before the result arrives means a checkSelfPermission
		// made in onRequestPermissionsResult already sees the grant; a refusal leaves earlier
		// grants as they were.
		if (grant) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
		}
		// Activity turns a result that carries the names and per-name results into
		// onRequestPermissionsResult for the recorded request code.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
						.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
		ShadowLooper.idleMainLooper();
	}

	// ---- time

	/** Runs the main looper's clock on, so animations and delayed messages play out. */
	public static void idle(long ms) {
		// Advances the looper's fake clock by ms and runs every message that comes due in that
		// span, with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Draws the screen's window as Android would, which fails on a bitmap it shows that was recycled. */
	public static Bitmap draw(Activity screen) {
		View window = screen.getWindow().getDecorView();
		// Uses the decor view's current size, so the screen must already be laid out; a width or
		// height of zero makes createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		return picture;
	}

	/** Runs the clock on as {@link #idle} does, drawing the screen every 10 ms on the way. */
	public static void drawFor(Activity screen, long ms) {
		// Works in 10 ms steps, rounded up: ms = 25 draws three times and advances the clock 30
		// ms.
		for (long t = 0; t < ms; t += 10) {
			idle(10);
			draw(screen);
		}
	}

	/**
	 * Runs the main looper until {@code done} holds, while background work (AsyncTasks, downloads)
	 * goes on; its clock runs on with the wait, so delayed messages come due.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// The limit is 20 s of wall-clock time, because the looper's fake clock is advanced by
		// hand and could never time out on its own.
		long end = System.currentTimeMillis() + 20000;
		// done is checked before the first pass, so a condition that already holds returns at
		// once. Each pass runs 50 ms of looper time, then sleeps 20 ms of real time so background
		// threads can progress and post their results. An exception thrown by done propagates.
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(50);
			Thread.sleep(20);
		}
	}

	// ---- the user's touches

	/** One touch event of v, a finger at each (x, y) pair, in v's coordinates. */
	public static void touch(View v, int action, float... xy) {
		// Pairs are read in order, so (10, 20, 30, 40) gives pointer 0 at (10, 20) and pointer 1
		// at (30, 40); an odd trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the order of the pairs, so a later event with the same pairs
			// keeps each finger's id.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. action is passed as given, so for a second finger
		// the caller must encode the pointer index in an ACTION_POINTER_DOWN. Meta state, buttons,
		// device, edge flags, source and flags are all 0.
		MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger's tap at (x, y) of v, then the wait that tells it from a double tap. */
	public static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		// 400 ms is past the platform's default double-tap timeout of 300 ms, so a GestureDetector
		// settles the touch as a single tap before the next gesture begins.
		idle(400);
	}

	/** Two taps at (x, y) of v in quick succession, then the same wait. */
	public static void doubleTap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		// 60 ms between the taps is inside the double-tap window, and the trailing wait inside tap
		// ends the gesture.
		idle(60);
		tap(v, x, y);
	}

	/** A finger's drag over v from (x0, y0) to (x1, y1), a frame between its moves. */
	public static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		// Makes four equal moves, about one display frame apart; from (0, 0) to (100, 40) they
		// land at (25, 10), (50, 20), (75, 30) and (100, 40).
		for (int i = 1; i <= 4; i++) {
			idle(16);
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
		}
		idle(16);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
		// Lets whatever the release posted play out before the next gesture.
		idle(400);
	}

	/** A tap on the shown item at position of a list, a framework AdapterView or a Sephiroth one. */
	public static void clickItem(View list, int position) {
		// The wait before lets a list that was just filled lay out its rows, and the wait after
		// runs the work the click posts.
		idle(50);
		boolean framework = list instanceof android.widget.AdapterView;
		// A framework AdapterView's children are only its visible rows, offset by the first
		// visible position: with first = 5, position 7 is child 2. The other kind is read from
		// child 0, so position must be on screen there too.
		int first = framework ? ((android.widget.AdapterView<?>) list).getFirstVisiblePosition() : 0;
		View item = ((ViewGroup) list).getChildAt(position - first);
		assertNotNull("item " + position, item);
		if (framework) {
			android.widget.AdapterView<?> adapterView = (android.widget.AdapterView<?>) list;
			// performItemClick calls the list's item-click listener directly, bypassing touch
			// handling, and passes the id the adapter gives for that position.
			adapterView.performItemClick(item, position, adapterView.getItemIdAtPosition(position));
		} else {
			it.sephiroth.android.library.widget.AdapterView<?> adapterView = (it.sephiroth.android.library.widget.AdapterView<?>) list;
			adapterView.performItemClick(item, position, ((Adapter) adapterView.getAdapter()).getItemId(position));
		}
		idle(50);
	}

	/**
	 * Robolectric runs view animations outside drawing, so a view its animation's end removes
	 * stays among its parent's disappearing children, which a device's next frame drops.
	 */
	public static void endAnimations(View v) {
		// Walks the whole tree depth first and leaves non-group views alone; call it after the
		// animations have run and before drawing or counting children.
		if (v instanceof ViewGroup) {
			((ViewGroup) v).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				endAnimations(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	// ---- the host

	/**
	 * What a new process of the app starts with, for the statics Robolectric keeps from test to test:
	 * no collage cells (a collage's onDestroy empties them), and no downloads in the update folders
	 * (CommonUtils fixes its paths once, in the first test's storage).
	 */
	public static void freshProcess() {
		// The arrays are emptied in place, so any reference held to them stays valid and keeps its
		// length.
		Arrays.fill(WorkSpace.imageUris, null);
		Arrays.fill(WorkSpace.imageBitmaps, null);
		// Removes the folder above the sticker folder and everything in it, so the app has to
		// create its update folders again.
		delete(new File(CommonUtils.PHOTOCRACKER_UPDATE_STICKER_FOLDER).getParentFile());
	}

	/**
	 * Children are deleted before their folder, since File.delete fails on a non-empty directory;
	 * a plain file or a missing path lists as null and is just deleted. Failures are ignored.
	 */
	private static void delete(File file) {
		File[] inside = file.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++) {
			delete(inside[i]);
		}
		file.delete();
	}

	/** The update server stand-in on loopback, the app's hosts sent to it. */
	public static UpdateServer startServer() throws Exception {
		UpdateServer server = new UpdateServer(0);
		server.start();
		// The property stays set until stopServer clears it, so every startServer needs a matching
		// stopServer, even after a failure.
		System.setProperty(UpdateServer.SETTING, server.url());
		return server;
	}

	/** The app's hosts as written again, and the server, if one was started, stopped. */
	public static void stopServer(UpdateServer server) {
		// The property is cleared first, so it is gone even if stop throws; a null server is
		// accepted so that an @After still works when startServer failed.
		System.clearProperty(UpdateServer.SETTING);
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Puts a JPEG of picture into the host's shared DCIM/FOLDER as a camera app does (a MediaStore
	 * row, then the bytes through it), added at addedSeconds and taken at lat, lon, with the folder
	 * columns a device's media store fills in; returns the file path the row gives.
	 */
	public static String storePhoto(String folder, String name, Bitmap picture, long addedSeconds, double lat,
			double lon) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + folder);
		// Inserting with RELATIVE_PATH lets the media store choose the file, and the bytes are
		// then written through the row's uri, as a scoped-storage camera app does.
		Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = resolver.openOutputStream(row)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		String path;
		// The DATA column holds the absolute path chosen for the row, which the test also returns.
		try (Cursor cursor = resolver.query(row, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			path = cursor.getString(0);
		}
		String dir = new File(path).getParent();
		ContentValues more = new ContentValues();
		// These go in a second update because SIZE needs the file, which only has its bytes after
		// the write; DATE_ADDED is in seconds.
		more.put(MediaStore.Images.Media.DATE_ADDED, addedSeconds);
		more.put(MediaStore.Images.Media.SIZE, new File(path).length());
		// The id is the decimal hash of the lower-cased folder path, so photos in one folder share
		// an id.
		more.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(dir.toLowerCase(Locale.ROOT).hashCode()));
		more.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
		more.put(MediaStore.Images.Media.LATITUDE, lat);
		more.put(MediaStore.Images.Media.LONGITUDE, lon);
		resolver.update(row, more, null, null);
		return path;
	}

	/** The same in DCIM/Camera, added now, taken nowhere. */
	public static String storePhoto(String name, Bitmap picture) throws Exception {
		// Seconds since the epoch, with 0, 0 as the place.
		return storePhoto("Camera", name, picture, System.currentTimeMillis() / 1000, 0, 0);
	}

	/** A JPEG of picture written to file, its folder made. */
	public static File writeJpeg(File file, Bitmap picture) throws Exception {
		// The result of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
		// constructor throws.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	// ---- pictures

	/** w x h, the left half one colour and the right half another. */
	public static Bitmap halves(int w, int h, int left, int right) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The whole bitmap takes the right colour first and the left half is painted over it; for
		// an odd width such as 5, the left part is w / 2 = 2 columns wide and the right part 3.
		b.eraseColor(right);
		Paint paint = new Paint();
		paint.setColor(left);
		new Canvas(b).drawRect(0, 0, w / 2, h, paint);
		return b;
	}

	/** Whether two colours are alike: each of red, green and blue less than 40 apart. */
	public static boolean near(int a, int b) {
		// Alpha is not compared. For #102030 against #382f20 the differences are 40, 15 and 16, so
		// they are not near, because red differs by exactly 40.
		return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 40;
	}

	public static void assertColor(int expected, int actual) {
		// The message shows both colours as eight hex digits, alpha included, even though alpha
		// plays no part in the check.
		assertTrue(String.format("#%08x is not near #%08x", actual, expected), near(expected, actual));
	}

	/** A picture of the screen as target/NAME.png, for a person to look at. */
	public static File screenshot(Activity screen, String name) throws Exception {
		Bitmap picture = draw(screen);
		// The path is relative to the working directory, and the target folder must already exist
		// there, since FileOutputStream does not create folders; PNG is lossless, so the quality
		// of 100 has no effect.
		File out = new File("target", name + ".png");
		try (FileOutputStream png = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		return out;
	}
}
