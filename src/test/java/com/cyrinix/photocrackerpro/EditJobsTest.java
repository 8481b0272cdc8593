/*
 * Drives the photo editor end to end through Journey helpers, starting from a stored 300x200 photo
 * whose left half is red and right half blue, then opening tools and overlays, returning their
 * results and checking what the editor holds. The shared static CommonUtils.imgBitmap carries the
 * edited photo between screens, so after each Journey.returnResult the tests check that the
 * editor's GPUImage bitmap is that same object before sampling its pixels. Private state such as
 * filter modes and filter values is read by reflection, and colours are compared per channel with
 * a tolerance. Expected overlay colours are mixed with blend from the asset images. Steps must
 * keep the screens' order: open, act, confirm, return the result, then read the image.
 */
package com.cyrinix.photocrackerpro;

import static com.cyrinix.photocrackerpro.Journey.clickItem;
import static com.cyrinix.photocrackerpro.Journey.doubleTap;
import static com.cyrinix.photocrackerpro.Journey.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;
import com.cyrinix.photocrackerpro.edit.utils.EditStickerImageView;
import com.cyrinix.photocrackerpro.edit.utils.EditStickerTextImageView;
import com.cyrinix.photocrackerpro.edit.utils.TextStickerInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import updateserver.UpdateServer;

