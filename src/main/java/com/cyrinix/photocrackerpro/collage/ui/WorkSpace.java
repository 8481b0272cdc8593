/*
 * Holds the collage's state in static fields that the collage screen, its views, pickers and text
 * screens read and write directly. init resets the style and selection for a new collage but
 * leaves pictures, views, sizes and the activity reference untouched. The helpers clear sticker
 * handles, build a blurred shadow from the cells' shape, and map layout numbers to preview
 * drawables.
 */
package com.cyrinix.photocrackerpro.collage.ui;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.CollageActivity;
import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.collage.utils.GridImagesView;
import com.cyrinix.photocrackerpro.collage.utils.StickerImageView;

/**
 * The state of the collage being made, shared by the collage screen, its views and the pickers it
 * opens, and the palettes and fonts the text screens share with it.
 */
public class WorkSpace {

	/**
	 * These static references last as long as the class stays loaded; init does not clear them.
	 */
	public static CollageActivity mainActivity;
	public static GridImagesView workLayer;
	public static RelativeLayout layerStickers;
	/** the full-screen fragment over the collage, or null; touches wait while it is there */
	public static Fragment currentView;
	public static StickerImageView currentStickerImageView;

	/** the work area, and the collage's size and its larger side, in pixels */
	public static int screenWidth, screenHeight;
	public static int width, height;
	public static int maxWorkWidhtHeight;

	/** 1..60 a grid layout, 256 and up a free style */
	public static int _gridNumber = 1;
	/** per cell; a layout has at most 7 */
	public static Bitmap[] imageBitmaps = new Bitmap[7];
	public static Uri[] imageUris = new Uri[7];
	/** drawn in an empty cell, and the "+" an empty card shows */
	public static Bitmap bitmapAddImage;
	public static Bitmap mDefaultBitmap;

	/** background: a colour of selColors, or a pattern (type 0), an image (1) or a file (3) */
	public static Bitmap mBgBitmap;
	public static int bgColorNum = 0;
	public static int bgImageNum = -1;
	public static int bgImageType = -1;
	public static int borderImageNum = -1;

	/** corner 0..200 px, border 0..0.1 of the larger side, shadow 0..5 */
	public static float cornerRadius = 0;
	public static float lineThinkness = 0.01f;
	public static float shadowSize = 0;
	public static int selectedRatio = 0;

	/** the cell chosen as the source of a swap, -1 when no swap waits */
	public static int switchSrcNum = -1;
	public static boolean isKeyBoard = false;

	/** the colours the colour bars step through: greys, then the hues round the wheel */
	public static int[] selColors = { 0xFFFFFFFF, 0xFFCCCCCC, 0xFF999999, 0xFF666666, 0xFF333333,
			0xFF000000, 0xFFFF0000, 0xFFFF4000, 0xFFFF8000, 0xFFFFBF00, 0xFFFFFF00, 0xFFBFFF00,
			0xFF80FF00, 0xFF40FF00, 0xFF00FF00, 0xFF00FF40, 0xFF00FF80, 0xFF00FFBF, 0xFF00FFFF,
			0xFF00BFFF, 0xFF0080FF, 0xFF0040FF, 0xFF0000FF, 0xFF4000FF, 0xFF8000FF, 0xFFBF00FF,
			0xFFFF00FF, 0xFFFF00BF, 0xFFFF0080, 0xFFFF0040 };

	/** font files under assets/fonts; entry 0 is the system font */
	public static String[] fontNames = { "", "font01.ttf", "font02.ttf", "font03.ttf", "font04.ttf" };

	/** the collage's sticker buttons; the last one is the text button */
	public static int[] stickerGroupButtonResourceIds = { R.string.collage_sticker_group_sticker,
			R.string.collage_sticker_group_text };

