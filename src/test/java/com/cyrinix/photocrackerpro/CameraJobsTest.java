/*
 * Robolectric tests that drive the app's camera screens end to end through clicks, touches and
 * idle time. Before each test, ShootingCamera is installed as the camera shadow. Each test
 * launches or builds an activity, follows the intents it starts into the next screen, and checks
 * the extras sent, the preferences written and the pixels of saved or shown pictures. Pictures are
 * checked by sampling colours at fractions of their size with color, so the expected colours
 * depend on the rotation, mirroring and cropping the app applies to the shadow's picture. The
 * static helpers at the end are used by more than one test.
 */
package com.cyrinix.photocrackerpro;

import static com.cyrinix.photocrackerpro.Journey.assertColor;
import static com.cyrinix.photocrackerpro.Journey.clickItem;
import static com.cyrinix.photocrackerpro.Journey.doubleTap;
import static com.cyrinix.photocrackerpro.Journey.drag;
import static com.cyrinix.photocrackerpro.Journey.idle;
import static com.cyrinix.photocrackerpro.Journey.tap;
import static com.cyrinix.photocrackerpro.Journey.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;
import com.cyrinix.photocrackerpro.edit.utils.EditStickerImageView;
import com.cyrinix.photocrackerpro.edit.utils.EditStickerTextImageView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import updateserver.UpdateServer;