/**
 * The photo editor's jobs, each driven from the start screen as its user does, and what the
 * editor then shows or saved. GL does not run here: the GPUImage stand-in shows and saves the
 * photo unfiltered, so filters are checked in the chain the editor builds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditJobsTest {

	/**
	 * Only the sticker download test starts the update server; the After method passes it to
	 * Journey.stopServer after every test.
	 */
	private UpdateServer server;

	@After
	public void stopServer() {
		Journey.stopServer(server);
	}

	/**
	 * Reads the bitmap the editor's GPUImage view currently holds, which is what the editor shows
	 * and later saves.
	 */
	static Bitmap image(EditActivity edit) {
		return ((GPUImageView) edit.findViewById(R.id.gpuimage)).getmGPUImage().getmCurrentBitmap();
	}

	/**
	 * Idles a second first so the loading begun on launch can run, then polls until the view has a
	 * bitmap.
	 */
	static void waitForImage(final EditActivity edit) throws Exception {
		idle(1000);
		Journey.waitFor(() -> image(edit) != null);
	}

	/** The editor as the start screen's edit entry opens it, through the gallery, on the one stored photo. */
	static EditActivity openFromGallery() throws Exception {
		// The halves put a red and blue edge at x 150, a landmark that crops, turns and overlays
		// can be checked against.
		Journey.storePhoto("photo.jpg", Journey.halves(300, 200, RED, BLUE));
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnEdit).performClick();
		GalleryAllActivity gallery = Journey.follow(main, GalleryAllActivity.class);
		// The all tab lists every photo, so grid item 0 is the single stored one.
		gallery.findViewById(R.id.tabAll).performClick();
		idle(100);
		clickItem(gallery.findViewById(R.id.gridGallery), 0);
		EditActivity edit = Journey.follow(gallery, EditActivity.class);
		waitForImage(edit);
		return edit;
	}

	/**
	 * Looks the field up on the runtime class, then on each superclass in turn until one declares
	 * it, so private fields inherited from a base screen or filter are found too.
	 */
	static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
			}
		}
	}

	static float value(Object filter, String name) throws Exception {
		// The filter fields read this way hold floats, so the boxed value is unboxed directly.
		return (Float) field(filter, name);
	}

	/**
	 * setProgress calls the bar's change listener, which is how the screens pick up the value here
	 * without a drag.
	 */
	static void progress(Activity screen, int bar, int progress) {
		((SeekBar) screen.findViewById(bar)).setProgress(progress);
	}

	/** the window point of (x, y) in view's own coordinates, the view moved, scaled and turned as it is */
	static float[] inWindow(View view, float x, float y) {
		// getMatrix applies translation, scale and rotation about the pivot but not the layout
		// position, so left, top and the parent's window origin are added after mapping; e.g.
		// point (10, 10) of an unturned view at left 40 in a parent at window x 0 lands at x 50.
		float[] point = { x, y };
		view.getMatrix().mapPoints(point);
		int[] origin = new int[2];
		((View) view.getParent()).getLocationInWindow(origin);
		point[0] += origin[0] + view.getLeft();
		point[1] += origin[1] + view.getTop();
		return point;
	}

	/** a finger put down on the window at from, moved by (dx, dy) and lifted */
	static void drag(Activity screen, float[] from, float dx, float dy) {
		// The touch goes to the decor view so it reaches whichever child lies under the point, as
		// a real finger's would.
		Journey.drag(screen.getWindow().getDecorView(), from[0], from[1], from[0] + dx, from[1] + dy);
	}

	static void tap(Activity screen, float[] at) {
		Journey.tap(screen.getWindow().getDecorView(), at[0], at[1]);
	}

	/** The screen the edit menu's tool button starts for request 4. */
	static <T extends Activity> T openTool(EditActivity edit, int button, Class<T> screen) {
		// btn_edit opens the edit menu whose buttons start the tools; follow returns the activity
		// the editor started, and the idle lets it lay out.
		edit.findViewById(R.id.btn_edit).performClick();
		edit.findViewById(button).performClick();
		T tool = Journey.follow(edit, screen);
		idle(200);
		return tool;
	}

	/** The sticker, text or frame screen the bottom bar starts for request 5, its photo loaded. */
	static <T extends Activity> T openOverlay(EditActivity edit, int button, Class<T> screen) throws Exception {
		edit.findViewById(button).performClick();
		idle(100);
		final T overlay = Journey.follow(edit, screen);
		// Screens without an imgView pass at once; the others wait until their photo has loaded
		// into it.
		Journey.waitFor(() -> {
			ImageView photo = (ImageView) overlay.findViewById(R.id.imgView);
			return photo == null || photo.getDrawable() != null;
		});
		idle(200);
		return overlay;
	}

	/**
	 * Integer division picks the middle pixel, e.g. (150, 100) for a 300x200 bitmap.
	 */
	static int centreColour(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static int assetColour(String asset) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
			return centreColour(BitmapFactory.decodeStream(in));
		}
	}

	/** over, a fraction alpha opaque, laid on the opaque under */
	static int blend(int over, float alpha, int under) {
		// Mixes the blue, green and red bytes (shifts 0, 8, 16) and forces full alpha; e.g.
		// 0xFF808080 at 0.5 over RED gives red 0x80 * 0.5 + 0xFF * 0.5 = 191.5, rounded to 192,
		// and green and blue 64, so 0xFFC04040.
		int out = 0xFF000000;
		for (int shift = 0; shift < 24; shift += 8) {
			float mixed = ((over >> shift) & 0xff) * alpha + ((under >> shift) & 0xff) * (1 - alpha);
			out |= Math.round(mixed) << shift;
		}
		return out;
	}

	static void assertNear(int expected, int actual) {
		// All four bytes are compared, alpha included; the unsigned shift keeps the top byte
		// positive, and 24 per channel absorbs JPEG and scaling error.
		for (int shift = 0; shift < 32; shift += 8) {
			int difference = Math.abs(((expected >>> shift) & 0xff) - ((actual >>> shift) & 0xff));
			assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), difference <= 24);
		}
	}

	/**
	 * Opaque ARGB colours of the photo's two halves, also used as the expected samples.
	 */
	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

	@Test
	public void openFromTheGalleryFilterInEachTabAdjustTheToneAndSave() throws Exception {
		// The editor shows the stored photo at its own 300 width, so nothing was downscaled on
		// open.
		EditActivity edit = openFromGallery();
		assertEquals(300, image(edit).getWidth());

		// each tab's list: the common filters from 200, the art ones from 400, the light ones
		// from 300; the second entry of the art and light tabs is their first filter
		edit.findViewById(R.id.btn_effect).performClick();
		clickItem(edit.findViewById(R.id.lv_filter), 3);
		// FILTER_MODE is private to the editor, so it is read by reflection after each pick.
		assertEquals(203, field(edit, "FILTER_MODE"));
		edit.findViewById(R.id.rbtn_cate_art).performClick();
		clickItem(edit.findViewById(R.id.lv_filter), 1);
		assertEquals(401, field(edit, "FILTER_MODE"));
		edit.findViewById(R.id.rbtn_cate_fun).performClick();
		clickItem(edit.findViewById(R.id.lv_filter), 1);
		assertEquals(301, field(edit, "FILTER_MODE"));
		edit.findViewById(R.id.imgRadioOk).performClick();
		List<GPUImageFilter> chain = edit.gFilter.getFilters();
		// A plain GPUImageFilter at the head of the chain would mean none of the picks took
		// effect.
		assertNotEquals(GPUImageFilter.class, chain.get(0).getClass());

		edit.findViewById(R.id.btn_color_setting).performClick();
		progress(edit, R.id.sb_brightness, 15);
		progress(edit, R.id.sb_contrast, 5);
		progress(edit, R.id.sb_saturation, 20);
		progress(edit, R.id.sb_noise, 12);
		progress(edit, R.id.sb_vinet, 8);
		progress(edit, R.id.sb_exposure, 15);
		edit.findViewById(R.id.imgColorOk).performClick();
		// after the filter's own: exposure, brightness, saturation, sharpness, vignette, contrast
		// (a picked photo gets no colour balance)
		int tone = chain.size() - 6;
		assertEquals(0.5f, value(chain.get(tone), "mExposure"), 1e-6);
		assertEquals(0.5f, value(chain.get(tone + 1), "mBrightness"), 1e-6);
		assertEquals(2f, value(chain.get(tone + 2), "mSaturation"), 1e-6);
		assertEquals(0.8f, value(chain.get(tone + 3), "mSharpness"), 1e-6);
		assertEquals(0.45f, value(chain.get(tone + 4), "mVignetteStart"), 1e-6);
		assertEquals(0.5f, value(chain.get(tone + 5), "mContrast"), 1e-6);

		edit.findViewById(R.id.imgSave).performClick();
		idle(100);
		// The saved file's path comes back as the ConfirmActivity intent's data extra, with type
		// 2.
		Intent confirm = shadowOf(edit).getNextStartedActivity();
		assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(2, confirm.getIntExtra("type", 0));
		File saved = new File(confirm.getStringExtra("data"));
		assertEquals(new File(CommonUtils.FOLDERNAME), saved.getParentFile());
		// The file lies directly in CommonUtils.FOLDERNAME, and its name is IMG_ followed by
		// digits in the pattern shown.
		assertTrue(saved.getName(), saved.getName().matches("IMG_\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.jpg"));
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(300, jpeg.getWidth());
		assertEquals(200, jpeg.getHeight());
		// x 50 and 250 sit well inside each half, so JPEG blurring at the edge cannot reach them.
		assertNear(RED, jpeg.getPixel(50, 100));
		assertNear(BLUE, jpeg.getPixel(250, 100));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void outFocusRotateFlipCropAndWhitenEachComeBackIntoTheEditor() throws Exception {
		EditActivity edit = openFromGallery();

		// out-focus: the spot tapped at the top of the red and blue edge stays sharp
		ActivityOutfocus outfocus = openTool(edit, R.id.btn_outfocusing, ActivityOutfocus.class);
		View spot = outfocus.findViewById(R.id.imgView);
		// y 2 is near the top of the photo, right on the red and blue edge at its middle.
		tap(outfocus, inWindow(spot, spot.getWidth() / 2f, 2));
		outfocus.findViewById(R.id.imgOk).performClick();
		Journey.returnResult(edit, outfocus);
		Bitmap focused = image(edit);
		assertSame(CommonUtils.imgBitmap, focused);
		// At (147, 3) the focus spot keeps pure red; at y 196, far from the spot, blue has bled
		// into the red side, so the blue byte there exceeds 40.
		assertNear(RED, focused.getPixel(147, 3));
		int blurred = focused.getPixel(147, 196);
		assertTrue(Integer.toHexString(blurred), (blurred & 0xff) > 40);

		// a quarter turn clockwise puts the red left half on top; flipping top to bottom puts it below
		// (the screens still draw while the turn's overlay stays up and once OK closes them)
		ActivityRotate rotate = openTool(edit, R.id.btn_rotate, ActivityRotate.class);
		rotate.findViewById(R.id.btn_rotate_cw).performClick();
		// Drawing for 1700 ms lets the turn's animation finish before the next button.
		Journey.drawFor(rotate, 1700);
		rotate.findViewById(R.id.btn_flip_top).performClick();
		Journey.drawFor(rotate, 1700);
		rotate.findViewById(R.id.imgOk).performClick();
		Journey.draw(rotate);
		Journey.returnResult(edit, rotate);
		Bitmap turned = image(edit);
		assertSame(CommonUtils.imgBitmap, turned);
		// After the quarter turn the 300x200 photo is 200 wide and 300 tall.
		assertEquals(200, turned.getWidth());
		assertEquals(300, turned.getHeight());
		assertNear(BLUE, turned.getPixel(100, 40));
		assertNear(RED, turned.getPixel(100, 260));

		// each fixed ratio crops to that ratio
		int[][] ratios = { { R.id.btn_ratio_1x1, 1, 1 }, { R.id.btn_ratio_3x2, 3, 2 }, { R.id.btn_ratio_4x3, 4, 3 },
				{ R.id.btn_ratio_16x9, 16, 9 }, { R.id.btn_ratio_4x6, 4, 6 }, { R.id.btn_ratio_5x7, 5, 7 },
				{ R.id.btn_ratio_3x4, 3, 4 }, { R.id.btn_ratio_3x5, 3, 5 }, { R.id.btn_ratio_free, 3, 5 } };
		// Each crop starts from the previous result; free leaves the last 3:5 ratio as it is, so
		// it expects 3:5 too.
		for (int[] ratio : ratios) {
			ActivityCrop crop = openTool(edit, R.id.btn_crop, ActivityCrop.class);
			crop.findViewById(ratio[0]).performClick();
			if (ratio[0] == R.id.btn_ratio_free) {
			}
			crop.findViewById(R.id.imgOk).performClick();
			Journey.returnResult(edit, crop);
			Bitmap cropped = image(edit);
			assertSame(CommonUtils.imgBitmap, cropped);
			// The message names the ratio; 0.02 allows for whole-pixel rounding, as a 16:9 crop
			// 200 wide would need 112.5 rows.
			assertEquals(ratio[1] + ":" + ratio[2], (float) ratio[1] / ratio[2],
					(float) cropped.getWidth() / cropped.getHeight(), 0.02f);
		}

		// whitening starts at strength 2: the tone curve and two overlays, over the photo at the
		// size the editor shows it
		ActivityWhiting whiting = openTool(edit, R.id.btn_whiting, ActivityWhiting.class);
		// field reads the whitening screen's private filter group so its three filters can be
		// checked.
		List<GPUImageFilter> whitening = ((GPUImageFilterGroup) field(whiting, "gFilter")).getFilters();
		assertEquals(3, whitening.size());
		assertTrue(whitening.get(0) instanceof GPUImageToneCurveFilter);
		assertTrue(whitening.get(2) instanceof GPUImageOverlayBlendFilter);
		whiting.findViewById(R.id.imgOk).performClick();
		Journey.returnResult(edit, whiting);
		Bitmap whitened = image(edit);
		assertSame(CommonUtils.imgBitmap, whitened);
		// The whitened photo comes back at the width of the editor's GPUImage view rather than its
		// own, still at the 3:5 left by the crops.
		assertEquals(edit.findViewById(R.id.gpuimage).getLayoutParams().width, whitened.getWidth());
		assertEquals(3f / 5, (float) whitened.getWidth() / whitened.getHeight(), 0.02f);
	}

	@Test
	public void cancellingAToolOrAnOverlayKeepsThePhotoAsItWas() throws Exception {
		EditActivity edit = openFromGallery();

		// a second tap on Rotate, before the screen opens, does nothing more
		edit.findViewById(R.id.btn_edit).performClick();
		edit.findViewById(R.id.btn_rotate).performClick();
		edit.findViewById(R.id.btn_rotate).performClick();
		ActivityRotate rotate = Journey.follow(edit, ActivityRotate.class);
		idle(200);
		rotate.findViewById(R.id.btn_rotate_cw).performClick();
		// The turn is made and allowed to animate before it is cancelled, so a width still at 300
		// shows the cancel dropped it.
		idle(1700);
		rotate.findViewById(R.id.imgCancel).performClick();
		Journey.draw(rotate); // it still draws as it closes
		Journey.returnResult(edit, rotate);
		assertEquals(300, image(edit).getWidth());

		ActivityCrop crop = openTool(edit, R.id.btn_crop, ActivityCrop.class);
		crop.findViewById(R.id.imgCancel).performClick();
		Journey.draw(crop);
		Journey.returnResult(edit, crop);
		assertEquals(300, image(edit).getWidth());
		assertNear(RED, image(edit).getPixel(50, 100));

		ActivitySticker sticker = openOverlay(edit, R.id.btn_sticker, ActivitySticker.class);
		// Set list position 1 is the first built-in set, since position 0 opens the download
		// screen; grid item 0 places its first sticker before the cancel.
		clickItem(sticker.findViewById(R.id.lv_stickerset), 1);
		clickItem(sticker.findViewById(R.id.gridView), 0);
		sticker.findViewById(R.id.imgCancel).performClick();
		Journey.returnResult(edit, sticker);
		assertEquals(300, image(edit).getWidth());
		// x 148 and 152 straddle the edge at 150, so a sticker flattened there would change them.
		assertNear(RED, image(edit).getPixel(148, 100));
		assertNear(BLUE, image(edit).getPixel(152, 100));
	}

	@Test
	public void stickersBuiltInAndDownloadedArePlacedMovedTurnedFadedDeletedAndFlattened() throws Exception {
		server = Journey.startServer();
		EditActivity edit = openFromGallery();
		ActivitySticker screen = openOverlay(edit, R.id.btn_sticker, ActivitySticker.class);
		GridView grid = (GridView) screen.findViewById(R.id.gridView);
		ViewGroup layer = (ViewGroup) screen.findViewById(R.id.layoutSticker);

		// "More" opens the download screen; the first sticker of the first set is fetched there
		clickItem(screen.findViewById(R.id.lv_stickerset), 0);
		final ActivityUpdateSticker update = Journey.follow(screen, ActivityUpdateSticker.class);
		// The dialog raised on opening the download screen is dismissed with its negative button
		// before the offered stickers load.
		Journey.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		final GridView offered = (GridView) update.findViewById(R.id.gridGallery);
		Journey.waitFor(() -> offered.getChildCount() > 0);
		// A sticker is chosen through its cell's layoutImage view, not through the grid's item
		// click.
		offered.getChildAt(0).findViewById(R.id.layoutImage).performClick();
		update.findViewById(R.id.imgOk).performClick();
		Journey.waitFor(update::isFinishing);
		Journey.returnResult(screen, update);

		// the first set lists its built-in stickers, then the downloaded one, which is placed
		clickItem(screen.findViewById(R.id.lv_stickerset), 1);
		// The first set's grid holds its STICKER_SET_COUNT[1] built-in stickers plus the one
		// download, which comes last.
		assertEquals(CommonUtils.STICKER_SET_COUNT[1] + 1, grid.getCount());
		clickItem(screen.findViewById(R.id.gridView), grid.getCount() - 1);
		View downloaded = layer.getChildAt(0);
		assertTrue(downloaded instanceof EditStickerImageView);
		// The preference holds the downloaded file's path in the update sticker folder; its centre
		// colour is what the flattened photo must show.
		String file = screen.getSharedPreferences("PhotoCrackerPro", 0).getString("Update_Sticker_ImageUrl1_0", "");
		assertTrue(file, file.startsWith(CommonUtils.PHOTOCRACKER_UPDATE_STICKER_FOLDER));
		int downloadedColour = centreColour(BitmapFactory.decodeFile(file));

		// a built-in sticker of the second set: moved, scaled and turned by its corner, faded
		clickItem(screen.findViewById(R.id.lv_stickerset), 2);
		clickItem(screen.findViewById(R.id.gridView), 0);
		View placed = layer.getChildAt(1);
		float x = placed.getX(), y = placed.getY();
		// Dragging from the sticker's middle moves it; within a pixel the new position is the old
		// one minus (60, 40).
		drag(screen, inWindow(placed, placed.getWidth() / 2f, placed.getHeight() / 2f), -60, -40);
		assertEquals(x - 60, placed.getX(), 1);
		assertEquals(y - 40, placed.getY(), 1);
		// Grabbing 5 pixels inside the bottom right corner and pulling it out and to the side both
		// scales and turns the sticker.
		drag(screen, inWindow(placed, placed.getWidth() - 5, placed.getHeight() - 5), 30, 10);
		assertTrue(placed.getScaleX() > 0.6f);
		assertNotEquals(0f, placed.getRotation(), 1f);
		SeekBar alpha = (SeekBar) screen.findViewById(R.id.seekbarRange);
		// Tapping the middle of the alpha bar sets half opacity, about 0.5.
		tap(screen, inWindow(alpha, alpha.getWidth() / 2f, alpha.getHeight() / 2f));
		assertEquals(0.5f, ((EditStickerImageView) placed).getMyAlpha(), 0.05f);

		// one more, taken off again by its top left corner
		clickItem(screen.findViewById(R.id.lv_stickerset), 3);
		clickItem(screen.findViewById(R.id.gridView), 1);
		View deleted = layer.getChildAt(2);
		// Tapping 3 pixels inside the top left corner hits the delete spot, leaving two children.
		tap(screen, inWindow(deleted, 3, 3));
		assertEquals(2, layer.getChildCount());
		assertEquals(-1, layer.indexOfChild(deleted));

		// Centres are taken in layer coordinates before OK, with the translation added for the
		// moved sticker, and are used directly as pixel positions of the flattened photo.
		float placedX = placed.getLeft() + placed.getTranslationX() + placed.getWidth() / 2f;
		float placedY = placed.getTop() + placed.getTranslationY() + placed.getHeight() / 2f;
		float downloadedX = downloaded.getLeft() + downloaded.getWidth() / 2f;
		float downloadedY = downloaded.getTop() + downloaded.getHeight() / 2f;
		screen.findViewById(R.id.imgOk).performClick();
		Journey.draw(screen);
		Journey.returnResult(edit, screen);
		Bitmap flat = image(edit);
		assertSame(CommonUtils.imgBitmap, flat);
		// The faded sticker's centre should be the s2/s0 asset's centre colour mixed half and half
		// with the red under it; the downloaded one is sampled 10 pixels off its centre, at full
		// strength.
		assertNear(blend(assetColour("images/stickers/s2/s0.png"), 0.5f, RED), flat.getPixel((int) placedX, (int) placedY));
		assertNear(downloadedColour, flat.getPixel((int) downloadedX + 10, (int) downloadedY + 10));
	}

	@Test
	public void textStickersTakeFontColoursBorderShadowBackgroundAlignmentAndStyleAndADoubleTapReEditsThem() throws Exception {
		EditActivity edit = openFromGallery();
		ActivityStickerText screen = openOverlay(edit, R.id.btn_text, ActivityStickerText.class);
		ViewGroup layer = (ViewGroup) screen.findViewById(R.id.layoutSticker);
		EditText field = (EditText) screen.findViewById(R.id.edittextText);

		// no soft keyboard shows here: the pad still previews what is typed and styled
		screen.findViewById(R.id.btnNewText).performClick();
		idle(100);
		// Text goes straight into the field; tab 2 lists fonts, tab 3 holds style, alignment,
		// colour and alpha, tab 4 holds border and shadow, and tab 5 holds backgrounds.
		field.setText("Hi");
		screen.findViewById(R.id.imgTextPadTab2).performClick();
		idle(300);
		clickItem(screen.findViewById(R.id.listFonts), 2);
		screen.findViewById(R.id.imgTextPadTab3).performClick();
		screen.findViewById(R.id.imgFontBold).performClick();
		screen.findViewById(R.id.imgFontItalic).performClick();
		screen.findViewById(R.id.imgAlignRight).performClick();
		// Colour bars index into WorkSpace.selColors, so position 7 gives selColors[7]; the alpha
		// bar's 80 becomes 0.8.
		progress(screen, R.id.seekBarFontColor, 7);
		progress(screen, R.id.seekbarTextAlpha, 80);
		screen.findViewById(R.id.imgTextPadTab4).performClick();
		screen.findViewById(R.id.imgFontBorder).performClick();
		progress(screen, R.id.seekBarBorderColor, 4);
		progress(screen, R.id.seekBarShadowColor, 9);
		progress(screen, R.id.seekBarShadowSize, 25);
		screen.findViewById(R.id.imgTextPadTab5).performClick();
		idle(300);
		clickItem(screen.findViewById(R.id.gridBackColor), 3);
		progress(screen, R.id.seekbarBackAlpha, 60);
		screen.findViewById(R.id.imgTextOk).performClick();
		idle(100);

		EditStickerTextImageView text = (EditStickerTextImageView) layer.getChildAt(0);
		TextStickerInfo info = text.getTextInfo();
		assertEquals("Hi", info.text);
		assertEquals(2, info.fontIndex);
		assertEquals(WorkSpace.fontNames[2], info.fontName);
		assertTrue(info.isBold);
		assertTrue(info.isItalic);
		// Right alignment is stored as 1; the pad test below shows left as -1.
		assertEquals(1, info.align);
		assertEquals(WorkSpace.selColors[7], info.fontColor);
		assertEquals(0.8f, info.alpha, 1e-6);
		assertTrue(info.isBorder);
		assertEquals(WorkSpace.selColors[4], info.borderColor);
		assertEquals(WorkSpace.selColors[9], info.shadowColor);
		// A shadow size of 25 on its bar is stored as 0.5, and a back alpha of 60 as 0.6.
		assertEquals(0.5f, info.shadowSize, 1e-6);
		assertEquals(3, info.backPos);
		assertEquals(0.6f, info.backAlpha, 1e-6);

		// a double tap opens it again with its text; the new text replaces the old one
		float[] middle = inWindow(text, text.getWidth() / 2f, text.getHeight() / 2f);
		doubleTap(screen.getWindow().getDecorView(), middle[0], middle[1]);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_txt_pad).getVisibility());
		assertEquals("Hi", field.getText().toString());
		field.setText("Hey");
		screen.findViewById(R.id.imgTextOk).performClick();
		idle(100);
		// Re-editing updates the same view in place, so the layer still holds one child and
		// earlier styles such as bold survive.
		assertEquals(1, layer.getChildCount());
		assertEquals("Hey", text.getTextInfo().text);
		assertTrue(text.getTextInfo().isBold);

		// flattened: the text box's background, 0.6 opaque, over the photo inside its margin
		int inside = (int) (text.getLeft() + text.getTranslationX()) + 20;
		int top = (int) (text.getTop() + text.getTranslationY()) + 20;
		screen.findViewById(R.id.imgOk).performClick();
		Journey.draw(screen);
		Journey.returnResult(edit, screen);
		Bitmap flat = image(edit);
		assertSame(CommonUtils.imgBitmap, flat);
		// Expected is the ground_3 asset's centre colour at 0.6 opacity over the red beneath it.
		assertNear(blend(assetColour("images/ground/ground_3.png"), 0.6f, RED), flat.getPixel(inside, top));
	}

	@Test
	public void aFrameFromEachTabWithThePhotoPannedUnderItIsFlattenedAt1024() throws Exception {
		EditActivity edit = openFromGallery();
		ActivityEditFrame screen = openOverlay(edit, R.id.btn_frame, ActivityEditFrame.class);
		ImageView frame = (ImageView) screen.findViewById(R.id.imageFrame);
		int[] tabs = { R.id.rbtn_cate_people, R.id.rbtn_cate_art, R.id.rbtn_cate_fun };
		Object before = null;
		// Each tab's third entry must put a new background drawable on the frame view, different
		// from the one the previous tab set.
		for (int tab : tabs) {
			screen.findViewById(tab).performClick();
			clickItem(screen.findViewById(R.id.lv_filter), 2);
			assertNotNull(frame.getBackground());
			assertNotSame(before, frame.getBackground());
			before = frame.getBackground();
		}
		// the photo fills the square and is panned right under the frame
		View photo = screen.findViewById(R.id.imageMain);
		View square = screen.findViewById(R.id.layoutFrame);
		// Dragging the photo 80 to the right pans it under the frame.
		drag(screen, inWindow(photo, photo.getWidth() / 2f, photo.getHeight() / 2f), 80, 0);
		screen.findViewById(R.id.imgOk).performClick();
		idle(50);
		// OK raises a confirmation dialog, which is accepted with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Journey.returnResult(edit, screen);

		Bitmap framed = image(edit);
		assertSame(CommonUtils.imgBitmap, framed);
		assertEquals(1024, framed.getWidth());
		assertEquals(1024, framed.getHeight());
		Bitmap vintage = BitmapFactory.decodeResource(screen.getResources(), R.drawable.frame_vintage_2);
		// The last pick, from the fun tab, is expected to draw frame_vintage_2, so its pixel near
		// the corner must match the flattened output.
		assertNear(vintage.getPixel(2, 2), framed.getPixel(5, 5));
		// the red and blue edge, in the middle of the square before, now lies 80 of its 300 further right
		float scale = 1024f / square.getWidth();
		// For a 512-wide square, for example, the scale is 2, so red is sampled at (256 + 60) * 2
		// = 632 and blue at 712, on either side of the moved edge.
		assertNear(RED, framed.getPixel((int) ((square.getWidth() / 2 + 60) * scale), 512));
		assertNear(BLUE, framed.getPixel((int) ((square.getWidth() / 2 + 100) * scale), 512));
	}

	@Test
	@Config(shadows = ShootingCamera.class)
	public void leavingAsksFirstDeletesOnlyTheCamerasShotAndGoesBackWhereNextmethodSays() throws Exception {
		ShootingCamera.install();
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnCamera).performClick();
		final CameraActivity camera = Journey.follow(main, CameraActivity.class);
		idle(2000);
		camera.findViewById(R.id.btn_shot).performClick();
		// The shot starts the editor later, so the test polls until a started activity appears.
		Journey.waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
		EditActivity fromCamera = Journey.follow(camera, EditActivity.class);
		waitForImage(fromCamera);
		// The camera's editor gets the shot's file path in its data extra.
		File shot = new File(fromCamera.getIntent().getStringExtra("data"));
		assertTrue(shot.exists());

		// the camera's editor has a back button; "no" keeps it open with its shot
		fromCamera.findViewById(R.id.imgBack).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The camera's editor asks with confirm_again_camera; answering no keeps both the screen
		// and the file.
		assertEquals(fromCamera.getString(R.string.confirm_again_camera), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(50);
		assertFalse(fromCamera.isFinishing());
		assertTrue(shot.exists());
		fromCamera.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertTrue(fromCamera.isFinishing());
		// Answering yes deletes the shot and returns to the camera screen.
		assertFalse(shot.exists());
		assertEquals(CameraActivity.class.getName(), shadowOf(fromCamera).getNextStartedActivity().getComponent().getClassName());

		// a picked photo is kept and the start screen comes back, not as a fresh start
		EditActivity picked = openFromGallery();
		// The gallery photo's path, which leaving must not delete.
		File photo = new File(picked.getIntent().getStringExtra("data"));
		picked.onBackPressed();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(picked.getString(R.string.confirm_exit_edit), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertTrue(picked.isFinishing());
		assertTrue(photo.exists());
		Intent next = shadowOf(picked).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// isfirst is read with true as its default, so false proves the editor set it explicitly.
		assertFalse(next.getBooleanExtra("isfirst", true));
	}

	@Test
	public void thePolaroidEditorsTextPadPreviewsWithoutAKeyboardAndHandsBackTheStyledText() throws Exception {
		// as PortfolioActivity opens it for a new text (request 5)
		ActivityInputText pad = Robolectric.buildActivity(ActivityInputText.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityInputText.class)).setup().get();
		// The pad is built and resumed with no extras, the new-text case, and the idle lets its
		// setup finish.
		idle(600);
		((EditText) pad.findViewById(R.id.edittextText)).setText("Hello");
		pad.findViewById(R.id.imgTextPadTab3).performClick();
		pad.findViewById(R.id.imgFontBold).performClick();
		pad.findViewById(R.id.imgAlignLeft).performClick();
		pad.findViewById(R.id.imgTextOk).performClick();
		// The result intent carries the styled text as a serializable TextStickerInfo under
		// "data".
		TextStickerInfo info = (TextStickerInfo) shadowOf(pad).getResultIntent().getSerializableExtra("data");
		assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
		assertEquals("Hello", info.text);
		assertTrue(info.isBold);
		assertEquals(-1, info.align);

		// and as it opens it again on that text (request 6): the pad shows it as it was
		Intent again = new Intent(RuntimeEnvironment.getApplication(), ActivityInputText.class)
				.putExtra("isdata", true).putExtra("data", info);
		// isdata true together with the earlier info makes the pad start from that text and style.
		ActivityInputText reopened = Robolectric.buildActivity(ActivityInputText.class, again).setup().get();
		idle(600);
		assertEquals("Hello", ((EditText) reopened.findViewById(R.id.edittextText)).getText().toString());
		// The bold toggle shows the restored style through its selected state.
		assertTrue(reopened.findViewById(R.id.imgFontBold).isSelected());
		reopened.findViewById(R.id.imgTextOk).performClick();
		TextStickerInfo kept = (TextStickerInfo) shadowOf(reopened).getResultIntent().getSerializableExtra("data");
		assertEquals("Hello", kept.text);
		assertTrue(kept.isBold);
		// Confirming without changes returns the same text, bold flag and alignment.
		assertEquals(-1, kept.align);
	}
}
