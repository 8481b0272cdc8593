/*
 * Drives the photo frame and photo card screens end to end under Robolectric with native graphics.
 * Test photos are written into shared pictures, and screens are reached by clicking through from
 * MainActivity. Each job ends by pressing save and decoding the JPEG whose path is handed to
 * ConfirmActivity. Colours read from that JPEG with Journey's near matching show where photos,
 * drags, pinches and frame art landed. Download tests start the update server first so their
 * download screens have items to offer, and the After hook runs after every test with whatever
 * server holds.
 */
package com.cyrinix.photocrackerpro;

import static com.cyrinix.photocrackerpro.Journey.assertColor;
import static com.cyrinix.photocrackerpro.Journey.clickItem;
import static com.cyrinix.photocrackerpro.Journey.halves;
import static com.cyrinix.photocrackerpro.Journey.idle;
import static com.cyrinix.photocrackerpro.Journey.near;
import static com.cyrinix.photocrackerpro.Journey.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyrinix.photocrackerpro.photoframe.utils.PhotoFrameCard;
import com.cyrinix.photocrackerpro.photoframe.utils.PhotoFrameInfo;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import updateserver.UpdateServer;

/**
 * The photo frame and photo card jobs, from the start screen: frames with photos from the gallery,
 * cards round a picked photo, and the frames and cards their download screens add.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameJobsTest {
	/**
	 * Opaque ARGB test colours; every pixel assertion relies on Journey.near telling them apart
	 * from each other and from the frame art.
	 */
	private static final int RED = 0xFFE02020, YELLOW = 0xFFF0E020, BLUE = 0xFF2040E0, GREEN = 0xFF20C040;

	/**
	 * The Robolectric application, used to reach shared preferences and to build the card screen's
	 * intent directly.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set only by startServer, so it stays null in tests that never start the server.
	 */
	private UpdateServer server;

	@After
	public void stopServer() {
		Journey.stopServer(server);
	}

	/** the update server stand-in, with the points check passing */
	private void startServer() throws Exception {
		server = Journey.startServer();
		server.setPaid(true);
	}

	/** Puts a photo into the host's shared pictures as a camera would; addedAt (seconds) orders the gallery, newest first. */
	private static void photo(String name, Bitmap picture, long addedAt) throws Exception {
		Journey.storePhoto("Camera", name, picture, addedAt, 0, 0);
	}

	/** w x h of one colour with a square of side in its middle */
	private static Bitmap square(int w, int h, int back, int front, int side) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(back);
		Paint paint = new Paint();
		paint.setColor(front);
		// Integer division centres the square; for w=90, h=120, side=30 it covers (30,45) to
		// (60,75).
		new Canvas(b).drawRect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2, paint);
		return b;
	}

	/** a finger's tap in the middle of v */
	private static void tap(View v) {
		Journey.tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** Picks the gallery's photo at row (of all photos, newest first) in the gallery screen from opened. */
	private static GalleryAllActivity pickInGallery(android.app.Activity opener, int row) {
		GalleryAllActivity gallery = Journey.follow(opener, GalleryAllActivity.class);
		// The all tab is chosen first so that row indexes the single newest-first list that
		// addedAt in photo() orders.
		gallery.findViewById(R.id.tabAll).performClick();
		clickItem(gallery.findViewById(R.id.gridGallery), row);
		return gallery;
	}

	/** fills a slot as its user does: tap the card, Photo on its pad, a photo of the gallery */
	private static void fillSlot(PhotoFrameActivity frame, int slot, int galleryRow) {
		tap(frame.mCards.get(slot));
		// The pad must be open before its Gallery button is pressed; this fails early if the tap
		// missed the card.
		assertTrue(frame.isShowPopupMenu());
		frame.findViewById(R.id.btnPopupGallery).performClick();
		// Hands the gallery's result back to the frame screen, which is how the picked photo
		// reaches the slot.
		Journey.returnResult(frame, pickInGallery(frame, galleryRow));
	}

	private static PhotoFrameActivity openPhotoFrame() {
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnPhotoFrame).performClick();
		PhotoFrameActivity frame = Journey.follow(main, PhotoFrameActivity.class);
		// Gives the screen's queued work time to run before callers read mCards or view sizes.
		idle(300);
		return frame;
	}

	/** the picture a save wrote, which ConfirmActivity is given to show */
	private static Bitmap saved(BaseActivity screen) {
		screen.findViewById(R.id.imgSave).performClick();
		// Save is expected to start ConfirmActivity, and its "data" extra is read as the path of
		// the written JPEG.
		Intent confirm = shadowOf(screen).getNextStartedActivity();
		assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		Bitmap jpeg = BitmapFactory.decodeFile(confirm.getStringExtra("data"));
		assertTrue(screen.isFinishing());
		return jpeg;
	}

	/** the length of the run of colour along row y of b, through x */
	private static int runThrough(Bitmap b, int x, int y, int color) {
		// Grows the run left and right from x while neighbours are near color; with green at
		// 40..69 and x=50 it returns 30. Pixel x itself is never tested, so the result is at least
		// 1.
		int from = x, to = x;
		while (from > 0 && near(b.getPixel(from - 1, y), color))
			from--;
		while (to < b.getWidth() - 1 && near(b.getPixel(to + 1, y), color))
			to++;
		return to - from + 1;
	}

	@Test
	public void photoFrameJob() throws Exception {
		// The square photo is newer (2000 against 1000), so it is gallery row 0 and the halves
		// photo row 1.
		photo("halves.jpg", halves(160, 90, RED, YELLOW), 1000);
		photo("square.jpg", square(90, 120, BLUE, GREEN, 30), 2000);
		PhotoFrameActivity frame = openPhotoFrame();

		// the frame of two slots side by side
		clickItem(frame.mListFrame, 2);
		// List entry 2 is expected to be the two-slot frame.
		assertEquals(2, frame.mCards.size());
		// Slot 0 gets the halves photo and slot 1 the square; the swap below reverses this.
		fillSlot(frame, 0, 1);
		fillSlot(frame, 1, 0);

		// swap: Swap on the first card's pad, then the other card
		tap(frame.mCards.get(0));
		frame.findViewById(R.id.btnPopupSwitch).performClick();
		tap(frame.mCards.get(1));

		// the halves photo, now in slot 1, is moved right; the square photo in slot 0 pinched open
		PhotoFrameCard right = frame.mCards.get(1), left = frame.mCards.get(0);
		// Centre of the left card, also used as the touch point on the right card.
		float cx = left.getWidth() / 2f, cy = left.getHeight() / 2f;
		// A 40-pixel drag right in two steps; the halves photo is red on the left and yellow on
		// the right, so the seam moves right of the slot's middle.
		touch(right, MotionEvent.ACTION_DOWN, cx, cy);
		touch(right, MotionEvent.ACTION_MOVE, cx + 20, cy);
		touch(right, MotionEvent.ACTION_MOVE, cx + 40, cy);
		touch(right, MotionEvent.ACTION_UP, cx + 40, cy);
		touch(left, MotionEvent.ACTION_DOWN, cx - 20, cy);
		// The pointer index shifted into the action marks the second finger going down; spreading
		// from 40 to 80 pixels apart should double the photo's scale.
		touch(left, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy);
		touch(left, MotionEvent.ACTION_MOVE, cx - 40, cy, cx + 40, cy);
		touch(left, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 40, cy, cx + 40, cy);
		touch(left, MotionEvent.ACTION_UP, cx - 40, cy);
		int slotLeft = left.getLeft(), slotRight = right.getLeft(), slotTop = left.getTop();
		// The photo fills the slot at the larger of the two ratios; for a 150 x 200 slot that is
		// 1.67, so the 30-pixel square first shows as about 50 and after the pinch about 100.
		float coverScale = Math.max(left.getWidth() / 90f, left.getHeight() / 120f);

		Bitmap jpeg = saved(frame);
		// Equal widths make view coordinates such as slotLeft map one to one onto JPEG pixels.
		assertEquals(frame.mLayoutMain.getWidth(), jpeg.getWidth());
		int y = slotTop + (int) cy;
		// slot 0: the square photo, its square twice as wide as the cover fit made it
		assertColor(BLUE, jpeg.getPixel(slotLeft + 3, y));
		int squareWidth = runThrough(jpeg, slotLeft + (int) cx, y, GREEN);
		// The tolerance of 6 covers JPEG blur at the square's edges and rounding of the scale.
		assertEquals(2 * 30 * coverScale, squareWidth, 6);
		// slot 1: the halves photo, its middle moved right, so red where the halves met
		assertColor(RED, jpeg.getPixel(slotRight + (int) cx, y));
		assertColor(YELLOW, jpeg.getPixel(slotRight + right.getWidth() - 3, y));
		// the frame's art round them
		assertColor(0xFF40A040, jpeg.getPixel(3, 3));
	}

	@Test
	public void photoCardJob() throws Exception {
		photo("square.jpg", square(120, 120, BLUE, GREEN, 40), 1000);
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnPhotoCard).performClick();
		// The card button opens the gallery first, and the card screen follows from the gallery.
		PhotoCardActivity card = Journey.follow(pickInGallery(main, 0), PhotoCardActivity.class);
		idle(300);

		// the second card: its photo area is the middle (0.09375, 0.125)-(0.90625, 0.875)
		clickItem(card.mListCard, 2);
		Bitmap jpeg = saved(card);
		int w = jpeg.getWidth(), h = jpeg.getHeight();
		assertColor(GREEN, jpeg.getPixel(w / 2, h / 2));
		// 0.12 of the width lies just inside the photo area's left edge at 0.09375, where the
		// photo's blue surround shows.
		assertColor(BLUE, jpeg.getPixel((int) (w * 0.12f), h / 2));
		assertColor(BLUE, jpeg.getPixel(w / 2, (int) (h * 0.15f)));
		int art = jpeg.getPixel(3, 3);
		// The art must differ from blue, or the checks outside the area would also pass on photo
		// pixels.
		assertFalse(near(art, BLUE));
		// 0.07 of the width and 0.1 of the height fall outside the photo area, so they must match
		// the corner's art.
		assertColor(art, jpeg.getPixel((int) (w * 0.07f), h / 2));
		assertColor(art, jpeg.getPixel(w / 2, (int) (h * 0.1f)));
	}

	/**
	 * Opens the download screen from the list's first entry, checks its first item, downloads it
	 * and hands the result back.
	 */
	private static <T extends BaseActivity> void download(BaseActivity screen, AdapterView<?> list, Class<T> updateScreen) throws Exception {
		clickItem(list, 0);
		T update = Journey.follow(screen, updateScreen);
		GridView grid = (GridView) update.findViewById(R.id.gridGallery);
		// Waits until the grid shows the server's two items before picking the first.
		Journey.waitFor(() -> grid.getChildCount() == 2);
		grid.getChildAt(0).findViewById(R.id.layoutImage).performClick();
		update.findViewById(R.id.imgOk).performClick();
		// The update screen finishes once the download has been stored, and only then is its
		// result returned.
		Journey.waitFor(update::isFinishing);
		Journey.returnResult(screen, update);
	}

	@Test
	public void downloadedFrameJoinsTheFrameList() throws Exception {
		startServer();
		PhotoFrameActivity frame = openPhotoFrame();
		int before = frame.mListFrame.getAdapter().getCount();
		download(frame, frame.mListFrame, ActivityUpdatePhotoFrameBack.class);

		// the server's frame of two slots, after the download entry; its slots from the joined lists
		assertEquals(before + 1, frame.mListFrame.getAdapter().getCount());
		// Index 1 is the new frame, just after the download entry at 0.
		PhotoFrameInfo got = frame.mListFrameData.get(1);
		assertEquals(1, got.type);
		assertEquals(2, got.imgRects.size());
		assertEquals(new android.graphics.RectF(0.52f, 0.1f, 0.9f, 0.9f), got.imgRects.get(1));
		clickItem(frame.mListFrame, 1);
		assertEquals(2, frame.mCards.size());
		Bitmap jpeg = saved(frame);
		assertColor(0xFF8060A0, jpeg.getPixel(3, 3));
	}

	@Test
	public void downloadedCardJoinsTheCardList() throws Exception {
		startServer();
		// A square of side 0 draws nothing, so the whole photo is blue.
		photo("blue.jpg", square(60, 60, BLUE, BLUE, 0), 1000);
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnPhotoCard).performClick();
		PhotoCardActivity card = Journey.follow(pickInGallery(main, 0), PhotoCardActivity.class);
		idle(300);
		int before = card.mListCard.getAdapter().getCount();
		download(card, card.mListCard, ActivityUpdatePhotoCardBack.class);

		assertEquals(before + 1, card.mListCard.getAdapter().getCount());
		clickItem(card.mListCard, 1);
		// the photo in the server card's area (0.125 to 0.875), its art round it
		Bitmap jpeg = saved(card);
		int w = jpeg.getWidth(), h = jpeg.getHeight();
		// 0.14 lies inside the area that starts at 0.125, while 0.1 lies outside it on the art.
		assertColor(BLUE, jpeg.getPixel((int) (w * 0.14f), (int) (h * 0.14f)));
		assertColor(0xFFD09060, jpeg.getPixel((int) (w * 0.1f), (int) (h * 0.1f)));
	}

	@Test
	public void slotPadOffersWhatTheSlotAllows() throws Exception {
		photo("square.jpg", square(90, 120, BLUE, GREEN, 30), 1000);
		PhotoFrameActivity frame = openPhotoFrame();
		PhotoFrameCard card = frame.mCards.get(0);

		// an empty slot can only be filled
		tap(card);
		// An empty slot's pad hides swap and delete, leaving only Gallery.
		assertEquals(View.GONE, frame.findViewById(R.id.btnPopupSwitch).getVisibility());
		assertEquals(View.GONE, frame.findViewById(R.id.btnPopupDelete).getVisibility());
		frame.findViewById(R.id.btnPopupGallery).performClick();
		Journey.returnResult(frame, pickInGallery(frame, 0));
		assertFalse(card.isEmpty);

		// a full one also swaps; tapping the swap's own source calls it off
		tap(card);
		assertEquals(View.VISIBLE, frame.findViewById(R.id.btnPopupSwitch).getVisibility());
		frame.findViewById(R.id.btnPopupSwitch).performClick();
		tap(card);
		// switchSrcNum is static on WorkSpace and reads -1 when no swap is waiting.
		assertEquals(-1, com.cyrinix.photocrackerpro.collage.ui.WorkSpace.switchSrcNum);
		assertFalse(card.isEmpty);

		// and clears
		tap(card);
		frame.findViewById(R.id.btnPopupDelete).performClick();
		assertTrue(card.isEmpty);
	}

	@Test
	public void downloadedFrameWithoutSlotsIsLeftOut() {
		// as ActivityUpdatePhotoFrameBack stores a server frame without positions: empty lists
		context.getSharedPreferences("PhotoCrackerPro", Context.MODE_PRIVATE).edit()
				.putInt("Update_Photoframe_Back_Count", 2)
				.putString("Update_Photoframe_Back_Sx0", "").putString("Update_Photoframe_Back_Sy0", "")
				.putString("Update_Photoframe_Back_Ex0", "").putString("Update_Photoframe_Back_Ey0", "")
				.putString("Update_Photoframe_Back_Sx1", "0.1").putString("Update_Photoframe_Back_Sy1", "0.2")
				.putString("Update_Photoframe_Back_Ex1", "0.9").putString("Update_Photoframe_Back_Ey1", "0.8")
				.commit();
		PhotoFrameActivity frame = openPhotoFrame();
		// One download entry, one server frame and the built-ins: frame 0, whose slot strings are
		// empty, is not counted.
		assertEquals(1 + 1 + PhotoFrameActivity.BUILTIN_COUNT, frame.mListFrameData.size());
		// The kept frame is index 1, right after the download entry, with its slot built from the
		// four stored strings.
		assertEquals(new android.graphics.RectF(0.1f, 0.2f, 0.9f, 0.8f), frame.mListFrameData.get(1).imgRects.get(0));
	}

	@Test
	public void photoCardTurnsAPhotoUprightByItsExif() throws Exception {
		// stored on its side: what stands on top is on the left
		File file = Journey.writeJpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"turned.jpg"), halves(80, 40, RED, YELLOW));
		// ROTATE_90 written into the EXIF means the stored pixels must be turned a quarter
		// clockwise to stand upright.
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Intent intent = new Intent(context, PhotoCardActivity.class).putExtra("data", file.getAbsolutePath());
		// Built straight from an intent carrying the file path, so the gallery is skipped.
		PhotoCardActivity card = org.robolectric.Robolectric.buildActivity(PhotoCardActivity.class, intent).setup().get();
		idle(300);

		Bitmap jpeg = saved(card);
		// Turning the 80 x 40 halves a quarter clockwise puts its red left half on top and yellow
		// below, checked at 3/10 and 7/10 of the height.
		assertColor(RED, jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() * 3 / 10));
		assertColor(YELLOW, jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() * 7 / 10));
	}
}