/**
 * The camera area's jobs as their user does them: the filter camera, a capture for another app and
 * for the collage, the polaroid camera and the polaroid editor; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShootingCamera.class)
public class CameraJobsTest {

	/**
	 * Set only by polaroidCamera. JUnit 4 makes a new instance for each test, so in every other
	 * test this is still null when the after-method runs.
	 */
	private UpdateServer server;

	@Before
	public void cameras() {
		// Runs before every test. The checks on ShootingCamera.previewing below read the camera
		// that this setup puts in place.
		ShootingCamera.install();
	}

	@After
	public void noServer() {
		// Called after every test, including those that never started a server and so pass null.
		Journey.stopServer(server);
	}

	@Test
	public void filterCamera() throws Exception {
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnCamera).performClick();
		CameraActivity cam = Journey.follow(main, CameraActivity.class);
		// About a second of idle time lets the preview start before it is checked.
		idle(1100);
		assertTrue(shadowOf(ShootingCamera.previewing).isPreviewing());

		// a filter from the art tab, then one from the light tab
		cam.findViewById(R.id.txtFilterTab2).performClick();
		clickItem(cam.findViewById(R.id.lv_filter), 3);
		// The fourth item (index 3) of the second tab is stored at once in the camera's
		// preferences as 403.
		assertEquals(403, cam.getSharedPreferences("PhotoCracker_camera", Context.MODE_PRIVATE).getInt("FILTER_MODE", 0));
		cam.findViewById(R.id.txtFilterTab3).performClick();
		// This last filter pick is the one the edit intent carries below as FILTER_MODE 302.
		clickItem(cam.findViewById(R.id.lv_filter), 2);

		// exposure up to three quarters, the front camera and its torch, the grid, 1:1, a 3 s timer
		View exposure = cam.findViewById(R.id.sb_exposure);
		// Touch y is measured from the top, so height / 4 lies three quarters of the way up the
		// bar. The edit intent later reports this as ex 0.5.
		touch(exposure, MotionEvent.ACTION_DOWN, 10, exposure.getHeight() / 4f);
		touch(exposure, MotionEvent.ACTION_UP, 10, exposure.getHeight() / 4f);
		cam.findViewById(R.id.btn_switch_cam).performClick();
		cam.findViewById(R.id.btn_flash).performClick();
		// The flash mode is read back from the camera that is previewing after the switch to the
		// front camera.
		assertEquals("torch", ShootingCamera.previewing.getParameters().getFlashMode());
		cam.findViewById(R.id.btn_grid).performClick();
		View grid = cam.findViewById(R.id.layout_guide);
		// The guide layer is drawn into a bitmap of its own size, so its pixels can be read
		// directly.
		Bitmap lines = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
		grid.draw(new Canvas(lines));
		// One third across and half way down is where a vertical line of a thirds grid lies. A
		// non-zero alpha there shows the line was drawn.
		assertTrue(Color.alpha(lines.getPixel(grid.getWidth() / 3, grid.getHeight() / 2)) > 0);
		cam.findViewById(R.id.btn_ratio).performClick();
		cam.findViewById(R.id.txtRatio_1_1).performClick();
		cam.findViewById(R.id.btn_timer).performClick();
		idle(50);

		cam.findViewById(R.id.btn_shot).performClick();
		idle(1100);
		// With a 3 s timer, the counter shows 2 after about one second. The further two seconds
		// let it run out and take the shot.
		assertEquals("2", ((TextView) cam.findViewById(R.id.tv_timer)).getText().toString());
		idle(2000);
		// waitFor polls until the camera has recorded an activity start, because the save finishes
		// asynchronously.
		Journey.waitFor(() -> shadowOf(cam).peekNextStartedActivity() != null);

		Intent edit = shadowOf(cam).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		// The expected temp file lives under the public Pictures directory. The edit intent passes
		// its path as "data".
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				CommonUtils.TEMP_FOLDER_NAME + "/TMP_img.jpg");
		assertEquals(saved.getPath(), edit.getStringExtra("data"));
		assertEquals(302, edit.getIntExtra("FILTER_MODE", 0));
		assertEquals(0.5f, edit.getFloatExtra("ex", 0), 0.001f);
		assertFalse(edit.getBooleanExtra("isFront", true));
		assertFalse(edit.getBooleanExtra("isPick", true));
		assertEquals(2, edit.getIntExtra("nextmethod", 0));
		// The camera closes itself once it has handed the picture to the editor.
		assertTrue(cam.isFinishing());

		// the front sensor's picture turned upright (270), mirrored, and cut square from its middle
		Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
		// A square picture comes from the 1:1 ratio chosen above.
		assertEquals(photo.getWidth(), photo.getHeight());
		assertColor(Color.GREEN, color(photo, 0.75f, 0.25f));
		assertColor(Color.RED, color(photo, 0.75f, 0.75f));
		assertColor(Color.BLUE, color(photo, 0.25f, 0.5f));
	}

	@Test
	public void captureForAnotherApp() throws Exception {
		// The parent directory is created first, so the camera has somewhere to write the output
		// file.
		File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "other-app.jpg");
		out.getParentFile().mkdirs();
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		ResolveInfo answer = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(capture, 0);
		// The package manager shows that the app's camera answers ACTION_IMAGE_CAPTURE.
		assertEquals(CameraActivity.class.getName(), answer.activityInfo.name);

		// The test builds the activity directly with the request intent, as the system would when
		// another app sends it.
		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, capture).setup().get();
		idle(1100);
		cam.findViewById(R.id.btn_shot).performClick();
		idle(100);

		assertTrue(cam.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		// the sensor's picture as it came (no turn: the JPEG is written again without its EXIF)
		Bitmap photo = BitmapFactory.decodeFile(out.getPath());
		// A width of 640 means the picture was not rotated or cropped.
		assertEquals(640, photo.getWidth());
		assertColor(Color.RED, color(photo, 0.25f, 0.25f));
		// No intermediate temp file is left behind for a capture made on behalf of another app.
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				CommonUtils.TEMP_FOLDER_NAME + "/IMG_TEMP.JPG").exists());

		// a request that names no output closes the same way
		CameraActivity bare = Robolectric.buildActivity(CameraActivity.class, new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).setup().get();
		idle(1100);
		bare.findViewById(R.id.btn_shot).performClick();
		idle(100);
		assertTrue(bare.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bare).getResultCode());
	}

	@Test
	public void theCollagesCameraEntryFillsTheEmptyCell() throws Exception {
		Journey.freshProcess();
		// The stored photo is blue all over, so cell 0 can later be told apart from the camera's
		// picture.
		Journey.storePhoto("p0.jpg", CollageJobsTest.photo(Color.BLUE, Color.BLUE));
		CollageActivity collage = CollageJobsTest.openCollage();
		CollageJobsTest.chooseLayout(collage, 2); // two cells side by side
		CollageJobsTest.pickFromGallery(collage, 1);
		// Three quarters of the width, half way down, falls inside the right-hand cell of the
		// two-cell layout.
		tap(WorkSpace.workLayer, WorkSpace.width * 3 / 4, WorkSpace.height / 2);
		CollageJobsTest.button(collage, R.id.linearImageGetMenuPad, R.string.popup_camera).performClick();

		// the camera the system picks for the collage's request: the app's own, given a content:// output
		Intent sent = shadowOf(collage).peekNextStartedActivityForResult().intent;
		ResolveInfo answer = collage.getPackageManager().resolveActivity(sent, 0);
		assertEquals(CameraActivity.class.getName(), answer.activityInfo.name);
		Uri output = sent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, new Intent(sent)).setup().get();
		idle(1100);
		cam.findViewById(R.id.btn_shot).performClick();
		idle(100);
		// Hands the camera's result back to the collage, which loads the picture into the tapped
		// cell.
		Journey.returnResult(collage, cam);

		// Cell 1 now holds the output Uri and the camera's picture. Cell 0 keeps its blue photo.
		assertEquals(output, WorkSpace.imageUris[1]);
		Bitmap cell = WorkSpace.imageBitmaps[1];
		assertColor(Color.RED, color(cell, 0.25f, 0.25f));
		assertColor(Color.BLUE, WorkSpace.imageBitmaps[0].getPixel(5, 5));
	}

	@Test
	public void polaroidCamera() throws Exception {
		server = Journey.startServer();
		// The paid flag is set on the server before the download screen is opened.
		server.setPaid(true);
		// Writing FILTER_MODE 203 into the polaroid camera's preferences beforehand is what "the
		// filter used last" refers to.
		RuntimeEnvironment.getApplication().getSharedPreferences("portfolio", Context.MODE_PRIVATE).edit().putInt("FILTER_MODE", 203).commit();
		PortfolioCameraActivity cam = Journey.fromMenu(R.id.menuPolaroid, PortfolioCameraActivity.class);
		idle(200);
		assertTrue(shadowOf(ShootingCamera.previewing).isPreviewing());
		// the filter used last is applied
		assertSame(cam.gFilter, EditJobsTest.field(EditJobsTest.field(cam, "mGPUImage"), "mFilter"));

		// a built-in back, then a back downloaded through the list's first card
		clickItem(cam.findViewById(R.id.lv_frame), 3);
		// The resource id of the fourth card is kept, not its index, because the download below
		// inserts a card before it.
		int chosen = cam.mListCardData.get(3).resid;
		clickItem(cam.findViewById(R.id.lv_frame), 0);
		ActivityUpdatePolaroidBack update = Journey.follow(cam, ActivityUpdatePolaroidBack.class);
		ViewGroup backs = (ViewGroup) update.findViewById(R.id.gridGallery);
		// The grid fills only after the server's list arrives, so the test waits for the first
		// child.
		Journey.waitFor(() -> backs.getChildCount() > 0);
		backs.getChildAt(0).findViewById(R.id.layoutImage).performClick();
		update.findViewById(R.id.imgOk).performClick();
		Journey.waitFor(() -> update.isFinishing());
		// Delivers the download screen's result to the camera, which adds the downloaded back to
		// its list.
		Journey.returnResult(cam, update);

		// the download card, the downloaded back, then the built-in backs 2 to 11
		android.widget.AdapterView<?> frames = (android.widget.AdapterView<?>) cam.findViewById(R.id.lv_frame);
		// Twelve cards: the download card, the downloaded back and ten built-in backs.
		assertEquals(12, frames.getAdapter().getCount());
		// The downloaded card's imgUrl is a local file path that now exists.
		assertTrue(new File(cam.mListCardData.get(1).imgUrl).exists());
		idle(100);

		// the shot, with the back still on screen and the hole it shows through
		cam.findViewById(R.id.btn_shot).performClick();
		Intent editor = shadowOf(cam).getNextStartedActivity();
		assertEquals(PortfolioActivity.class.getName(), editor.getComponent().getClassName());
		// "frame" is an index into mListCardData. Looking up its resid checks that it points at
		// the back chosen first, even though that back has shifted by one place.
		assertEquals(chosen, cam.mListCardData.get(editor.getIntExtra("frame", 0)).resid);
		assertEquals(new File(CommonUtils.PHOTOCRACKER_TEMP_FOLDER, "TMP_img.jpg").getPath(), editor.getStringExtra("data"));
		assertFalse(editor.getBooleanExtra("isPick", true));
		// The hole's layout values are passed on, so the editor can fit the shot to the same hole.
		RelativeLayout.LayoutParams hole = (RelativeLayout.LayoutParams) cam.findViewById(R.id.imgHole).getLayoutParams();
		assertEquals(hole.topMargin, editor.getIntExtra("top", 0));
		assertEquals(hole.height, editor.getIntExtra("height", 0));
		assertEquals(hole.width, editor.getIntExtra("width", 0));
		assertTrue(cam.isFinishing());
	}

	@Test
	public void polaroidEditor() throws Exception {
		PortfolioActivity editor = polaroidShot(false);

		// the shot, upright and cut to the hole's shape, fills the hole
		ImageView card = (ImageView) editor.findViewById(R.id.imgThumb);
		// The card and the picture in it share the hole's 517:432 shape, within 0.02.
		assertEquals(517f / 432, (float) card.getWidth() / card.getHeight(), 0.02f);
		Bitmap photo = photo(editor);
		assertEquals(517f / 432, (float) photo.getWidth() / photo.getHeight(), 0.02f);
		assertColor(Color.RED, color(photo, 0.75f, 0.25f));

		// another back
		clickItem(editor.findViewById(R.id.lv_frame), 3);

		// a sticker, let go when the photo is dragged, which leaves no gap in the hole
		RelativeLayout stickers = (RelativeLayout) editor.findViewById(R.id.layoutSticker);
		editor.findViewById(R.id.btn_sticker).performClick();
		clickItem(editor.findViewById(R.id.lv_stickerset), 1);
		idle(100);
		clickItem(editor.findViewById(R.id.gridView), 0);
		// The sticker just added is the last child of the sticker layer and starts out active.
		EditStickerImageView sticker = (EditStickerImageView) stickers.getChildAt(stickers.getChildCount() - 1);
		assertTrue(sticker.isActive());
		int[] at = new int[2];
		card.getLocationInWindow(at);
		// The drag starts 4 px inside the card's top-left corner and moves 60 px each way. It is
		// sent to the decor view, so window coordinates apply.
		drag(editor.getWindow().getDecorView(), at[0] + 4, at[1] + 4, at[0] + 64, at[1] + 64);
		assertFalse(sticker.isActive());
		float[] m = new float[9];
		card.getImageMatrix().getValues(m);
		// Translations of zero or less mean the picture's top-left corner has not moved into the
		// card, so no empty strip shows at the top or left.
		assertTrue(m[Matrix.MTRANS_X] <= 0 && m[Matrix.MTRANS_Y] <= 0);

		// a text, then changed by a double tap on it
		editor.findViewById(R.id.btn_text).performClick();
		// A new text opens the text screen with request 5. The double tap on an existing text
		// opens it with request 6.
		typeText(editor, 5, "Hello");
		EditStickerTextImageView text = (EditStickerTextImageView) stickers.getChildAt(stickers.getChildCount() - 1);
		assertEquals("Hello", text.getText());
		doubleTap(text, text.getWidth() / 2f, text.getHeight() / 2f);
		typeText(editor, 6, "Hello again");
		assertEquals("Hello again", text.getText());

		// a photo from the gallery, then mirrored on the effect screen
		pickFromGallery(editor);
		// The gallery photo's left half is yellow, so a quarter across reads yellow before the
		// effect.
		assertColor(Color.YELLOW, color(photo(editor), 0.25f, 0.5f));
		editor.findViewById(R.id.btn_effect).performClick();
		CollageEditActivity effect = Journey.follow(editor, CollageEditActivity.class);
		// The effect screen is started for request 4.
		assertEquals(4, shadowOf(editor).peekNextStartedActivityForResult().requestCode);
		idle(200);
		// Mirrors the picture horizontally. The long idle lets the effect screen finish its work
		// before saving.
		effect.onButtonInvertHor(null);
		idle(1800);
		effect.onButtonSave(null);
		Journey.returnResult(editor, effect);
		// After mirroring, the cyan right half has moved to the left.
		assertColor(Color.CYAN, color(photo(editor), 0.25f, 0.5f));

		editor.findViewById(R.id.imgSave).performClick();
		Intent confirm = shadowOf(editor).peekNextStartedActivity();
		assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		// The confirm screen is told type 5 and gets the saved path, which lies in the polaroid
		// folder.
		assertEquals(5, confirm.getIntExtra("type", 0));
		String path = confirm.getStringExtra("data");
		assertEquals(new File(CommonUtils.PHOTOCRACKER_POLAROID_FOLDER).getPath(), new File(path).getParent());
		// the card as it shows: the mirrored photo in the hole
		Bitmap saved = BitmapFactory.decodeFile(path);
		View polaroid = editor.findViewById(R.id.layoutMain);
		// The saved file is the whole polaroid layout at its on-screen size.
		assertEquals(polaroid.getWidth(), saved.getWidth());
		assertEquals(polaroid.getHeight(), saved.getHeight());
		// Sample points are offset by the card's position inside the layout. One fifth down, a
		// quarter across reads cyan and three quarters across reads yellow.
		assertColor(Color.CYAN, saved.getPixel(card.getLeft() + card.getWidth() / 4, card.getTop() + card.getHeight() / 5));
		assertColor(Color.YELLOW, saved.getPixel(card.getLeft() + card.getWidth() * 3 / 4, card.getTop() + card.getHeight() / 5));
		Journey.follow(editor, ConfirmActivity.class);
	}

	@Test
	public void exposureBarBeforeTheFirstFilter() throws Exception {
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnCamera).performClick();
		CameraActivity cam = Journey.follow(main, CameraActivity.class);
		// Only 200 ms of idle time, so the bar is moved before the first filter is in place.
		idle(200);
		// moved while the first filter is still to come, a second after the start
		View exposure = cam.findViewById(R.id.sb_exposure);
		touch(exposure, MotionEvent.ACTION_DOWN, 10, exposure.getHeight() / 4f);
		touch(exposure, MotionEvent.ACTION_UP, 10, exposure.getHeight() / 4f);
		idle(1000);
		cam.findViewById(R.id.btn_shot).performClick();
		Journey.waitFor(() -> shadowOf(cam).peekNextStartedActivity() != null);
		// A default of 1 makes a missing extra fail the check. An ex of 0 shows that the early
		// move was not applied to the shot.
		assertEquals(0f, shadowOf(cam).getNextStartedActivity().getFloatExtra("ex", 1), 0.001f);
	}

	@Test
	public void cameraOpensOnTheOneUsedLast() throws Exception {
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnCamera).performClick();
		CameraActivity cam = Journey.follow(main, CameraActivity.class);
		idle(200);
		// Switching to the front camera, then leaving, is what the next opening should remember.
		cam.findViewById(R.id.btn_switch_cam).performClick();
		cam.onBackPressed();
		main = Journey.follow(cam, MainActivity.class);
		main.findViewById(R.id.btnCamera).performClick();
		Journey.follow(main, CameraActivity.class);
		idle(200);
		// The last opened id is compared with the front-facing constant. This holds while the
		// shadow's front camera id equals that constant.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void polaroidFrontShotIsMirroredOnce() throws Exception {
		PortfolioActivity editor = polaroidShot(true);
		// the front sensor's top right (green) turned upright (270) is at the top left, mirrored at the top right
		assertColor(Color.GREEN, color(photo(editor), 0.75f, 0.25f));

		// back from the effect screen unchanged
		editor.findViewById(R.id.btn_effect).performClick();
		CollageEditActivity effect = Journey.follow(editor, CollageEditActivity.class);
		idle(200);
		// Saving with no effect applied must leave the picture as it was, not mirror it again.
		effect.onButtonSave(null);
		Journey.returnResult(editor, effect);
		assertColor(Color.GREEN, color(photo(editor), 0.75f, 0.25f));

		// a photo from the gallery as it is
		pickFromGallery(editor);
		// A gallery photo is not mirrored, so its yellow half stays on the left.
		assertColor(Color.YELLOW, color(photo(editor), 0.25f, 0.5f));
	}

	@Test
	public void tapToFocusAsksForAModeTheCameraLists() throws Exception {
		// a back camera with a focus and a metering area that lists auto focus alone
		Camera back = Camera.open(0);
		Camera.Parameters p = back.getParameters();
		p.set("max-num-focus-areas", 1);
		p.set("max-num-metering-areas", 1);
		back.setParameters(p);
		back.release();

		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnCamera).performClick();
		CameraActivity cam = Journey.follow(main, CameraActivity.class);
		idle(1100);
		View surface = cam.findViewById(R.id.surfaceView);
		// A tap a quarter of the way in on each axis asks for focus at that point.
		tap(surface, surface.getWidth() / 4f, surface.getHeight() / 4f);
		// The focus mode set on the camera is auto, a mode the camera lists.
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, ShootingCamera.previewing.getParameters().getFocusMode());
		cam.onBackPressed();

		main = Journey.follow(cam, MainActivity.class);
		main.findViewById(R.id.btnPolaroid).performClick();
		PortfolioCameraActivity polaroid = Journey.follow(main, PortfolioCameraActivity.class);
		idle(200);
		surface = polaroid.findViewById(R.id.surfaceView);
		tap(surface, surface.getWidth() / 4f, surface.getHeight() / 4f);
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, ShootingCamera.previewing.getParameters().getFocusMode());
	}

	/** The polaroid editor as a shot from the start screen's polaroid camera opens it. */
	static PortfolioActivity polaroidShot(boolean front) {
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnPolaroid).performClick();
		PortfolioCameraActivity cam = Journey.follow(main, PortfolioCameraActivity.class);
		idle(200);
		if (front) {
			cam.findViewById(R.id.btn_switch_cam).performClick();
		}
		cam.findViewById(R.id.btn_shot).performClick();
		PortfolioActivity editor = Journey.follow(cam, PortfolioActivity.class);
		idle(200);
		return editor;
	}

	/**
	 * Casts the thumbnail's drawable to BitmapDrawable. A drawable of any other type makes the
	 * cast throw.
	 */
	static Bitmap photo(PortfolioActivity editor) {
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imgThumb)).getDrawable()).getBitmap();
	}

	/**
	 * The gallery the editor opens for request 3, answering as it does: with a content:// Uri of
	 * the picked photo, here one whose left half is yellow and right half cyan.
	 */
	static void pickFromGallery(PortfolioActivity editor) throws Exception {
		editor.findViewById(R.id.btn_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(GalleryAllActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(3, pick.requestCode);
		assertEquals(0, pick.intent.getIntExtra("nextmethod", -1));
		File picked = Journey.writeJpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"picked.jpg"), Journey.halves(300, 240, Color.YELLOW, Color.CYAN));
		Uri content = FileProvider.getUriForFile(editor, editor.getPackageName() + ".fileprovider", picked);
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", content.toString()));
	}

	/** The text screen the editor has just opened for {@code request}: the words typed and confirmed. */
	static void typeText(PortfolioActivity editor, int request, String words) {
		ActivityInputText input = Journey.follow(editor, ActivityInputText.class);
		assertEquals(request, shadowOf(editor).peekNextStartedActivityForResult().requestCode);
		idle(100);
		((EditText) input.findViewById(R.id.edittextText)).setText(words);
		input.findViewById(R.id.imgTextOk).performClick();
		Journey.returnResult(editor, input);
	}

	/**
	 * fx and fy must be in [0, 1). For example, 0.75 of a width of 640 gives x 480, while 1.0
	 * would read one pixel past the edge.
	 */
	static int color(Bitmap b, float fx, float fy) {
		return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
	}

}
