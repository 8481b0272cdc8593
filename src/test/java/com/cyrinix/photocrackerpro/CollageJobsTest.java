/*
 * Drives the collage screens from the start screen under Robolectric with native graphics, and
 * reads the outcome from WorkSpace's static state (the cells' bitmaps and Uris, the sizes and
 * layers) and from the saved JPEG. Each test resets the process first, then stores solid-colour
 * photos named p0, p1 and p2 whose colours COLORS holds, so colorOf can tell from any returned
 * path which photo a cell shows. Touches go to WorkSpace.workLayer at fractions of WorkSpace.width
 * and height, and idle and waitFor let background loading and animations finish between steps. The
 * static helpers at the end perform the user's steps and are also called from CameraJobsTest.
 */
package com.cyrinix.photocrackerpro;

import static com.cyrinix.photocrackerpro.Journey.assertColor;
import static com.cyrinix.photocrackerpro.Journey.clickItem;
import static com.cyrinix.photocrackerpro.Journey.doubleTap;
import static com.cyrinix.photocrackerpro.Journey.drag;
import static com.cyrinix.photocrackerpro.Journey.endAnimations;
import static com.cyrinix.photocrackerpro.Journey.idle;
import static com.cyrinix.photocrackerpro.Journey.tap;
import static com.cyrinix.photocrackerpro.Journey.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.collage.ui.MultiTouchEntity;
import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;
import com.cyrinix.photocrackerpro.collage.utils.GridImagesViewRandom;
import com.cyrinix.photocrackerpro.collage.utils.StickerImageView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The collage jobs as its user does them, from the start screen: a grid collage, a free-style one,
 * one cell edited, photos from other apps' folders and the sign-ins, and a text sticker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageJobsTest {

	/** the photos' colours; photo n is named p<n> */
	static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };

	@Before
	public void noCollageBefore() {
		// WorkSpace keeps the collage in statics, so each test starts from a reset process and not
		// from the last test's cells.
		Journey.freshProcess();
	}

	@Test
	public void gridCollageIsFilledEditedAndSavedForTheEditor() throws Exception {
		for (int i = 0; i < COLORS.length; i++) {
			// p0 is red, p1 green and p2 blue, each one colour all over.
			Journey.storePhoto("p" + i + ".jpg", photo(COLORS[i], COLORS[i]));
		}
		CollageActivity collage = openCollage();
		chooseLayout(collage, 5); // one cell left of the divider, two stacked right of it
		String[] paths = pickFromGallery(collage, 3);
		assertTrue(paths[0].startsWith("content://"));
		View layer = WorkSpace.workLayer;
		int w = WorkSpace.width, h = WorkSpace.height;
		for (int i = 0; i < 3; i++) {
			// Cell i shows photo paths[i], so the picking order is kept.
			assertColor(colorOf(paths[i]), WorkSpace.imageBitmaps[i].getPixel(10, 10));
		}

		// a tap on the outer border strip is on no cell: no menu
		tap(layer, 1, 1);
		assertEquals(View.GONE, collage.findViewById(R.id.linearLayoutMenuPad).getVisibility());

		// The two bitmaps are kept so the swap can be checked by identity, not just by colour.
		Bitmap left = WorkSpace.imageBitmaps[0], top = WorkSpace.imageBitmaps[1];
		// A tap in the left cell opens its pad at the finger. Switch then waits for the next cell
		// tapped, the top right one.
		tap(layer, w / 4, h / 4);
		assertPadAt(collage, R.id.linearLayoutMenuPad, w / 4, h / 4);
		button(collage, R.id.linearLayoutMenuPad, R.string.popup_switch).performClick();
		tap(layer, w * 3 / 4, h / 4);
		// The swap is animated, so idle and endAnimations finish it before the checks.
		idle(1000);
		endAnimations(layer);
		assertSame(top, WorkSpace.imageBitmaps[0]);
		assertSame(left, WorkSpace.imageBitmaps[1]);
		// The Uris swap along with the bitmaps.
		assertEquals(paths[1], WorkSpace.imageUris[0].toString());

		tap(layer, w * 3 / 4, h * 3 / 4);
		button(collage, R.id.linearLayoutMenuPad, R.string.popup_delete).performClick();
		// Delete clears both the bitmap and the Uri of the bottom right cell.
		assertNull(WorkSpace.imageBitmaps[2]);
		assertNull(WorkSpace.imageUris[2]);

		// Dragging the divider from half the width to 0.6 moves the left cell's right edge. The
		// rect is in fractions of the collage, hence 0.6 within 0.02.
		drag(layer, w / 2, h / 4, w * 6 / 10, h / 4);
		assertEquals(0.6f, WorkSpace.workLayer.getRectFromPointNumber(0).right, 0.02f);

		// Border 50, corner 10, shadow 40. The checks on the saved JPEG expect an outer border 5%
		// of its side and round cell corners.
		collage.findViewById(R.id.imgRevision).performClick();
		((SeekBar) collage.findViewById(R.id.seekBarBorder)).setProgress(50);
		((SeekBar) collage.findViewById(R.id.seekBarCorner)).setProgress(10);
		((SeekBar) collage.findViewById(R.id.seekBarShadow)).setProgress(40);

		collage.findViewById(R.id.imgRule).performClick();
		idle(100);
		clickItem(collage.findViewById(R.id.listRule), 2); // 1:1
		assertEquals(WorkSpace.width, WorkSpace.height);

		collage.findViewById(R.id.imgFrame).performClick();
		idle(100);
		((SeekBar) collage.findViewById(R.id.seekBarFrameColor)).setProgress(22);
		// The colour bar's position is kept as bgColorNum.
		assertEquals(22, WorkSpace.bgColorNum);
		// Pattern item 2 switches the background to image type 0 with the drawable pattern1.
		clickItem(collage.findViewById(R.id.listFrame), 2);
		assertEquals(0, WorkSpace.bgImageType);
		assertEquals(R.drawable.pattern1, WorkSpace.bgImageNum);
		// A background from the gallery, under request 51, using the first folder's first photo.
		button(collage, R.id.layoutFrame, R.string.collage_frame_gallery).performClick();
		GalleryAllActivity one = Journey.follow(collage, GalleryAllActivity.class);
		openFirstFolder(one);
		clickItem(one.findViewById(R.id.gridGallery), 0);
		assertEquals(51, shadowOf(collage).peekNextStartedActivityForResult().requestCode);
		Journey.returnResult(collage, one);
		// The photo's colour is read from the path the gallery returned and must then appear in
		// the background bitmap.
		int background = colorOf(shadowOf(one).getResultIntent().getStringExtra("path"));
		assertColor(background, WorkSpace.mBgBitmap.getPixel(5, 5));

		// The first sticker set. Item 3 of its list is the asset s2.png, checked at the end.
		collage.findViewById(R.id.imgSticker).performClick();
		((ViewGroup) collage.findViewById(R.id.linearLayoutStickerButtons)).getChildAt(0).performClick();
		idle(100);
		clickItem(collage.findViewById(R.id.listSticker), 3);
		assertEquals(1, WorkSpace.layerStickers.getChildCount());

		collage.findViewById(R.id.imgSave).performClick();
		Intent edit = shadowOf(collage).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		// Saving sends the JPEG to the editor and closes the collage.
		assertTrue(collage.isFinishing());
		File saved = new File(edit.getStringExtra("data"));
		assertEquals(new File(CommonUtils.PHOTOCRACKER_COLLAGE_FOLDER), saved.getParentFile());
		// The name takes the form dddd-dd-dd_dd.dd.dd, all digits, followed by .jpg.
		assertTrue(saved.getName(), saved.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.jpg"));
		// nextmethod 1 and isPick true for a collage, where the camera sends 2 and false.
		assertEquals(1, edit.getIntExtra("nextmethod", 0));
		assertTrue(edit.getBooleanExtra("isPick", false));
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		int side = jpeg.getWidth();
		// 1024 square, from the 1:1 ratio chosen above.
		assertEquals(1024, side);
		assertEquals(side, jpeg.getHeight());
		float px = side / (float) WorkSpace.width; // the collage is rendered scaled from its size on screen
		// the photos in their cells, the background in the border and the cells' round corners, the
		// sticker in the middle
		assertColor(colorOf(paths[1]), jpeg.getPixel(side * 15 / 100, side / 2));
		assertColor(colorOf(paths[0]), jpeg.getPixel(side * 85 / 100, side * 15 / 100));
		// Example: with the collage 512 px wide on screen, px is 2, so the samples sit 6 px
		// outside and 4 px inside a border 51 px wide.
		int border = (int) (0.05f * side);
		assertColor(background, jpeg.getPixel(border - (int) (3 * px), side / 2));
		assertColor(colorOf(paths[1]), jpeg.getPixel(border + (int) (2 * px), side / 2));
		// 2 screen px inside the border on both axes falls in the cell's round corner, so the
		// background shows there.
		assertColor(background, jpeg.getPixel(border + (int) (2 * px), border + (int) (2 * px)));
		Bitmap sticker = BitmapFactory.decodeStream(collage.getAssets().open("images/stickers/s0/s2.png"));
		assertColor(sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2), jpeg.getPixel(side / 2, side / 2));
	}

	@Test
	public void freeStylePhotosAreMovedScaledAndTurnedByTouch() throws Exception {
		for (int i = 0; i < COLORS.length; i++) {
			Journey.storePhoto("p" + i + ".jpg", photo(COLORS[i], COLORS[i]));
		}
		CollageActivity collage = openCollage();
		// Closes the layout picker, leaving layout 1.
		collage.onBackSelectCollage(null);
		collage.findViewById(R.id.imgStyle).performClick();
		int[] styles = { R.id.imgStyle1, R.id.imgStyle2, R.id.imgStyle3, R.id.imgStyle4, R.id.imgStyle5, R.id.imgStyle6 };
		for (int i = 0; i < styles.length; i++) {
			collage.findViewById(styles[i]).performClick();
			collage.findViewById(R.id.imgManualClick).performClick(); // the free-style guide, the first time
			assertTrue(WorkSpace.workLayer instanceof GridImagesViewRandom);
			// Style n (1 to 6) lays out n + 1 photos on a GridImagesViewRandom.
			assertEquals(i + 2, WorkSpace.workLayer.getImageViewCount());
		}
		collage.findViewById(R.id.imgStyle2).performClick(); // three photos
		idle(100);
		GridImagesViewRandom layer = (GridImagesViewRandom) WorkSpace.workLayer;
		// The last of m_vtImageEntities. A tap at its centre opens its pad.
		MultiTouchEntity top = layer.m_vtImageEntities.lastElement();
		tap(layer, top.getCenterX(), top.getCenterY());
		button(collage, R.id.linearImageGetMenuPad, R.string.popup_gallery).performClick();
		// The gallery with three picks fills all three photos at once.
		pickFromGallery(collage, 3);
		for (int i = 0; i < 3; i++) {
			assertNotNull(WorkSpace.imageBitmaps[i]);
		}

		float x = top.getCenterX(), y = top.getCenterY();
		// A one-finger drag moves the centre by the finger's travel, to within 1 px.
		drag(layer, x, y, x - 30, y + 20);
		assertEquals(x - 30, top.getCenterX(), 1);
		assertEquals(y + 20, top.getCenterY(), 1);
		drag(layer, x - 30, y + 20, x + WorkSpace.width, y + 20); // the centre stays on the collage
		assertTrue(top.getCenterX() <= WorkSpace.width);
		// two fingers 40 apart across the photo's centre, then 60 apart and turned a quarter
		x = top.getCenterX();
		y = top.getCenterY();
		float scale = top.getScaleX(), angle = top.getAngle();
		// Two fingers at x − 20 and x + 20 across the centre, 40 apart. The second finger goes
		// down as pointer index 1.
		touch(layer, MotionEvent.ACTION_DOWN, x - 20, y);
		touch(layer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
		// Five moves, 16 ms apart, each turn the finger pair by π/10 and widen it by 4, ending 60
		// apart at a quarter turn, so the scale grows by 60 / 40 = 1.5 and the angle by π/2.
		for (int i = 1; i <= 5; i++) {
			idle(16);
			double a = Math.PI / 2 * i / 5;
			float r = 20 + 10 * i / 5f;
			touch(layer, MotionEvent.ACTION_MOVE, x - r * (float) Math.cos(a), y - r * (float) Math.sin(a),
					x + r * (float) Math.cos(a), y + r * (float) Math.sin(a));
		}
		// At a quarter turn cos is 0 and sin is 1, so the fingers lift at (x, y − 30) and (x, y +
		// 30), where the last move left them.
		touch(layer, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 30, x, y + 30);
		touch(layer, MotionEvent.ACTION_UP, x, y - 30);
		assertEquals(scale * 1.5f, top.getScaleX(), 0.02f);
		assertEquals(angle + Math.PI / 2, top.getAngle(), 0.02);
		MultiTouchEntity first = layer.m_vtImageEntities.firstElement(); // the one nearest the top left
		// Picks the photo whose centre has the smallest x + y, and its pad must open at that
		// centre.
		for (MultiTouchEntity e : layer.m_vtImageEntities) {
			first = e.getCenterX() + e.getCenterY() < first.getCenterX() + first.getCenterY() ? e : first;
		}
		tap(layer, (int) first.getCenterX(), (int) first.getCenterY());
		assertPadAt(collage, R.id.linearFreeLayoutMenuPad, (int) first.getCenterX(), (int) first.getCenterY());
	}

	@Test
	public void aCellIsTurnedFlippedAndFilteredInTheCellEditor() throws Exception {
		// p0 is 120 × 90 with a red left half and a blue right half.
		Journey.storePhoto("p0.jpg", photo(Color.RED, Color.BLUE));
		CollageActivity collage = openCollage();
		chooseLayout(collage, 2);
		pickFromGallery(collage, 1);
		assertNull(WorkSpace.imageBitmaps[1]); // the slot left empty
		View layer = WorkSpace.workLayer;

		tap(layer, WorkSpace.width / 4, WorkSpace.height / 2);
		button(collage, R.id.linearLayoutMenuPad, R.string.popup_rotate).performClick();
		CollageEditActivity editor = Journey.follow(collage, CollageEditActivity.class);
		idle(200);
		button(editor, R.id.subMenuRotate, R.string.collage_edit_rotate_right).performClick(); // red left half to the top
		Journey.drawFor(editor, 2000); // it draws all along, the turn's overlay too
		button(editor, R.id.subMenuRotate, R.string.collage_edit_flip_ver).performClick(); // and to the bottom
		Journey.drawFor(editor, 2000);
		button(editor, R.id.layoutEditTop, R.string.collage_save).performClick();
		assertEquals(100, shadowOf(collage).peekNextStartedActivityForResult().requestCode);
		Journey.returnResult(collage, editor);
		Uri turned = WorkSpace.imageUris[0];
		assertEquals("file", turned.getScheme());
		Bitmap cell = WorkSpace.imageBitmaps[0];
		// Turned a quarter, the 120 × 90 photo is 90 wide and 120 high. After the flip, blue is at
		// the top (45, 20) and red at the bottom (45, 100).
		assertEquals(90, cell.getWidth());
		assertEquals(120, cell.getHeight());
		assertColor(Color.BLUE, cell.getPixel(45, 20));
		assertColor(Color.RED, cell.getPixel(45, 100));

		tap(layer, WorkSpace.width / 4, WorkSpace.height / 2);
		button(collage, R.id.linearLayoutMenuPad, R.string.popup_filter).performClick();
		editor = Journey.follow(collage, CollageEditActivity.class);
		idle(200);
		SeekBar exposure = (SeekBar) editor.findViewById(R.id.sb_exposure);
		slide(exposure, 0.75f); // before any filter is picked
		// 0.75 of the bar gives exposure 0.5, and 0.25 below gives −0.5, that is 2 × fraction − 1,
		// within 0.06.
		assertEquals(0.5f, exposureOf(editor), 0.06f);
		AdapterView<?> filters = (AdapterView<?>) editor.findViewById(R.id.subMenuFilter);
		int[] tabs = { R.id.rbtn_cate_art, R.id.rbtn_cate_fun, R.id.rbtn_cate_people };
		// Item 1 in the art, fun and people tabs in turn. The last pick, the people tab's, decides
		// mFilterMode 201.
		for (int tab : tabs) {
			editor.findViewById(tab).performClick();
			idle(100);
			clickItem(filters, 1);
		}
		assertEquals(201, editor.mFilterMode);
		slide(exposure, 0.25f);
		assertEquals(-0.5f, exposureOf(editor), 0.06f);
		button(editor, R.id.layoutEditTop, R.string.collage_save).performClick();
		Journey.returnResult(collage, editor);
		// Saving the filter gives the cell a new Uri, and the turned width of 90 stays.
		assertFalse(turned.equals(WorkSpace.imageUris[0]));
		assertEquals(90, WorkSpace.imageBitmaps[0].getWidth());
	}

	@Test
	public void otherAppsFoldersFillTheCellsAndTheSignInsEndWithoutPhotos() throws Exception {
		// what the messenger and Twitter apps keep: Twitter's cached images end in ".0"
		Journey.writeJpeg(new File(CommonUtils.TWITTER_IMAGES_ROOT, "a1.0"), photo(Color.RED, Color.RED));
		// A .jpg in the Twitter folder is not listed, since fromOtherApp asserts exactly one
		// photo.
		Journey.writeJpeg(new File(CommonUtils.TWITTER_IMAGES_ROOT, "skipped.jpg"), photo(Color.BLACK, Color.BLACK));
		Journey.writeJpeg(new File(CommonUtils.KAKAOTALK_IMAGES_ROOT + "/chat", "b.jpg"), photo(Color.GREEN, Color.GREEN));
		Journey.writeJpeg(new File(CommonUtils.KAKAOSTORY_IMAGES_ROOT, "c.jpg"), photo(Color.BLUE, Color.BLUE));
		CollageActivity collage = openCollage();
		collage.onBackSelectCollage(null); // layout 1: two cells, one above the other
		View layer = WorkSpace.workLayer;
		int top = WorkSpace.height / 4, bottom = WorkSpace.height * 3 / 4;

		tap(layer, WorkSpace.width / 2, top);
		// The empty cell's pad opens at the finger, and the SNS pad below opens at the same point.
		assertPadAt(collage, R.id.linearImageGetMenuPad, WorkSpace.width / 2, top);
		button(collage, R.id.linearImageGetMenuPad, R.string.popup_sns).performClick();
		assertPadAt(collage, R.id.linearSnsLayoutMenuPad, WorkSpace.width / 2, top);
		button(collage, R.id.linearSnsLayoutMenuPad, R.string.popup_instagram).performClick();
		// Instagram only shows a toast.
		assertEquals(collage.getString(R.string.msg_err_cannot_connect_insta), ShadowToast.getTextOfLatestToast());
		tap(layer, WorkSpace.width / 2, top);
		button(collage, R.id.linearImageGetMenuPad, R.string.popup_sns).performClick();
		// Facebook starts no screen and fills no cell.
		button(collage, R.id.linearSnsLayoutMenuPad, R.string.popup_facebook).performClick();
		idle(100);
		assertNull(shadowOf(collage).getNextStartedActivity());
		assertNull(WorkSpace.imageBitmaps[0]);

		fromOtherApp(collage, top, R.string.popup_twitter);
		assertColor(Color.RED, WorkSpace.imageBitmaps[0].getPixel(5, 5));
		fromOtherApp(collage, bottom, R.string.popup_kakaotalk);
		assertColor(Color.GREEN, WorkSpace.imageBitmaps[1].getPixel(5, 5));
		tap(layer, WorkSpace.width / 2, bottom);
		// Once deleted, the bottom cell takes a third app's photo, while the top cell keeps
		// Twitter's red.
		button(collage, R.id.linearLayoutMenuPad, R.string.popup_delete).performClick();
		fromOtherApp(collage, bottom, R.string.popup_kakaostory);
		assertColor(Color.BLUE, WorkSpace.imageBitmaps[1].getPixel(5, 5));
		assertColor(Color.RED, WorkSpace.imageBitmaps[0].getPixel(5, 5));
	}

	/** an empty cell's SNS pad, the folder of one app, its only photo, Done */
	static void fromOtherApp(CollageActivity collage, int y, int app) throws Exception {
		// The tapped cell must be empty, since only the empty cell's pad offers SNS.
		tap(WorkSpace.workLayer, WorkSpace.width / 2, y);
		button(collage, R.id.linearImageGetMenuPad, R.string.popup_sns).performClick();
		button(collage, R.id.linearSnsLayoutMenuPad, app).performClick();
		GallerySnsActivity sns = Journey.follow(collage, GallerySnsActivity.class);
		AdapterView<?> grid = (AdapterView<?>) sns.findViewById(R.id.gridGallery);
		// Thumbnails load in the background, so the wait holds until the first item shows a
		// bitmap.
		Journey.waitFor(() -> {
			View item = grid.getChildAt(0);
			return item != null && ((ImageView) item.findViewById(R.id.img_thumb)).getDrawable() instanceof BitmapDrawable;
		});
		// Exactly one photo per folder. For Twitter this leaves out the .jpg file.
		assertEquals(1, grid.getAdapter().getCount());
		clickItem(grid, 0);
		idle(600);
		sns.findViewById(R.id.imgConfirm).performClick();
		Journey.waitFor(() -> sns.isFinishing());
		Journey.returnResult(collage, sns);
		// The collage loads the returned photo behind progressWait, and the wait ends when that
		// view is hidden.
		Journey.waitFor(() -> collage.findViewById(R.id.progressWait).getVisibility() == View.GONE);
	}

	@Test
	public void aTextStickerIsMadeAndEditedInTheCollage() throws Exception {
		// Opened straight from the menu, then laid out with the guide closed.
		CollageActivity collage = shown(Journey.fromMenu(R.id.menuCollage, CollageActivity.class));
		collage.onBackSelectCollage(null);
		collage.findViewById(R.id.imgSticker).performClick();
		ViewGroup buttons = (ViewGroup) collage.findViewById(R.id.linearLayoutStickerButtons);
		// The text button is the last of the sticker buttons.
		View text = buttons.getChildAt(buttons.getChildCount() - 1);
		EditText input = (EditText) collage.findViewById(R.id.editTextSticker);
		SeekBar font = (SeekBar) collage.findViewById(R.id.seekBarTextFont);
		SeekBar color = (SeekBar) collage.findViewById(R.id.seekBarTextColor);

		text.performClick();
		assertEquals(View.VISIBLE, collage.findViewById(R.id.layoutTextInput).getVisibility());
		input.setText("Hi");
		font.setProgress(2);
		color.setProgress(6);
		button(collage, R.id.layoutTextInput, R.string.collage_ok).performClick();
		assertEquals(View.GONE, collage.findViewById(R.id.layoutTextInput).getVisibility());
		assertEquals(View.VISIBLE, WorkSpace.workLayer.getVisibility());
		assertEquals(1, WorkSpace.layerStickers.getChildCount());
		StickerImageView sticker = (StickerImageView) WorkSpace.layerStickers.getChildAt(0);
		assertEquals(StickerImageView.STICKER_TEXT, sticker.stickerType);
		assertEquals("Hi", sticker.getText());
		assertEquals(2, sticker.getFontNum());
		assertEquals(WorkSpace.selColors[6], sticker.getTextColor());

		// a double tap on it opens its text, font and colour; OK changes it in place
		font.setProgress(0);
		color.setProgress(0);
		idle(100); // laid out
		float x = sticker.getWidth() / 2f, y = sticker.getHeight() / 2f;
		doubleTap(sticker, x, y);
		assertEquals("Hi", input.getText().toString());
		assertEquals(2, font.getProgress());
		assertEquals(6, color.getProgress());
		input.setText("Hello");
		button(collage, R.id.layoutTextInput, R.string.collage_ok).performClick();
		// Still one sticker: OK changes it in place, and its colour stays.
		assertEquals(1, WorkSpace.layerStickers.getChildCount());
		assertEquals("Hello", sticker.getText());
		assertEquals(WorkSpace.selColors[6], sticker.getTextColor());

		// back leaves without a sticker
		text.performClick();
		// A new text starts with an empty field.
		assertEquals("", input.getText().toString());
		input.setText("x");
		button(collage, R.id.layoutTextInput, R.string.collage_back).performClick();
		assertEquals(1, WorkSpace.layerStickers.getChildCount());
		assertEquals(View.VISIBLE, WorkSpace.workLayer.getVisibility());
	}

	// ---- the user's steps

	/** the start screen's Collage button; the layout picker opens over its first-use guide */
	static CollageActivity openCollage() {
		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnCollage).performClick();
		return shown(Journey.follow(main, CollageActivity.class));
	}

	/** the collage laid out, its first-use guide closed */
	static CollageActivity shown(CollageActivity collage) {
		// 300 ms to lay out before the guide's close button is pressed.
		idle(300);
		collage.findViewById(R.id.imgManualClick).performClick();
		return collage;
	}

	/** layout n of the picker */
	static void chooseLayout(CollageActivity collage, int n) {
		// Picker positions are zero-based, so layout n is at n − 1.
		clickItem(collage.findViewById(R.id.gridSelectCollage), n - 1);
	}

	/** the gallery the collage opened: the first folder, its first count photos, Done; the paths back */
	static String[] pickFromGallery(CollageActivity collage, int count) throws Exception {
		GalleryAllActivity gallery = Journey.follow(collage, GalleryAllActivity.class);
		openFirstFolder(gallery);
		AdapterView<?> photos = (AdapterView<?>) gallery.findViewById(R.id.gridGallery);
		for (int i = 0; i < count; i++) {
			// Waits 600 ms after each pick before the next.
			clickItem(photos, i);
			idle(600);
		}
		gallery.findViewById(R.id.imgConfirm).performClick();
		// The gallery finishes after Done only once its work ends, so the test waits for it.
		Journey.waitFor(() -> gallery.isFinishing());
		assertEquals(50, shadowOf(collage).peekNextStartedActivityForResult().requestCode);
		Journey.returnResult(collage, gallery);
		// The collage loads the photos behind progressWait, and the wait ends when that view is
		// hidden.
		Journey.waitFor(() -> collage.findViewById(R.id.progressWait).getVisibility() == View.GONE);
		// The paths come from the gallery's result Intent, in picking order.
		return shadowOf(gallery).getResultIntent().getStringArrayExtra("paths");
	}

	/**
	 * gridGallery first lists folders. Clicking the first item's thumbnail opens that folder in
	 * the same grid, and the idles let each list appear.
	 */
	static void openFirstFolder(GalleryAllActivity gallery) {
		idle(100);
		((ViewGroup) gallery.findViewById(R.id.gridGallery)).getChildAt(0).findViewById(R.id.imgThumb).performClick();
		idle(100);
	}

	/** the shown button under the view parentId that reads textId */
	static View button(Activity activity, int parentId, int textId) {
		// The parent must be visible, so a button on a hidden pad cannot be pressed by mistake.
		View parent = activity.findViewById(parentId);
		assertEquals(View.VISIBLE, parent.getVisibility());
		View found = find(parent, activity.getString(textId));
		assertNotNull("no " + activity.getString(textId), found);
		return found;
	}

	/**
	 * Searches depth first, children in order, for the first TextView (Buttons included) whose
	 * text equals text, and returns null if there is none.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** the pad opens where the finger touched the collage */
	static void assertPadAt(Activity activity, int padId, int x, int y) {
		// The pad's margins count from its parent and the touch from workLayer. Both are turned
		// into window coordinates, and they must meet.
		View pad = activity.findViewById(padId);
		int[] root = new int[2], layer = new int[2];
		((View) pad.getParent()).getLocationInWindow(root);
		WorkSpace.workLayer.getLocationInWindow(layer);
		ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) pad.getLayoutParams();
		assertEquals(layer[0] + x, root[0] + at.leftMargin);
		assertEquals(layer[1] + y, root[1] + at.topMargin);
	}


	/** a drag along an upright bar to the given fraction of its length */
	static void slide(View bar, float fraction) {
		// The bar stands upright, so its length runs along its height, and the code takes the left
		// and right paddings as the ends of that length. Example: height 400, paddings 20,
		// fraction 0.75 gives length 360 and y = 400 − 20 − 270 = 110.
		int length = bar.getHeight() - bar.getPaddingLeft() - bar.getPaddingRight();
		float x = bar.getWidth() / 2f, y = bar.getHeight() - bar.getPaddingLeft() - fraction * length;
		touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_MOVE, x, y);
		touch(bar, MotionEvent.ACTION_UP, x, y);
	}

	// ---- photos and what was made of them

	/** 120 x 90, the left half one colour, the right half the other */
	static Bitmap photo(int left, int right) {
		return Journey.halves(120, 90, left, right);
	}

	/** the colour of photo p<n> a path names */
	static int colorOf(String path) {
		// Matches p followed by one digit and then '-' or '.', as in .../p2.jpg, which gives
		// COLORS[2], blue. A path without it fails the assert, which reports the path.
		Matcher m = Pattern.compile("/p(\\d)[-.]").matcher(path);
		assertTrue(path, m.find());
		return COLORS[Integer.parseInt(m.group(1))];
	}

	static float exposureOf(CollageEditActivity editor) {
		// The exposure filter is taken as the last filter of the editor's group.
		java.util.List<GPUImageFilter> filters = editor.gFilter.getFilters();
		return ((GPUImageExposureFilter) filters.get(filters.size() - 1)).getmExposure();
	}

}
