/*
 * Exercises the app's download screens against a local UpdateServer. Each test reaches an update
 * screen (through the start screen, the menu, or by building it directly), taps grid cells,
 * confirms and waits for the screen to finish. It then checks the files saved in CommonUtils'
 * update folders, the SharedPreferences keys written and the screens that read them back.
 * freshProcess runs both before and after each test, and the server is started and stopped around
 * it, so no test sees another's downloads. Tests that need paid items set the server's paid flag
 * first.
 */
package com.cyrinix.photocrackerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.collage.utils.BackgroundInfo;
import com.cyrinix.photocrackerpro.edit.utils.EditStickerImageView;
import com.cyrinix.photocrackerpro.filtercamera.EditFilterAdapter;
import com.cyrinix.photocrackerpro.photoframe.utils.PhotoFrameInfo;
import com.cyrinix.photocrackerpro.portfolio.utils.PortfolioFrameInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import it.sephiroth.android.library.widget.HListView;
import updateserver.UpdateServer;

/**
 * The update server's jobs from the start screen: stickers, the paid downloads (filters end to end,
 * then what each other kind saves and who lists it) and the inquiry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateJobsTest {
	private UpdateServer server;

	@Before
	public void startServer() throws Exception {
		// The reset also runs before the server starts, in case an earlier test class left
		// downloads behind.
		Journey.freshProcess();
		server = Journey.startServer();
	}

	/** no downloads left for the next test, nor a file where an update folder should be */
	@After
	public void stopServer() {
		Journey.stopServer(server);
		Journey.freshProcess();
	}

	/**
	 * The app's preferences file, opened with mode 0 (private), where the update screens record
	 * what they saved.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PhotoCrackerPro", 0);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The colour (RGB) in the middle of a saved image. */
	private static int colour(String path) {
		Bitmap image = BitmapFactory.decodeFile(path);
		assertNotNull(path, image);
		// Masked to 24 bits so alpha is ignored: an opaque 0xFF123456 compares as 0x123456.
		return image.getPixel(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF;
	}

	/** The colour (RGB) near the top left corner of a saved image, on a frame's border. */
	private static int corner(String path) {
		Bitmap image = BitmapFactory.decodeFile(path);
		assertNotNull(path, image);
		return image.getPixel(2, 2) & 0xFFFFFF;
	}

	/** An update screen as its caller starts it (type: the tab extra, -1 for none), with its list loaded. */
	private static <T extends Activity> T open(Class<T> screen, int type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// A negative type leaves the extra out altogether.
		if (type >= 0)
			intent.putExtra("type", type);
		T update = Robolectric.buildActivity(screen, intent).setup().get();
		GridView grid = (GridView) update.findViewById(R.id.gridGallery);
		// Waits, with background threads running, until the grid shows at least one cell.
		Journey.waitFor(() -> grid.getChildCount() > 0);
		return update;
	}

	/** Taps a cell of an update screen's grid (a filter cell takes the tap as a whole). */
	private static void tap(Activity update, int position) {
		// getChildAt counts visible cells, so position is the index among the cells on screen.
		View cell = ((GridView) update.findViewById(R.id.gridGallery)).getChildAt(position);
		(update instanceof ActivityUpdateFilter ? cell : cell.findViewById(R.id.layoutImage)).performClick();
	}

	private static void ok(Activity update) throws Exception {
		update.findViewById(R.id.imgOk).performClick();
		// The tests read the saved files as soon as this returns, so they rely on the screen
		// finishing only after its downloads are stored.
		Journey.waitFor(update::isFinishing);
	}

	@Test
	public void getStickers() throws Exception {
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnPhotoFrame).performClick();
		PhotoFrameActivity frame = Journey.follow(main, PhotoFrameActivity.class);
		// Lets the screen's delayed startup work run before its buttons are used.
		Journey.idle(1000);
		frame.findViewById(R.id.btn_sticker).performClick();
		// The count is taken before the download, to check later that exactly one set is added.
		int sets = frame.mAdapterStickerSet.getCount();
		Journey.clickItem(frame.mListStickerSet, 0);
		ActivityUpdateSticker update = Journey.follow(frame, ActivityUpdateSticker.class);

		// the new sets are offered: add the first
		Journey.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_newstickerset) != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Lets the dialog lay out its list before its rows are read.
		ShadowLooper.idleMainLooper();
		assertEquals("Add a sticker set", text(offer.getWindow().getDecorView(), R.id.tvTitle));
		HListView offered = (HListView) offer.findViewById(R.id.lv_newstickerset);
		assertEquals(2, offered.getAdapter().getCount());
		assertEquals("Hearts", text(offered.getChildAt(0), R.id.tv_sticker));
		// Selecting the row and then pressing the positive button adds that set.
		Journey.clickItem(offered, 0);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// its stickers are listed under it: take the first and the last
		Journey.waitFor(() -> update.mGridView.getChildCount() == 3);
		// Cells 0 and 2 are the first and last of the set's three stickers.
		tap(update, 0);
		tap(update, 2);
		ok(update);
		String folder = CommonUtils.PHOTOCRACKER_UPDATE_STICKER_FOLDER;
		// Each chosen sticker is saved in the update folder under its own name, and its centre
		// colour is checked.
		assertEquals(0xC04070, colour(folder + "/imgU01_301.png"));
		assertEquals(0x804050, colour(folder + "/imgU01_303.png"));

		// back in the sticker screen the set follows the download entry, and its stickers are placed
		Journey.returnResult(frame, update);
		assertEquals(sets + 1, frame.mAdapterStickerSet.getCount());
		ShadowLooper.idleMainLooper();
		assertEquals("Hearts", text(frame.mListStickerSet.getChildAt(1), R.id.tv_sticker));
		Journey.clickItem(frame.mListStickerSet, 1);
		// Only the two stickers that were downloaded are listed for the set.
		assertEquals(2, frame.mGridStickers.getChildCount());
		Journey.clickItem(frame.mGridStickers, 1);
		// A placed sticker is added last to the sticker layout, so the last child is the new one.
		View sticker = frame.mLayoutSticker.getChildAt(frame.mLayoutSticker.getChildCount() - 1);
		assertTrue(sticker instanceof EditStickerImageView);
		// The sticker is drawn into its own bitmap at its laid-out size, so the centre pixel shows
		// the second chosen sticker's image.
		Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
		sticker.draw(new Canvas(drawn));
		assertEquals(0x804050, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2) & 0xFFFFFF);
	}

	@Test
	public void getFilters() throws Exception {
		// Gives the camera screen a camera 0 to find.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnCamera).performClick();
		CameraActivity camera = Journey.follow(main, CameraActivity.class);
		camera.findViewById(R.id.txtFilterTab4).performClick();
		ActivityUpdateFilter update = Journey.follow(camera, ActivityUpdateFilter.class);

		// the art list: a free one and two for points, the last one new; take the first two
		Journey.waitFor(() -> update.mGridView.getChildCount() == 3);
		assertEquals("Free", text(update.mGridView.getChildAt(0), R.id.txtPayment));
		assertEquals("10 point", text(update.mGridView.getChildAt(1), R.id.txtPayment));
		assertEquals(View.VISIBLE, update.mGridView.getChildAt(2).findViewById(R.id.tvNew).getVisibility());
		tap(update, 0);
		tap(update, 1);

		// unpaid: the points check refuses, its dialog leads to the points screen, nothing is saved
		update.findViewById(R.id.imgOk).performClick();
		String refusal = update.getString(R.string.no_enough_point);
		Journey.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& refusal.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Reads the start from the record without building the points screen.
		assertEquals(PaymentActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
		String folder = CommonUtils.PHOTOCRACKER_UPDATE_FILTER_ART_FOLDER;
		// list() would be null if the folder did not exist, which would also fail here.
		assertEquals(0, new File(folder).list().length);

		server.setPaid(true);
		// Confirming again downloads the same two cells, which are still selected from before.
		ok(update);
		assertEquals(0xC06040, colour(folder + "/thumb_101.png"));
		assertEquals(0xC06040, colour(folder + "/img_101.png"));
		assertEquals(0xC08040, colour(folder + "/img_102.png"));
		// Entries are indexed from 0, so index 1 holds the second item, 102, with its image path
		// and name.
		assertEquals(2, prefs().getInt("Update_Filter_Art_Count", 0));
		assertEquals(102, prefs().getInt("Update_Filter_Art_Pidx1", 0));
		assertEquals(folder + "/img_102.png", prefs().getString("Update_Filter_Art_ImageUrl1", ""));
		assertEquals("Art 2", prefs().getString("Update_Filter_Art_Name1", ""));

		// the camera's art tab lists them after its first entry, newest first, and applies them
		Journey.returnResult(camera, update);
		HListView filters = (HListView) camera.findViewById(R.id.lv_filter);
		ShadowLooper.idleMainLooper();
		assertEquals("Art 2", text(filters.getChildAt(1), R.id.tv_filter));
		assertEquals("Art 1", text(filters.getChildAt(2), R.id.tv_filter));
		Journey.clickItem(filters, 1);
		// Applying Art 2 loads its saved image as softLightBitmap, so pixel (10, 10) has that
		// image's colour.
		assertEquals(0xC08040, camera.softLightBitmap.getPixel(10, 10) & 0xFFFFFF);
	}

	/**
	 * The other kinds: each screen saves under its own keys, and what reads them (the filter builder,
	 * the screen that opens the others) finds the download.
	 */
	@Test
	public void eachOtherKindIsFoundWhereItIsUsed() throws Exception {
		server.setPaid(true);
		ActivityUpdateFilter light = open(ActivityUpdateFilter.class, 1);
		tap(light, 0);
		ok(light);
		// The number just past the built-in light filters, 300 + LIGHT_FILTER_COUNT, selects the
		// first download.
		light.getFilterFromNumber(300 + EditFilterAdapter.LIGHT_FILTER_COUNT);
		assertEquals(0xE0A040, light.softLightBitmap.getPixel(1, 1) & 0xFFFFFF);

		// A small plain JPEG for the screens that need a photo to open with.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		Activity update = open(ActivityUpdateCollageBack.class, -1);
		tap(update, 1);
		ok(update);
		// A new CollageActivity reads the saved list as it is created, and index 1 is the first
		// entry after entry 0.
		BackgroundInfo back = Robolectric.buildActivity(CollageActivity.class).setup().get().mListDataFrame.get(1);
		assertEquals(0x60C0A0, corner(back.imageUrl));

		update = open(ActivityUpdateEditFrameBack.class, 0);
		tap(update, 0);
		ok(update);
		Intent edit = new Intent().putExtra("path", photo.getPath()).putExtra("isbitmap", false);
		back = Robolectric.buildActivity(ActivityEditFrame.class, edit).setup().get().mListData.get(1);
		assertEquals(0x306030, corner(back.imageUrl));

		update = open(ActivityUpdatePolaroidBack.class, -1);
		tap(update, 0);
		ok(update);
		// PortfolioCameraActivity needs a camera 0 to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		PortfolioFrameInfo polaroid = Robolectric.buildActivity(PortfolioCameraActivity.class).setup().get().mListCardData.get(1);
		assertEquals(0xD0D0E0, corner(polaroid.imgUrl));

		// a card keeps its photo slot, a frame each of its slots
		update = open(ActivityUpdatePhotoCardBack.class, -1);
		tap(update, 1);
		ok(update);
		Intent card = new Intent().putExtra("data", photo.getPath());
		PhotoFrameInfo info = Robolectric.buildActivity(PhotoCardActivity.class, card).setup().get().mListCardData.get(1);
		assertEquals(0xB08060, corner(info.imgUrl));
		// The card's single photo slot is given as fractions of the card, inset 1/8 from each
		// edge.
		assertEquals(Arrays.asList(new RectF(0.125f, 0.125f, 0.875f, 0.875f)), info.imgRects);

		update = open(ActivityUpdatePhotoFrameBack.class, -1);
		tap(update, 0);
		ok(update);
		info = Robolectric.buildActivity(PhotoFrameActivity.class).setup().get().mListFrameData.get(1);
		assertEquals(0x8060A0, corner(info.imgUrl));
		// Two slots, left and right, with a gap between 0.48 and 0.52 down the middle.
		assertEquals(Arrays.asList(new RectF(0.1f, 0.1f, 0.48f, 0.9f), new RectF(0.52f, 0.1f, 0.9f, 0.9f)), info.imgRects);
	}

	/**
	 * The saved list is rewritten with what was stored: when nothing of the choice could be stored,
	 * an item the user unchecked must not stay listed. Each of the seven screens, with its own keys.
	 */
	@Test
	public void aChoiceWhoseDownloadsAllFailLeavesNothingSaved() throws Exception {
		server.setPaid(true);
		// Each row holds the screen, the type extra (-1 for none), the folder, the count key, the
		// index key prefix, and the number of the item saved beforehand.
		Object[][] kinds = {
			{ActivityUpdateFilter.class, 0, CommonUtils.PHOTOCRACKER_UPDATE_FILTER_ART_FOLDER, "Update_Filter_Art_Count", "Update_Filter_Art_Pidx", 101},
			{ActivityUpdateSticker.class, -1, CommonUtils.PHOTOCRACKER_UPDATE_STICKER_FOLDER, "Update_Sticker_Count1_", "Update_Filter_Art_Pidx1_", 321},
			{ActivityUpdateCollageBack.class, -1, CommonUtils.PHOTOCRACKER_UPDATE_COLLAGE_FRAME_FOLDER1, "Update_Collage_Back_Count1", "Update_Collage_Back_Pidx1", 501},
			{ActivityUpdateEditFrameBack.class, 0, CommonUtils.PHOTOCRACKER_UPDATE_EDIT_FRAME_FOLDER1, "Update_Edit_Back_Count1", "Update_Edit_Back_Pidx1", 401},
			{ActivityUpdatePolaroidBack.class, -1, CommonUtils.PHOTOCRACKER_UPDATE_POLAROID_FRAME_FOLDER, "Update_Polaroid_Back_Count", "Update_Polaroid_Back_Pidx", 801},
			{ActivityUpdatePhotoCardBack.class, -1, CommonUtils.PHOTOCRACKER_UPDATE_PHOTOCARD_FRAME_FOLDER, "Update_Photocard_Back_Count", "Update_Photocard_Back_Pidx", 601},
			{ActivityUpdatePhotoFrameBack.class, -1, CommonUtils.PHOTOCRACKER_UPDATE_PHOTOFRAME_FRAME_FOLDER, "Update_Photoframe_Back_Count", "Update_Photoframe_Back_Pidx", 701},
		};
		StringBuilder kept = new StringBuilder();
		for (Object[] kind : kinds) {
			// one item saved before; the user swaps it for the next, and the folder can't be written
			prefs().edit().putInt((String) kind[3], 1).putInt(kind[4] + "0", (Integer) kind[5]).commit();
			@SuppressWarnings("unchecked")
			Activity update = open((Class<? extends Activity>) kind[0], (Integer) kind[1]);
			tap(update, 0);
			tap(update, 1);
			File folder = new File((String) kind[2]);
			// A plain file where the folder should be makes every write into it fail; delete only
			// succeeds on an empty folder, and the @After reset removes the file.
			assertTrue(folder.delete() && folder.createNewFile());
			ok(update);
			// nothing is kept, and the screen says the loading failed
			if (prefs().getInt((String) kind[3], 0) != 0
					|| !update.getString(R.string.failed_loading).equals(ShadowToast.getTextOfLatestToast()))
				kept.append(update.getClass().getSimpleName()).append(' ');
		}
		assertEquals("", kept.toString());
	}

	@Test
	public void inquiry() throws Exception {
		// Reached through the start screen's menu, as a user would reach it.
		AskActivity ask = Journey.fromMenu(R.id.menuAsk, AskActivity.class);
		((EditText) ask.findViewById(R.id.editTitle)).setText("Title");
		((EditText) ask.findViewById(R.id.editContent)).setText("Body");

		// no e-mail: nothing is sent
		ask.findViewById(R.id.btnSend).performClick();
		ShadowLooper.idleMainLooper();
		// The server received no request of any kind.
		assertEquals(0, server.requests().size());

		((EditText) ask.findViewById(R.id.editEmail)).setText(" me@x.example ");
		// The spaces around the address are trimmed before sending, as the recorded inquiry shows.
		ask.findViewById(R.id.btnSend).performClick();
		Journey.waitFor(ask::isFinishing);
		assertEquals("[{Title=Title, Email=me@x.example, Content=Body}]", server.inquiries().toString());
		assertEquals("Your inquiry has been received. Thank you.", ShadowToast.getTextOfLatestToast());
		Intent back = shadowOf(ask).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The default of true means that a missing extra also fails this check.
		assertFalse(back.getBooleanExtra("isfirst", true));
	}
}
