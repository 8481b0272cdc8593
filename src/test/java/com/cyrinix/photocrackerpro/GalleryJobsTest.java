/*
 * Robolectric tests that put one-colour JPEGs into the media store and then drive the gallery
 * pickers the way a user does: starting from the start screen, opening the picker from a collage,
 * photo frame, editor, photo card or polaroid camera, and picking from each tab. Each test begins
 * in a fresh process. The helpers build photos, then tap, scroll and wait until the image loaders
 * and animations finish. Assertions check the picker's selection state, the result extras it
 * returns or forwards, and the pixels that reach WorkSpace or the next screen. tearDown undoes the
 * two things a test can leave behind: a changed default locale and a running local HTTP server.
 */
package com.cyrinix.photocrackerpro;

import static com.cyrinix.photocrackerpro.Journey.assertColor;
import static com.cyrinix.photocrackerpro.Journey.clickItem;
import static com.cyrinix.photocrackerpro.Journey.endAnimations;
import static com.cyrinix.photocrackerpro.Journey.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryImageData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/**
 * The gallery pickers' jobs, each run from the start screen on photos put into the host's media
 * store (Robolectric's media provider), with the clicks and taps of their user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {

	/**
	 * Fully opaque ARGB colours; JPEG error is absorbed by assertColor, so the photos are compared
	 * by centre pixel rather than exact bytes.
	 */
	private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff;

	/**
	 * Captured at construction so tearDown can restore the default that a locale test changes.
	 */
	private final Locale locale = Locale.getDefault();
	/**
	 * Local HTTP server started only by the SNS test; it stays null otherwise, which is why
	 * tearDown checks it.
	 */
	private HttpServer sns;

	/**
	 * Runs before every test, so no activity or static state carries over from an earlier test.
	 */
	@Before
	public void freshProcess() {
		Journey.freshProcess();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		// The server is stopped with a zero delay so its port is released before the next test.
		if (sns != null)
			sns.stop(0);
	}

	/** A JPEG of one colour put into the media store as a camera app does, dated and placed; its path. */
	static String addPhoto(String folder, String name, int color, long addedSeconds, double lat, double lon) throws Exception {
		// Every photo is 64x48, large enough for a centre pixel that JPEG compression leaves close
		// to the flat colour.
		return Journey.storePhoto(folder, name, plain(color, 64, 48), addedSeconds, lat, lon);
	}

	static Bitmap plain(int color, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Fills every pixel, so the centre colour equals the requested colour before compression.
		b.eraseColor(color);
		return b;
	}

	static byte[] jpeg(int color, int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 95 keeps a flat colour near its original value, which the server's photos are
		// later checked against.
		plain(color, w, h).compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** Local time, in the seconds DATE_ADDED holds. */
	static long at(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// Clearing first zeroes the seconds and milliseconds, so the result is a whole number of
		// seconds with no leftover from the current time.
		c.clear();
		// Calendar months count from zero, so month 3 becomes 2 here; at(2024, 3, 10, 9) is 09:00
		// local time on that day.
		c.set(year, month - 1, day, hour, 0, 0);
		// DATE_ADDED stores seconds, so the milliseconds are divided by 1000.
		return c.getTimeInMillis() / 1000;
	}

	static int centre(Bitmap b) {
		// For a 64x48 photo this reads pixel (32, 24), away from the JPEG block edges at the
		// borders.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static int colorAt(Uri uri) throws Exception {
		// The URI may be a FileProvider content URI or a file URI; the content resolver opens
		// both, and try-with-resources closes the stream.
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
			return centre(BitmapFactory.decodeStream(in));
		}
	}

	static Uri fileProviderUri(String path) {
		// The authority must match the one the app's own results use, or the equality checks
		// against WorkSpace.imageUris fail.
		return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.cyrinix.photocrackerpro.fileprovider", new File(path));
	}

	/** Lets the image loaders deliver and the animations end, as the screen would show them. */
	static void settle(Activity a) throws Exception {
		// Ten rounds of main-looper idling plus real sleeps give background loader threads
		// wall-clock time to post their results, which idling alone does not.
		for (int i = 0; i < 10; i++) {
			idle(50);
			Thread.sleep(20);
		}
		// Ending animations last leaves views in their final state after the loaders have posted
		// their images.
		endAnimations(a.getWindow().getDecorView());
	}

	/** A tap at vx, vy of view v, sent through the window as the touch screen does. */
	static void tap(Activity a, View v, float vx, float vy) {
		int[] pos = new int[2];
		// The view's window position plus the offset gives window coordinates, so the touch passes
		// through the same dispatch as a real tap.
		v.getLocationInWindow(pos);
		Journey.tap(a.getWindow().getDecorView(), pos[0] + vx, pos[1] + vy);
	}

	/** The list scrolled so that the item at position shows, and that item's view. */
	static View row(ListView list, int position) {
		// ListView keeps child views only for the rows on screen, so it has to scroll first, and
		// idling lets the layout happen.
		list.setSelection(position);
		idle(100);
		// Children are indexed from the first visible row, not from the adapter's start, so the
		// position is shifted by getFirstVisiblePosition.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The shown thumbnail of the calendar day under root (tagged with its day of month), or null. */
	static View dayThumb(View root, int day) {
		// A depth-first search that returns the first match; only leaf views are checked, and a
		// ViewGroup's own tag is ignored.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = dayThumb(((ViewGroup) root).getChildAt(i), day);
				if (found != null)
					return found;
			}
			return null;
		}
		Object tag = root.getTag(R.string.key_param3);
		// A view without a tag gives false in the equals, and hidden cells are skipped, so a day
		// number that also appears in a hidden spare row is never matched.
		return root.isShown() && Integer.valueOf(day).equals(tag) ? root : null;
	}

	/** The centre colour of the photo Picasso put into view (its own drawable, not the placeholder). */
	static int loadedColor(ImageView view) throws Exception {
		// Picasso hands finished loads to the main thread in batches after a delay
		Journey.waitFor(() -> view.getDrawable().getClass() != BitmapDrawable.class);
		// The placeholder is exactly a BitmapDrawable and the loaded image a subclass of it, so
		// waiting on the exact class tells the two apart before the cast.
		return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	static String selected(Activity gallery) {
		return ((TextView) gallery.findViewById(R.id.txtGallerySelect)).getText().toString();
	}

	/** Start screen, collage button, the layout picker's sixth layout (three cells): the multi pick. */
	static GalleryAllActivity collageGallery(CollageActivity[] collage) throws Exception {
		// The one-element array works as an out parameter: callers get the collage screen back,
		// and confirm must return the result to it.
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnCollage).performClick();
		collage[0] = Journey.follow(main, CollageActivity.class);
		idle(500);
		// Position 5 is the sixth layout, which has three cells.
		clickItem(collage[0].findViewById(R.id.gridSelectCollage), 5);
		GalleryAllActivity gallery = Journey.follow(collage[0], GalleryAllActivity.class);
		// The requested cell count decides the "N of 3 selected" text and how far the selection
		// slot can move before it wraps.
		assertEquals(3, gallery.getIntent().getIntExtra("count", 0));
		return gallery;
	}

	/** The All tab, then a tap on its photo at position; a pick flies into its slot. */
	static void pickFromAll(GalleryAllActivity gallery, int position) {
		gallery.findViewById(R.id.tabAll).performClick();
		idle(100);
		// Positions count from the newest photo; the wait lets the pick's animation into the slot
		// finish.
		clickItem(gallery.findViewById(R.id.gridGallery), position);
		idle(1000);
	}

	static void confirm(Activity caller, Activity picker) throws Exception {
		picker.findViewById(R.id.imgConfirm).performClick();
		// The picker only finishes after the confirm handler has run, so waiting for finishing
		// comes before the result code is read.
		Journey.waitFor(() -> picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Journey.returnResult(caller, picker);
		// The collage hides its progress view once it has loaded the returned photos into
		// WorkSpace, so the assertions after this see final bitmaps.
		Journey.waitFor(() -> caller.findViewById(R.id.progressWait).getVisibility() == View.GONE);
	}

	@Test
	public void pickPhotosForCollageCells() throws Exception {
		// The DATE_ADDED values are 100 s apart, so the All tab lists blue, green, red at
		// positions 0, 1 and 2.
		String red = addPhoto("Camera", "red.jpg", RED, 1700000000L, 0, 0);
		addPhoto("Camera", "green.jpg", GREEN, 1700000100L, 0, 0);
		String blue = addPhoto("Trip", "blue.jpg", BLUE, 1700000200L, 0, 0);
		CollageActivity[] collage = new CollageActivity[1];
		GalleryAllActivity gallery = collageGallery(collage);
		assertEquals("0 of 3 selected", selected(gallery));

		// newest first: blue, green, red fill the slots in turn, and the selection wraps to the first
		pickFromAll(gallery, 0);
		assertEquals("1 of 3 selected", selected(gallery));
		// mSelPosition is the next slot to fill; after the first pick it moves from 0 to 1.
		assertEquals(1, gallery.mSelPosition);
		pickFromAll(gallery, 1);
		pickFromAll(gallery, 2);
		assertEquals("3 of 3 selected", selected(gallery));
		// After the third pick the slot wraps back to 0 instead of going past the last of the
		// three cells.
		assertEquals(0, gallery.mSelPosition);
		assertEquals(red, gallery.mSelListData.get(2).filepath);

		View strip = gallery.findViewById(R.id.listSelectImages);
		((ViewGroup) strip).getChildAt(1).findViewById(R.id.imgDelete).performClick();
		idle(100);
		assertEquals("2 of 3 selected", selected(gallery));
		// Deleting slot 1's photo moves the next-slot pointer back to that empty slot, and its
		// delete icon is hidden because there is nothing left to delete.
		assertEquals(1, gallery.mSelPosition);
		assertEquals(View.INVISIBLE, ((ViewGroup) strip).getChildAt(1).findViewById(R.id.imgDelete).getVisibility());
		settle(gallery);

		confirm(collage[0], gallery);
		assertEquals(fileProviderUri(blue), WorkSpace.imageUris[0]);
		// An empty cell comes back as an empty URI string, not null, and its bitmap stays null.
		assertEquals("", WorkSpace.imageUris[1].toString());
		assertEquals(fileProviderUri(red), WorkSpace.imageUris[2]);
		assertColor(BLUE, colorAt(WorkSpace.imageUris[0]));
		assertColor(BLUE, centre(WorkSpace.imageBitmaps[0]));
		assertNull(WorkSpace.imageBitmaps[1]);
		assertColor(RED, centre(WorkSpace.imageBitmaps[2]));
		collage[0].findViewById(R.id.imgManualClick).performClick();
		settle(collage[0]);
	}

	@Test
	public void pickOnePhotoReturnsOrForwardsIt() throws Exception {
		String red = addPhoto("Camera", "red.jpg", RED, 1700000000L, 0, 0);
		String green = addPhoto("Camera", "green.jpg", GREEN, 1700000100L, 0, 0);

		// nextmethod 0: the photo frame's card gets the photo back through a FileProvider URI
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnPhotoFrame).performClick();
		PhotoFrameActivity frame = Journey.follow(main, PhotoFrameActivity.class);
		idle(500);
		View card = frame.mCards.get(0);
		tap(frame, card, card.getWidth() / 2f, card.getHeight() / 2f);
		frame.findViewById(R.id.btnPopupGallery).performClick();
		GalleryAllActivity gallery = Journey.follow(frame, GalleryAllActivity.class);
		assertEquals(View.GONE, gallery.findViewById(R.id.layoutBottomBanner).getVisibility());
		pickFromAll(gallery, 0);
		// With nextmethod 0 the picker finishes with a result and does not forward; the pick's
		// newest photo is green, sent as a FileProvider URI string in "path".
		assertEquals(fileProviderUri(green).toString(), shadowOf(gallery).getResultIntent().getStringExtra("path"));
		Journey.returnResult(frame, gallery);
		// Returning the result puts the decoded photo into the card that was tapped, slot 0.
		assertColor(GREEN, centre(frame.mSlotBitmaps.get(0)));
		settle(frame);

		// nextmethod 1, 2: the editor and the photo card, each with the photo's file path
		main = Journey.launch();
		main.findViewById(R.id.btnEdit).performClick();
		gallery = Journey.follow(main, GalleryAllActivity.class);
		// Settling here lets the thumbnails load before the tap, so the pick runs on a fully drawn
		// grid.
		settle(gallery);
		pickFromAll(gallery, 0);
		Intent edit = Journey.follow(gallery, EditActivity.class).getIntent();
		assertEquals(green, edit.getStringExtra("data"));
		// The editor gets the file path directly, not a URI, along with the nextmethod it was
		// opened with and the isPick flag.
		assertEquals(1, edit.getIntExtra("nextmethod", 0));
		assertTrue(edit.getBooleanExtra("isPick", false));

		main = Journey.launch();
		main.findViewById(R.id.btnPhotoCard).performClick();
		gallery = Journey.follow(main, GalleryAllActivity.class);
		// Position 1 is the second-newest photo, red, so the forwarded path shows the position was
		// honoured.
		pickFromAll(gallery, 1);
		assertEquals(red, Journey.follow(gallery, PhotoCardActivity.class).getIntent().getStringExtra("data"));

		// nextmethod 3: the polaroid camera's gallery button, on to the polaroid editor
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera 0 is registered as back-facing so the polaroid camera screen finds a camera when
		// it opens.
		ShadowCamera.addCameraInfo(0, back);
		main = Journey.launch();
		main.findViewById(R.id.btnPolaroid).performClick();
		PortfolioCameraActivity camera = Journey.follow(main, PortfolioCameraActivity.class);
		camera.findViewById(R.id.btn_gallery).performClick();
		gallery = Journey.follow(camera, GalleryAllActivity.class);
		pickFromAll(gallery, 0);
		// nextmethod 3 forwards the newest photo's path to the polaroid editor.
		assertEquals(green, Journey.follow(gallery, PortfolioActivity.class).getIntent().getStringExtra("data"));
	}

	@Test
	public void browseEveryTabAndPickFromEach() throws Exception {
		String[] camera = new String[5];
		// Camera photos are taken at hours 9 to 13 on one day; photo i has colour 0xff200000 +
		// 0x300000 * i, so camera[4] is 0xffe00000.
		for (int i = 0; i < 5; i++)
			camera[i] = addPhoto("Camera", "c" + i + ".jpg", 0xff200000 + 0x300000 * i, at(2024, 3, 10, 9 + i), 0, 0);
		String t1 = addPhoto("Trip", "t1.jpg", BLUE, at(2024, 2, 20, 12), 37.5, 127.0);
		// t2 is about 0.0005 degrees from t1, close enough to share a map marker; t3 lies 0.3
		// degrees east and gets a marker of its own.
		String t2 = addPhoto("Trip", "t2.jpg", 0xff00ffff, at(2024, 2, 20, 11), 37.5005, 127.0005);
		String t3 = addPhoto("Trip", "t3.jpg", 0xffff00ff, at(2024, 1, 5, 12), 37.5, 127.3);
		addPhoto("Shots", "s.jpg", GREEN, at(2023, 12, 1, 12), 0, 0);
		GalleryAllActivity gallery = collageGallery(new CollageActivity[1]);

		// folders in the order the store lists them, with counts, padded to fill the two columns
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		settle(gallery);
		// Three folders fill four cells: the count is padded to an even number for the two-column
		// grid.
		assertEquals(4, grid.getCount());
		assertEquals("Camera (5)", ((TextView) grid.getChildAt(0).findViewById(R.id.txtFolderName)).getText().toString());
		assertEquals("Trip (3)", ((TextView) grid.getChildAt(1).findViewById(R.id.txtFolderName)).getText().toString());
		assertEquals("Shots (1)", ((TextView) grid.getChildAt(2).findViewById(R.id.txtFolderName)).getText().toString());
		// the blank cell that pads the grid is no folder
		clickItem(grid, 3);
		// Tapping the padding cell leaves the picker on screen 0, the folder list.
		assertEquals(0, gallery.mScreenNo);
		grid.getChildAt(1).findViewById(R.id.imgThumb).performClick();
		grid = (GridView) gallery.findViewById(R.id.gridGallery);
		// The Trip folder lists its three photos newest first: t1, t2, t3.
		assertEquals(3, grid.getCount());
		clickItem(grid, 2);
		idle(1000);
		// t3 sits at position 2 as the oldest Trip photo and fills the first empty slot, 0.
		assertEquals(t3, gallery.mSelListData.get(0).filepath);
		gallery.onBackPressed();
		assertEquals(0, gallery.mScreenNo);

		// all photos, newest first
		pickFromAll(gallery, 0);
		// Back on the All list, position 0 is camera[4], the newest photo (13:00), which fills
		// slot 1.
		assertEquals(camera[4], gallery.mSelListData.get(1).filepath);

		// months as calendars; a day's thumbnail (its newest photo) opens that day's photos
		gallery.findViewById(R.id.tabMonth).performClick();
		ListView months = (ListView) gallery.findViewById(R.id.listMonth);
		// Four months hold photos: the March, February and January photos, plus the December photo
		// of the year before, newest month first.
		assertEquals(4, months.getCount());
		View march = row(months, 0);
		assertEquals("3/2024", ((TextView) march.findViewById(R.id.txtDate)).getText().toString());
		assertEquals("5 photos", ((TextView) march.findViewById(R.id.txtCount)).getText().toString());
		// The day-10 thumbnail shows that day's newest photo, camera[4] at 13:00, whose colour is
		// 0xff200000 + 4 * 0x300000 = 0xffe00000.
		assertColor(0xffe00000, loadedColor((ImageView) dayThumb(march, 10)));
		settle(gallery);
		dayThumb(row(months, 1), 20).performClick();
		grid = (GridView) gallery.findViewById(R.id.gridGallery);
		// Day 20 of row 1 (February) holds t1 and t2; position 1 is the older one, t2, which fills
		// slot 2.
		assertEquals(2, grid.getCount());
		clickItem(grid, 1);
		idle(1000);
		assertEquals(t2, gallery.mSelListData.get(2).filepath);

		// days: a heading with the count, then rows of up to four photos
		gallery.findViewById(R.id.tabDay).performClick();
		ListView days = (ListView) gallery.findViewById(R.id.listDay);
		// Nine rows in all: March has a heading and two photo rows (4 + 1 photos), and February,
		// January and December each have a heading and one row: 3 + 2 + 2 + 2.
		assertEquals(9, days.getCount());
		assertEquals("5 photos", ((TextView) row(days, 0).findViewById(R.id.txtCount)).getText().toString());
		settle(gallery);
		// Row 2 is March's second photo row, and its first thumbnail is camera[0], the fifth and
		// oldest of that day.
		row(days, 2).findViewById(R.id.imgThumb1).performClick();
		idle(1000);
		// The three slots are full, so this pick wraps round to slot 0.
		assertEquals(camera[0], gallery.mSelListData.get(0).filepath);

		// the map, left before it is ready, then opened again
		gallery.findViewById(R.id.tabMap).performClick();
		// Leaving the map tab before its map is ready must not break reopening it.
		gallery.findViewById(R.id.tabDay).performClick();
		idle(10);
		// the map: the two photos taken close together share a marker of both thumbnails
		gallery.findViewById(R.id.tabMap).performClick();
		MapView mapView = (MapView) gallery.findViewById(R.id.map);
		final GoogleMap[] map = new GoogleMap[1];
		mapView.getMapAsync(m -> map[0] = m);
		idle(10);
		// The map's private marker list is read by reflection to count the markers and read their
		// icons.
		Field markerList = GoogleMap.class.getDeclaredField("mMarkers");
		markerList.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<Marker> markers = (List<Marker>) markerList.get(map[0]);
		// Three placed photos give two markers: one for t3 and one shared by the t1/t2 pair.
		assertEquals(2, markers.size());
		assertEquals(t3, markers.get(0).getTitle());
		Bitmap pair = markers.get(1).getIcon().getBitmap();
		// The pair icon shows two thumbnails: the older t2 (cyan) at the left fifth and t1 (blue)
		// at the right fifth.
		assertColor(0xff00ffff, pair.getPixel(pair.getWidth() / 5, pair.getHeight() / 2));
		assertColor(BLUE, pair.getPixel(pair.getWidth() * 4 / 5, pair.getHeight() / 2));
		Point place = map[0].getProjection().toScreenLocation(markers.get(1).getPosition());
		// The tap lands half the icon's height above the projected marker position, which is
		// inside the drawn icon.
		tap(gallery, mapView, place.x, place.y - pair.getHeight() / 2f);
		grid = (GridView) gallery.findViewById(R.id.gridGallery);
		// Tapping the marker opens that marker's photos in screen 41, listed as the icon shows
		// them, t2 and then t1.
		assertEquals(41, gallery.mScreenNo);
		assertEquals(Arrays.asList(t2, t1), Arrays.asList(gallery.mSelMapFilepaths));
		clickItem(grid, 1);
		idle(1000);
		// Position 1 of the marker's grid is t1; it fills slot 1, the next slot after the wrap.
		assertEquals(t1, gallery.mSelListData.get(1).filepath);
		settle(gallery);
	}

	@Test
	public void monthCalendarShowsEachDaysNewestPhotoInMondayFirstLocales() throws Exception {
		// A Monday-first locale; tearDown puts the previous default back.
		Locale.setDefault(Locale.GERMANY);
		addPhoto("Camera", "july.jpg", GREEN, at(2024, 7, 10, 12), 0, 0);
		String june30 = addPhoto("Camera", "june30.jpg", GREEN, at(2024, 6, 30, 12), 0, 0);
		// Two photos fall on day 8, so this one at 12:00 is newer than the blue one at 09:00 and
		// should be that day's thumbnail.
		addPhoto("Camera", "june8new.jpg", RED, at(2024, 6, 8, 12), 0, 0);
		addPhoto("Camera", "june8old.jpg", BLUE, at(2024, 6, 8, 9), 0, 0);
		addPhoto("Camera", "may30.jpg", GREEN, at(2024, 5, 30, 12), 0, 0);
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnEdit).performClick();
		GalleryAllActivity gallery = Journey.follow(main, GalleryAllActivity.class);
		gallery.findViewById(R.id.tabMonth).performClick();
		ListView months = (ListView) gallery.findViewById(R.id.listMonth);

		// June 2024 begins on a Saturday: six weeks from Sunday, so its 30th has a cell
		View june = row(months, 1);
		// Month 6 of 2024 starts on a Saturday; counted from Monday its 30 days fit five rows, but
		// counted from Sunday they need a sixth row for the 30th, so row 6 must be visible.
		assertEquals(View.VISIBLE, june.findViewById(R.id.layoutRow6).getVisibility());
		// Red, not blue, shows that each day's thumbnail is its newest photo.
		assertColor(RED, loadedColor((ImageView) dayThumb(june, 8)));
		// May's newest photo falls on the same day as June's
		assertNotNull(dayThumb(row(months, 2), 30));
		// Row 2 is May, whose day 30 thumbnail must exist even though row 1's day 30 holds another
		// photo; the settle lets loading finish before the next tap.
		settle(gallery);
		dayThumb(row(months, 1), 30).performClick();
		GridView day = (GridView) gallery.findViewById(R.id.gridGallery);
		// Only one photo was taken on day 30 of that month, so the day grid holds exactly one.
		assertEquals(1, day.getCount());
		clickItem(day, 0);
		// The picker was opened from the edit button, so a pick forwards straight to the editor
		// without waiting or confirming.
		assertEquals(june30, Journey.follow(gallery, EditActivity.class).getIntent().getStringExtra("data"));
	}

	@Test
	public void snsPickerDownloadsRemotePicksAndKeepsLocalSlots() throws Exception {
		String red = addPhoto("Camera", "red.jpg", RED, 1700000000L, 0, 0);
		// the service's photos: grey thumbnails, full pictures in colour
		final int[] full = { GREEN, BLUE, 0xffffff00 };
		// Port 0 lets the system choose a free port, which is read back to build the site address.
		sns = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sns.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Thumbnail paths get grey, and full paths get the colour named by the digit before
			// ".jpg": for "/full/2.jpg" (11 chars) charAt(6) is '2', giving full[2] = 0xffffff00.
			byte[] body = jpeg(path.startsWith("/thumb/") ? 0xff808080 : full[path.charAt(path.length() - 5) - '0'], 40, 30);
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		sns.start();
		// Built from the bound port, so the item URLs point at this server whatever port it was
		// given.
		String site = "http://127.0.0.1:" + sns.getAddress().getPort();

		// the collage's first cell holds a photo picked from the gallery
		CollageActivity[] collage = new CollageActivity[1];
		GalleryAllActivity gallery = collageGallery(collage);
		pickFromAll(gallery, 0);
		confirm(collage[0], gallery);
		Uri local = WorkSpace.imageUris[0];
		// Slot 0 keeps this local photo's FileProvider URI; the SNS picker must pass it through
		// unchanged.
		assertEquals(fileProviderUri(red), local);

		// what the Instagram sign-in and its media list hand over (the sign-in is a stand-in)
		collage[0].mImgListData.clear();
		// Three remote items whose thumbnail and full URLs share an index, so the colour of a
		// downloaded pick shows which item was taken.
		for (int i = 0; i < 3; i++) {
			GalleryImageData item = new GalleryImageData();
			item.thumbpath = site + "/thumb/" + i + ".jpg";
			item.filepath = site + "/full/" + i + ".jpg";
			collage[0].mImgListData.add(item);
		}
		Method open = CollageActivity.class.getDeclaredMethod("openSnsGallery", int.class);
		open.setAccessible(true);
		// The method is private and is called by reflection, with the items placed in mImgListData
		// just above.
		open.invoke(collage[0], 0);
		GallerySnsActivity picker = Journey.follow(collage[0], GallerySnsActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
		Journey.waitFor(() -> grid.getChildCount() == 3
				&& ((BitmapDrawable) ((ImageView) grid.getChildAt(2).findViewById(R.id.img_thumb)).getDrawable()).getBitmap() != null);
		// Slot 0 already holds the local photo, so the count starts at one.
		assertEquals("1 of 3 selected", selected(picker));

		// the second slot first, then two of the service's photos
		clickItem(picker.findViewById(R.id.listSelectImages), 1);
		// Selecting strip slot 1 first sends the next pick there; item 0 (green) fills slot 1 and
		// item 2 fills slot 2.
		clickItem(grid, 0);
		idle(1000);
		clickItem(grid, 2);
		idle(1000);
		assertEquals("3 of 3 selected", selected(picker));
		settle(picker);
		picker.findViewById(R.id.imgConfirm).performClick();
		Journey.waitFor(() -> picker.isFinishing());
		// Remote picks are downloaded before the result is set; the result holds one path string
		// per slot.
		String[] paths = shadowOf(picker).getResultIntent().getStringArrayExtra("paths");
		assertEquals(local.toString(), paths[0]);
		for (int i = 1; i < 3; i++) {
			// Downloaded picks are file URIs under the SNS temp folder, not the service URLs.
			assertTrue(paths[i], paths[i].startsWith("file://" + CommonUtils.PHOTOCRACKER_SNS_FOLDER_TEMP));
			// The centre colour proves the full picture was fetched, not the grey thumbnail.
			assertColor(i == 1 ? GREEN : 0xffffff00, colorAt(Uri.parse(paths[i])));
		}

		Journey.returnResult(collage[0], picker);
		Journey.waitFor(() -> collage[0].findViewById(R.id.progressWait).getVisibility() == View.GONE);
		// The collage loads all three slots, both the local URI and the downloaded files.
		assertColor(RED, centre(WorkSpace.imageBitmaps[0]));
		assertColor(GREEN, centre(WorkSpace.imageBitmaps[1]));
		assertColor(0xffffff00, centre(WorkSpace.imageBitmaps[2]));
		collage[0].findViewById(R.id.imgManualClick).performClick();
		settle(collage[0]);
	}

	@Test
	public void onScreenBackFromAForwardingPickReopensTheStartScreen() throws Exception {
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnPhotoCard).performClick();
		GalleryAllActivity gallery = Journey.follow(main, GalleryAllActivity.class);
		// The on-screen back button of a picker that forwards its pick finishes it and starts the
		// start screen again.
		gallery.findViewById(R.id.imgBack).performClick();
		assertTrue(gallery.isFinishing());
		// isfirst is false, so the start screen reopens without running its first-launch steps.
		assertFalse(Journey.follow(gallery, MainActivity.class).getIntent().getBooleanExtra("isfirst", true));
	}
}
