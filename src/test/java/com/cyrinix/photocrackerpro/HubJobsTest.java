/*
 * Robolectric tests of the start screen and the jobs around it: which screen each button and
 * side-menu entry opens, the first-launch permission asks, the photo-quality setting, the
 * saved-photo screen with its sharing and banners, point checks against a local update server, and
 * the filter-thumbnail writer. Every test runs with a back-facing camera 0 registered, and after
 * each one the update server is stopped and the billing paid flag cleared. Screens are driven with
 * Journey helpers that launch, click, follow started intents and deliver results. openMenu opens
 * the side menu as a real activity, so a menu click can be followed back to the screen that opened
 * it.
 */
package com.cyrinix.photocrackerpro;

import static com.cyrinix.photocrackerpro.Journey.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.cyrinix.photocrackerpro.update.UpdateData;
import com.google.android.gms.ads.AdView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import billing.BillingService;
import updateserver.UpdateServer;

/** The start screen, side menu, settings, saved photo, points and filter thumbnail jobs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HubJobsTest {

	/**
	 * Runs before every test, so the camera buttons and menu entries can open their camera
	 * screens.
	 */
	@Before
	public void phoneWithABackCamera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	@Test
	public void start_launcherOpensMainWhoseButtonsOpenTheirScreens() throws Exception {
		MainActivity main = Journey.launch();
		// Launching also starts the image loader and creates the temp and save folders, which
		// later jobs write into.
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(new File(CommonUtils.PHOTOCRACKER_TEMP_FOLDER).isDirectory());
		assertTrue(new File(CommonUtils.FOLDERNAME).isDirectory());

		int[] buttons = { R.id.btnCamera, R.id.btnPolaroid, R.id.btnEdit, R.id.btnPhotoCard, R.id.btnPhotoFrame,
				R.id.btnCollage };
		Class<?>[] screens = { CameraActivity.class, PortfolioCameraActivity.class, GalleryAllActivity.class,
				GalleryAllActivity.class, PhotoFrameActivity.class, CollageActivity.class };
		// Each click finishes the start screen, so every button gets a fresh launch.
		for (int i = 0; i < buttons.length; i++) {
			// A new launch per button, because the previous one has just finished.
			main = Journey.launch();
			main.findViewById(buttons[i]).performClick();
			assertTrue(main.isFinishing());
			@SuppressWarnings("unchecked")
			Activity screen = Journey.follow(main, (Class<Activity>) screens[i]);
			if (screen instanceof GalleryAllActivity) {
				assertTrue(screen.getIntent().getBooleanExtra("isone", false));
				// The edit button (index 2) forwards picks with nextmethod 1 and the photo card
				// button with 2; both ask for a single photo.
				assertEquals(i == 2 ? 1 : 2, screen.getIntent().getIntExtra("nextmethod", 0));
			}
			assertFalse(screens[i].getSimpleName(), screen.isFinishing());
		}
	}

	@Test
	public void start_firstLaunchAsksEachPermissionGroupAndClosesOnARefusal() {
		// Built from the package's launch intent, as the launcher starts it, instead of through
		// Journey.launch.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// The first permission group is asked for with request code 10001.
		assertEquals(10001, shadowOf(main).getLastRequestedPermission().requestCode);
		Journey.answerPermissions(main, true);
		// Granting the first group leads to the second ask, code 10002, and the screen stays open.
		assertEquals(10002, shadowOf(main).getLastRequestedPermission().requestCode);
		assertFalse(main.isFinishing());

		// Refusing the second group closes the start screen.
		Journey.answerPermissions(main, false);
		assertTrue(main.isFinishing());
	}

	@Test
	public void sideMenu_eachEntryOpensItsScreenOrPage() throws Exception {
		// back from the menu changes nothing
		MainActivity main = Journey.launch();
		MenuActivity menu = openMenu(main);
		menu.onBackPressed();
		Journey.returnResult(main, menu);
		// A menu closed with back returns no choice, so the start screen starts nothing and stays
		// open.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());

		int[] entries = { R.id.menuCamera, R.id.menuPolaroid, R.id.menuEdit, R.id.menuPhotoCard, R.id.menuPhotoFrame,
				R.id.menuCollage, R.id.menuHelp, R.id.menuUpgrade, R.id.menuAsk, R.id.menuFacebook, R.id.menuSetting,
				R.id.menuPoint };
		Object[] opens = { CameraActivity.class, PortfolioCameraActivity.class, GalleryAllActivity.class,
				GalleryAllActivity.class, PhotoFrameActivity.class, CollageActivity.class, CommonUtils.HELPPAGE_URL,
				"market://details?id=com.cyrinix.photocrackerpro", AskActivity.class, CommonUtils.FACEBOOKPAGE_URL,
				SettingActivity.class, PaymentActivity.class };
		// Entries and opens are paired by index: a Class means a screen, and a String means a page
		// opened with ACTION_VIEW.
		for (int i = 0; i < entries.length; i++) {
			main = Journey.launch();
			menu = openMenu(main);
			menu.findViewById(entries[i]).performClick();
			Journey.returnResult(main, menu);

			// Peeked, not taken, so follow can still take the same intent for the screens built
			// below.
			Intent next = shadowOf(main).peekNextStartedActivity();
			// Web and market pages open over the start screen, which stays open.
			if (opens[i] instanceof String) {
				assertEquals(Intent.ACTION_VIEW, next.getAction());
				assertEquals(opens[i], next.getDataString());
				assertFalse(main.isFinishing());
				continue;
			}
			// the points screen opens on top; every other screen takes this one's place
			assertEquals(opens[i] != PaymentActivity.class, main.isFinishing());
			// Edit gets nextmethod 1 and photo card gets 2, the same as from the start screen
			// buttons.
			if (opens[i] == GalleryAllActivity.class) {
				assertEquals(entries[i] == R.id.menuEdit ? 1 : 2, next.getIntExtra("nextmethod", 0));
				assertTrue(next.getBooleanExtra("isone", false));
			}
			// the screens no other job opens
			if (opens[i] == AskActivity.class || opens[i] == PaymentActivity.class) {
				@SuppressWarnings("unchecked")
				Activity screen = Journey.follow(main, (Class<Activity>) opens[i]);
				assertFalse(screen.isFinishing());
			} else {
				// The other screens are covered by other jobs, so only the target class of the
				// intent is compared.
				assertEquals(((Class<?>) opens[i]).getName(), next.getComponent().getClassName());
			}
		}
	}

	/** Taps the screen's menu button and builds the side menu it starts for request 4444. */
	static MenuActivity openMenu(Activity screen) {
		screen.findViewById(R.id.imgMenu).performClick();
		// Peeked first so the request code and target can be checked before the intent is
		// consumed.
		ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
		assertEquals(MenuActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(4444, request.requestCode);
		// Consuming the menu intent leaves the next started activity to whatever the menu's result
		// makes this screen start.
		shadowOf(screen).getNextStartedActivity();
		// The menu is built from the very intent the screen sent, extras included.
		return Robolectric.buildActivity(MenuActivity.class, request.intent).setup().get();
	}

	/** Writes a width x height JPEG, its left half red and right half blue, as a save would leave it. */
	static File savedJpeg(String name, int width, int height) throws Exception {
		// Saved into the app's save folder, the place a save would leave it.
		return Journey.writeJpeg(new File(CommonUtils.FOLDERNAME, name), Journey.halves(width, height, Color.RED, Color.BLUE));
	}

	static BitmapFactory.Options bounds(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth and outHeight are filled in and no pixels are
		// decoded, which is enough to check a size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return options;
	}

	@Test
	public void settings_qualityChosenIsWhatTheSavedPhotoGets() throws Exception {
		// The setting is changed through the side menu, as a user would reach it.
		MainActivity main = Journey.launch();
		MenuActivity menu = openMenu(main);
		menu.findViewById(R.id.menuSetting).performClick();
		Journey.returnResult(main, menu);
		SettingActivity setting = Journey.follow(main, SettingActivity.class);
		assertTrue(((RadioButton) setting.findViewById(R.id.rbQualityOriginal)).isChecked());
		// Choosing 640 and pressing back stores the choice and returns to the start screen.
		setting.findViewById(R.id.rbQuality640).performClick();
		setting.onBackPressed();
		main = Journey.follow(setting, MainActivity.class);

		// a camera photo turned by its EXIF tag is rewritten upright at 640 px
		File photo = savedJpeg("settings.jpg", 1200, 900);
		// The EXIF tag marks the 1200x900 photo as turned 90 degrees, so saving must rotate the
		// pixels.
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// Opening the saved-photo screen applies the stored quality to the file before
		// ConfirmActivity shows it.
		main.showFinishActivity(photo.getPath(), 2);
		Journey.follow(main, ConfirmActivity.class);
		// Upright the photo is 900 wide and 1200 high; scaling the long side to 640 gives 900 *
		// 640 / 1200 = 480 wide.
		assertEquals(480, bounds(photo).outWidth);
		assertEquals(640, bounds(photo).outHeight);
		Bitmap upright = BitmapFactory.decodeFile(photo.getPath());
		// After a 90 degree turn the red left half is at the top and the blue right half at the
		// bottom, so (240, 100) is red and (240, 540) is blue.
		assertTrue(Color.red(upright.getPixel(240, 100)) > 200 && Color.blue(upright.getPixel(240, 540)) > 200);

		// the screen shows the stored choice when it opens again
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A fresh screen reads the stored choice and checks 640, not original.
		assertTrue(((RadioButton) setting.findViewById(R.id.rbQuality640)).isChecked());
	}

	@Test
	public void savedPhoto_showsSharesAndGoesBackToTheStartScreen() throws Exception {
		// Banner type 0 with an ad unit id makes the saved-photo screen add an AdView.
		RuntimeEnvironment.getApplication().getSharedPreferences("PhotoCrackerPro", 0).edit()
				.putInt("banneradtype", 0).putString("banneradid", "ad-unit-1").commit();
		MainActivity main = Journey.launch();
		File photo = savedJpeg("photo.jpg", 600, 400);
		byte[] saved = Files.readAllBytes(photo.toPath());
		// The second argument is passed as the other tests pass it; the start screen finishes as
		// it hands over.
		main.showFinishActivity(photo.getPath(), 2);
		assertTrue(main.isFinishing());
		ConfirmActivity confirm = Journey.follow(main, ConfirmActivity.class);
		idle(300);

		// the photo as saved (quality 0 keeps the file), red on the left, blue on the right
		assertArrayEquals(saved, Files.readAllBytes(photo.toPath()));
		// The original quality leaves the file byte for byte, and the thumbnail keeps its 600 px
		// width with red on the left at x 100 and blue on the right at x 500.
		Bitmap shown = ((BitmapDrawable) ((ImageView) confirm.findViewById(R.id.imgThumb)).getDrawable()).getBitmap();
		assertEquals(600, shown.getWidth());
		assertTrue(Color.red(shown.getPixel(100, 200)) > 200 && Color.blue(shown.getPixel(100, 200)) < 60);
		assertTrue(Color.blue(shown.getPixel(500, 200)) > 200 && Color.red(shown.getPixel(500, 200)) < 60);
		ViewGroup.LayoutParams card = confirm.findViewById(R.id.layoutMain).getLayoutParams();
		// The card takes the photo's shape, 600 / 400 = 1.5.
		assertEquals(1.5f, card.width / (float) card.height, 0.01f);
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.imgFrameShadow).getVisibility());
		ViewGroup bottom = (ViewGroup) confirm.findViewById(R.id.layout_bottom);
		// The banner view is the first child of the bottom layout.
		assertTrue(bottom.getChildAt(0) instanceof AdView);

		// share: a content:// URI of the app's FileProvider that reads back as the file
		confirm.findViewById(R.id.imgShare).performClick();
		// Sharing sends the file as a content URI, not a file path, so the receiving app reads it
		// through the app's FileProvider.
		Intent share = shadowOf(confirm).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("com.cyrinix.photocrackerpro.fileprovider", uri.getAuthority());
		// Reading the shared URI back yields the same bytes as the file.
		try (InputStream in = confirm.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(saved, in.readAllBytes());
		}

		// Back closes the screen and starts the start screen again.
		confirm.onBackPressed();
		assertTrue(confirm.isFinishing());
		main = Journey.follow(confirm, MainActivity.class);
		// isfirst false and no permission request mean the start screen skips its first-launch
		// asks.
		assertFalse(main.getIntent().getBooleanExtra("isfirst", true));
		assertNull(shadowOf(main).getLastRequestedPermission());
	}

	@Test
	public void savedPhoto_bannerIsNoneForAProTheImageBannerForType1() throws Exception {
		// The same saved-photo intent is used for both banner cases; only the stored preferences
		// change between them.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PhotoCrackerPro", 0);
		Intent saved = new Intent(RuntimeEnvironment.getApplication(), ConfirmActivity.class).putExtra("data",
				savedJpeg("banner.jpg", 300, 200).getPath());

		// Pro users get no banner at all, even with an ad unit set: the bottom layout is empty and
		// has zero height.
		prefs.edit().putBoolean("is_pro", true).putInt("banneradtype", 0).putString("banneradid", "ad-unit-1").commit();
		ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class, saved).setup().get();
		ViewGroup bottom = (ViewGroup) confirm.findViewById(R.id.layout_bottom);
		assertEquals(0, bottom.getChildCount());
		assertEquals(0, bottom.getHeight());

		// A 320x50 PNG in the temp folder serves as the image banner for type 1.
		File banner = new File(CommonUtils.PHOTOCRACKER_TEMP_FOLDER, "banner.png");
		banner.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(banner)) {
			Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// is_pro is cleared and type 1 selected, so the screen shows the image banner and opens
		// the stored link when it is tapped.
		prefs.edit().putBoolean("is_pro", false).putInt("banneradtype", 1).putString("banneradurl", "http://ads.example/offer")
				.putString("banneradbanner", Uri.fromFile(banner).toString()).commit();
		confirm = Robolectric.buildActivity(ConfirmActivity.class, saved).setup().get();
		// The banner image loads asynchronously, so the test waits for a drawable before checking
		// its width.
		final ImageView image = (ImageView) ((ViewGroup) confirm.findViewById(R.id.layout_bottom)).getChildAt(0);
		Journey.waitFor(() -> image.getDrawable() != null);
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Tapping the banner starts ACTION_VIEW on the stored link.
		image.performClick();
		Intent offer = shadowOf(confirm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, offer.getAction());
		assertEquals("http://ads.example/offer", offer.getDataString());
	}

	/**
	 * Set only by the points tests; stopServer receives null in the other tests.
	 */
	UpdateServer server;

	@After
	public void stopServer() {
		Journey.stopServer(server);
		// The paid flag is static, so it is reset after each test to keep it from leaking into the
		// next one.
		BillingService.setPaid(false);
	}

	/**
	 * Counts each callback, so a test can check that a request ended once and that it ended by
	 * finishing or by failing.
	 */
	static class Calls implements BaseActivity.OnFinishCallbackListener {
		int finished, failed;

		@Override
		public void onRequestFinish() {
			finished++;
		}

		@Override
		public void onRequestFail() {
			failed++;
		}
	}

	/**
	 * One UpdateData per pidx; called with no arguments it gives an empty list.
	 */
	static List<UpdateData> items(int... pidx) {
		List<UpdateData> list = new ArrayList<UpdateData>();
		for (int one : pidx) {
			UpdateData item = new UpdateData();
			item.pidx = one;
			list.add(item);
		}
		return list;
	}

	static AlertDialog pointsDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so a waiting spinner is excluded and only a real
		// question counts.
		return dialog == null || dialog instanceof ProgressDialog ? null : dialog;
	}

	@Test
	public void points_noPointsDialogOpensPaymentWhosePurchaseIsRefused() throws Exception {
		server = Journey.startServer();
		MainActivity main = Journey.launch();
		Calls calls = new Calls();
		// With the server's paid flag unset, checking these items must bring up the no-points
		// dialog and not finish.
		main.checkPoint(items(102, 802), calls);
		Journey.waitFor(() -> pointsDialog() != null);
		assertEquals(0, calls.finished);

		// The dialog's positive button opens the payment screen on top of the start screen.
		pointsDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PaymentActivity payment = Journey.follow(main, PaymentActivity.class);
		assertFalse(main.isFinishing());
		payment.findViewById(R.id.btnPack100).performClick();
		// The purchase of the 100 pack is refused with a toast, and the payment screen stays open.
		assertEquals(payment.getString(R.string.payment_refused), ShadowToast.getTextOfLatestToast());
		assertFalse(payment.isFinishing());
	}

	@Test
	public void points_checkPointCallsBackOnceForAnEmptyListAndOnAPaidAnswer() throws Exception {
		server = Journey.startServer();
		// The server answers as paid, so the check finishes without asking the user.
		server.setPaid(true);
		MainActivity main = Journey.launch();
		Calls calls = new Calls();
		// An empty list finishes at once, before any request is sent.
		main.checkPoint(items(), calls);
		assertEquals(1, calls.finished);

		main.checkPoint(items(102), calls);
		Journey.waitFor(() -> calls.finished == 2);
		// Only one request was made, by the non-empty list: a POST to the item-pay endpoint.
		assertEquals(Collections.singletonList("POST /API/ItemPay.asp"), server.requests());
		// A paid answer shows no points dialog.
		assertNull(pointsDialog());
	}

	@Test
	public void filterThumbnails_viewerWritesOneJpegPerFilterIdThenCloses() throws Exception {
		// the developer's device has run the app, which made its temp folder
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				CommonUtils.TEMP_FOLDER_NAME);
		// The thumbnail writer writes into this folder but does not create it.
		folder.mkdirs();
		ActivityViewer viewer = Robolectric.buildActivity(ActivityViewer.class).setup().get();
		// Thumbnail files are named after the filter numbers in the viewer's filter_number,
		// starting with the first.
		File first = new File(folder, "filter_thumb_" + viewer.filter_number[0] + ".jpg");
		// each thumbnail is written with its own filter applied, the first too
		Journey.waitFor(first::exists);
		// The first thumbnail has its filter applied too, so a filter must be set by the time the
		// file exists.
		assertNotNull(viewer.gFilter);

		// A long idle lets every filter's thumbnail be written; the viewer closes itself when the
		// last one is done.
		idle(60000);
		assertTrue(viewer.isFinishing());
		for (int id : viewer.filter_number) {
			File thumb = new File(folder, "filter_thumb_" + id + ".jpg");
			// Each thumbnail file must decode to a real image, not merely exist.
			assertTrue(thumb.getName(), bounds(thumb).outWidth > 0);
		}
		// Exactly 45 thumbnail files are written, one per filter number.
		assertEquals(45, folder.list((dir, name) -> name.startsWith("filter_thumb_")).length);
	}
}