	/** the preview of each grid layout 1..60 */
	private static final int[] FRAME_RESOURCE_IDS = { R.drawable.collage_frame_1,
			R.drawable.collage_frame_2, R.drawable.collage_frame_3, R.drawable.collage_frame_4,
			R.drawable.collage_frame_5, R.drawable.collage_frame_6, R.drawable.collage_frame_7,
			R.drawable.collage_frame_8, R.drawable.collage_frame_9, R.drawable.collage_frame_10,
			R.drawable.collage_frame_11, R.drawable.collage_frame_12, R.drawable.collage_frame_13,
			R.drawable.collage_frame_14, R.drawable.collage_frame_15, R.drawable.collage_frame_16,
			R.drawable.collage_frame_17, R.drawable.collage_frame_18, R.drawable.collage_frame_19,
			R.drawable.collage_frame_20, R.drawable.collage_frame_21, R.drawable.collage_frame_22,
			R.drawable.collage_frame_23, R.drawable.collage_frame_24, R.drawable.collage_frame_25,
			R.drawable.collage_frame_26, R.drawable.collage_frame_27, R.drawable.collage_frame_28,
			R.drawable.collage_frame_29, R.drawable.collage_frame_30, R.drawable.collage_frame_31,
			R.drawable.collage_frame_32, R.drawable.collage_frame_33, R.drawable.collage_frame_34,
			R.drawable.collage_frame_35, R.drawable.collage_frame_36, R.drawable.collage_frame_37,
			R.drawable.collage_frame_38, R.drawable.collage_frame_39, R.drawable.collage_frame_40,
			R.drawable.collage_frame_41, R.drawable.collage_frame_42, R.drawable.collage_frame_43,
			R.drawable.collage_frame_44, R.drawable.collage_frame_45, R.drawable.collage_frame_46,
			R.drawable.collage_frame_47, R.drawable.collage_frame_48, R.drawable.collage_frame_49,
			R.drawable.collage_frame_50, R.drawable.collage_frame_51, R.drawable.collage_frame_52,
			R.drawable.collage_frame_53, R.drawable.collage_frame_54, R.drawable.collage_frame_55,
			R.drawable.collage_frame_56, R.drawable.collage_frame_57, R.drawable.collage_frame_58,
			R.drawable.collage_frame_59, R.drawable.collage_frame_60 };

	/** a new collage: no swap, no fragment, a white background, thin borders, no corner or shadow */
	public static void init() {
		// Pictures, uris, views and sizes are kept; only the style and selection return to their
		// defaults.
		currentView = null;
		currentStickerImageView = null;
		switchSrcNum = -1;
		_gridNumber = 1;
		mBgBitmap = null;
		bgColorNum = 0;
		bgImageNum = -1;
		bgImageType = -1;
		borderImageNum = -1;
		cornerRadius = 0;
		lineThinkness = 0.01f;
		shadowSize = 0;
		selectedRatio = 0;
		isKeyBoard = false;
	}

	/** every sticker of the collage loses its handles */
	public static void resetAllStickerActive() {
		// Does nothing before the sticker layer exists.
		if (layerStickers == null) {
			return;
		}
		for (int i = 0; i < layerStickers.getChildCount(); i++) {
			View v = layerStickers.getChildAt(i);
			// Children that are not stickers are skipped.
			if (v instanceof StickerImageView) {
				((StickerImageView) v).setActive(false);
			}
		}
	}

	/**
	 * The shadow of the cells drawn in src: their shape blurred by size (0..5) and darkened, on a
	 * bitmap of src's size.
	 */
	public static Bitmap highlightImage(Bitmap src, float size) {
		// A transparent bitmap the size of src; only the shadow is painted on it, and the caller
		// owns it.
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint blur = new Paint();
		// The radius is twice the size, with a floor of 0.2, because BlurMaskFilter needs a radius
		// above 0. Size 3 gives a 6 px blur.
		blur.setMaskFilter(new BlurMaskFilter(Math.max(size, 0.1f) * 2f, BlurMaskFilter.Blur.NORMAL));
		int[] offset = new int[2];
		// The blur spreads past src's edges, so extractAlpha returns an offset that places the
		// larger mask back in line with src.
		Bitmap alpha = src.extractAlpha(blur, offset);
		Paint shadow = new Paint();
		shadow.setColor(0xFF000000);
		// Darkness grows with size: 0 gives alpha 80, and 5 gives 80 + 175 = 255, the cap.
		shadow.setAlpha((int) Math.min(255, 80 + size * 35));
		canvas.drawBitmap(alpha, offset[0], offset[1], shadow);
		// The mask is temporary and is released as soon as it is drawn.
		alpha.recycle();
		return out;
	}

	/** the drawable that previews grid layout gridNumber; free styles share one */
	public static int getFrameResourceId(int gridNumber) {
		// Numbers outside 1..60, such as 0 or free styles from 256 up, all get the free-style
		// preview.
		if (gridNumber >= 1 && gridNumber <= FRAME_RESOURCE_IDS.length) {
			return FRAME_RESOURCE_IDS[gridNumber - 1];
		}
		return R.drawable.collage_frame_free;
	}
}
