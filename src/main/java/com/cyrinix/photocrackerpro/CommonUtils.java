/*
 * Gathers static state and helpers used across the app. Folder paths are computed once from the
 * storage and pictures directories. A decoder keeps images within a pixel budget, and a JPEG
 * writer registers its file with the MediaStore. Lookups turn sticker list positions and
 * downloaded categories into types, codes and localised names held in shared preferences. There is
 * also a font-pack scan and two plain HTTP fetches. imgBitmap is the one shared picture: the
 * editor puts a photo there, and a sub-screen copies it, edits the copy and puts its result back.
 */
package com.cyrinix.photocrackerpro;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cyrinix.photocrackerpro.update.UpdateCategoryData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Folders, shared constants and helpers the whole app uses: decoding photos within a pixel
 * budget, saving a JPEG with its MediaStore row, the sticker set tables and the update server's
 * category names.
 */
public class CommonUtils {

	private static final String TAG = "CommonUtils";

	/**
	 * The device's shared pictures folder; every folder of the app lies under it. It is the folder
	 * the camera screens write TEMP_FOLDER_NAME into, so both name the same files.
	 */
	private static final String STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Both paths are read once, when the class is loaded, and every folder field below is built
	 * from them at that moment.
	 */
	private static final String PICTURES_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

	/** the app's own folder; the folders below end without "/" unless said */
	public static String ROOT_DIR = PICTURES_DIR + "/PhotoCracker";
	/** edited photos */
	public static String FOLDERNAME = ROOT_DIR;
	/**
	 * Like FOLDERNAME, these are plain strings built from ROOT_DIR at class load, so changing
	 * ROOT_DIR later does not move them.
	 */
	public static String PHOTOCRACKER_COLLAGE_FOLDER = ROOT_DIR + "/Collage";
	public static String PHOTOCRACKER_POLAROID_FOLDER = ROOT_DIR + "/Polaroid";
	/** the temporary folder as a name relative to the pictures folder */
	public static String TEMP_FOLDER_NAME = "PhotoCracker/.temp";
	/** the same temporary folder as an absolute path; it ends in "/" */
	public static String PHOTOCRACKER_TEMP_FOLDER = PICTURES_DIR + "/" + TEMP_FOLDER_NAME + "/";
	/** photos fetched from the SNS pickers; it ends in "/" */
	public static String PHOTOCRACKER_SNS_FOLDER_TEMP = PHOTOCRACKER_TEMP_FOLDER + "sns/";

	/** what the update screens download; kept out of the gallery by the dot */
	private static final String UPDATE_DIR = ROOT_DIR + "/.update";
	/**
	 * Each update kind gets its own hidden subfolder, so downloads of different kinds land in
	 * separate folders.
	 */
	public static String PHOTOCRACKER_UPDATE_FILTER_ART_FOLDER = UPDATE_DIR + "/filter_art";
	public static String PHOTOCRACKER_UPDATE_FILTER_LIGHT_FOLDER = UPDATE_DIR + "/filter_light";
	public static String PHOTOCRACKER_UPDATE_STICKER_FOLDER = UPDATE_DIR + "/sticker";
	public static String PHOTOCRACKER_UPDATE_COLLAGE_FRAME_FOLDER1 = UPDATE_DIR + "/collage_frame1";
	public static String PHOTOCRACKER_UPDATE_COLLAGE_FRAME_FOLDER2 = UPDATE_DIR + "/collage_frame2";
	public static String PHOTOCRACKER_UPDATE_EDIT_FRAME_FOLDER1 = UPDATE_DIR + "/edit_frame1";
	public static String PHOTOCRACKER_UPDATE_EDIT_FRAME_FOLDER2 = UPDATE_DIR + "/edit_frame2";
	public static String PHOTOCRACKER_UPDATE_EDIT_FRAME_FOLDER3 = UPDATE_DIR + "/edit_frame3";
	public static String PHOTOCRACKER_UPDATE_PHOTOCARD_FRAME_FOLDER = UPDATE_DIR + "/photocard_frame";
	public static String PHOTOCRACKER_UPDATE_PHOTOFRAME_FRAME_FOLDER = UPDATE_DIR + "/photoframe_frame";
	public static String PHOTOCRACKER_UPDATE_POLAROID_FRAME_FOLDER = UPDATE_DIR + "/polaroid_frame";

	/** where the messenger and Twitter apps keep the pictures they received */
	public static String KAKAOTALK_IMAGES_ROOT = STORAGE_DIR + "/KakaoTalkDownload";
	public static String KAKAOSTORY_IMAGES_ROOT = STORAGE_DIR + "/KakaoStory";
	public static String TWITTER_IMAGES_ROOT = STORAGE_DIR + "/Android/data/com.twitter.android/cache/images";

	public static final String HELPPAGE_URL = "http://help.example/photocracker/help.html";
	public static final String FACEBOOKPAGE_URL = "http://facebook.example/photocracker";

	/** the font-pack app whose assets hold more fonts (its store page is opened by the text screens) */
	public static final String FONT_PACKAGE = "com.photocracker.fontpack";

	/** design size of a polaroid frame; the photo hole is 29..546 x 29..461 in these units */
	public static final int POLAROID_WIDTH = 575;
	public static final int POLAROID_HEIGHT = 650;

	/**
	 * Built-in sticker sets, by type: the number of assets images/stickers/s<type>/s<n>.png, the
	 * list thumbnail and the name. Entry 0 is what the set list shows at its download position.
	 */
	public static int[] STICKER_SET_COUNT = { 6, 6, 6, 6 };
	/**
	 * These arrays are indexed by sticker type, so STICKER_SET_COUNT, STICKER_SET_THUMBS,
	 * STICKER_SET_NAMES and STICKER_SET_CODES must keep the same length and order.
	 */
	public static int[] STICKER_SET_THUMBS = { R.drawable.sticker_set_download, R.drawable.sticker_set_1,
			R.drawable.sticker_set_2, R.drawable.sticker_set_3 };
	public static int[] STICKER_SET_NAMES = { R.string.sticker_set_download, R.string.sticker_set_1,
			R.string.sticker_set_2, R.string.sticker_set_3 };
	/** the category codes the update server knows the built-in sets by */
	private static final String[] STICKER_SET_CODES = { "", "S01", "S02", "S03" };

	/** the text backgrounds images/ground/ground_<n>.png, one per colour */
	public static int[] TEXTBACK_COLOR_CNT = { 0xFFFFFFFF, 0xFF000000, 0xFFF44336, 0xFFFF9800,
			0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0 };

	/** the photo handed between the editor and its sub-screens */
	public static Bitmap imgBitmap;

	/** the languages of the update server's category names catenm01..catenm25, in that order */
	private static final String[] CATEGORY_LANGUAGES = { "ko", "en", "ja", "zh", "es", "fr", "de",
			"it", "pt", "ru", "ar", "th", "vi", "in", "tr", "pl", "nl", "sv", "hi", "ms", "uk", "cs",
			"el", "hu", "ro" };
	/**
	 * Index 1 of CATEGORY_LANGUAGES is "en", the fallback for unlisted languages and for empty
	 * names.
	 */
	private static final int CATEGORY_DEFAULT_LANGUAGE = 1;

	/**
	 * Returns only the language part of the current locale, such as "ja", with no country;
	 * getCategoryLanguage matches it against CATEGORY_LANGUAGES.
	 */
	public static String getLanguagCode(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Raw pixel size of the display, as reported by its metrics.
	 */
	public static PointF getDisplaySize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new PointF(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, so a 0 here means not
	 * found.
	 */
	public static int getResourceId(Context context, String name, String type, String packageName) {
		return context.getResources().getIdentifier(name, type, packageName);
	}

	/**
	 * Decodes a content:// or file:// image so that width * height stays within maxPixels. The
	 * EXIF orientation is left to the caller. Null when the Uri is empty or can't be read as an
	 * image.
	 */
	public static Bitmap getBitmap(Uri uri, Context context, int maxPixels) {
		return decode(uri, context, maxPixels, null, false);
	}

	/** getBitmap that also reports the image's own size (before any reduction) in outSize */
	public static Bitmap getBitmapWithSize(Uri uri, Context context, int maxPixels, Point outSize) {
		return decode(uri, context, maxPixels, outSize, false);
	}

	/**
	 * getBitmap for a pattern that is drawn at the screen's density, the way a drawable of the app
	 * is: the file is taken as a 160 dpi image and scaled to the display.
	 */
	public static Bitmap getBitmapWithDensity(Uri uri, Context context, int maxPixels) {
		return decode(uri, context, maxPixels, null, true);
	}

	private static Bitmap decode(Uri uri, Context context, int maxPixels, Point outSize, boolean density) {
		// An empty Uri string has nothing to open, so null is returned before any resolver call.
		if (uri == null || uri.toString().length() == 0) {
			return null;
		}
		try {
			ContentResolver cr = context.getContentResolver();
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// The first pass reads only the header to learn the size; no pixels are allocated.
			bounds.inJustDecodeBounds = true;
			InputStream in = cr.openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, bounds);
			} finally {
				// The bounds pass consumes the stream, so it is closed here and opened again for
				// the real decode.
				in.close();
			}
			// A size of 0 or less means the decoder did not recognise an image.
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				return null;
			}
			if (outSize != null) {
				outSize.set(bounds.outWidth, bounds.outHeight);
			}
			float scale = 1f;
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (density) {
				options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
				options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
				options.inScaled = true;
				// With density scaling the decoder enlarges the image by this factor, so the
				// budget counts the scaled size. Example: a 480 dpi display gives 480 / 160 = 3,
				// nine times the pixels.
				scale = (float) options.inTargetDensity / options.inDensity;
			}
			// the smallest power of two that brings the picture within the budget
			int sample = 1;
			// Example: a 4000x3000 image with a budget of 2,000,000 is 12,000,000 pixels at sample
			// 1, 3,000,000 at 2 and 750,000 at 4, so the decode uses sample 4.
			while ((double) bounds.outWidth * scale / sample * bounds.outHeight * scale / sample > maxPixels) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			in = cr.openInputStream(uri);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			if (bitmap == null) {
				return null;
			}
			// the decoder may round the sampled size up, so a last exact step keeps the budget
			long pixels = (long) bitmap.getWidth() * bitmap.getHeight();
			// Example: a decode of 2,100,000 pixels against a budget of 2,000,000 gives fit =
			// sqrt(0.952), about 0.976, which shrinks each side by about 2.4 percent.
			if (pixels > maxPixels) {
				double fit = Math.sqrt((double) maxPixels / pixels);
				int w = Math.max(1, (int) (bitmap.getWidth() * fit));
				int h = Math.max(1, (int) (bitmap.getHeight() * fit));
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
				// createScaledBitmap may return the same bitmap; only a new one lets the old one
				// be freed.
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "cannot decode " + uri, e);
			return null;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "no memory to decode " + uri, e);
			return null;
		}
	}

	/**
	 * Writes the picture as directory/filename (jpegData as it is, else the bitmap as a JPEG) and
	 * adds its row to the MediaStore. From Android 10 on, a folder of the shared storage is written
	 * through the row (its relative path and name give the same file); elsewhere the file is written
	 * first and its path registered. Returns the row's Uri, or null if the MediaStore took no row
	 * (the file is written all the same).
	 */
	public static Uri addImageAsApplication(ContentResolver cr, String title, long dateTaken,
			String directory, String filename, Bitmap source, byte[] jpegData) throws FileNotFoundException {
		File file = new File(directory, filename);
		// Makes the folder and its parents if they are missing. The result is not checked here; a
		// failed write reports it later.
		file.getParentFile().mkdirs();
		if (jpegData == null) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// The JPEG is encoded at quality 100 and held whole in memory, so the same bytes can
			// go either to the row's stream or to the file.
			source.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
			jpegData = jpeg.toByteArray();
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The storage root is the parent of the pictures folder. It ends in a slash, so startsWith
		// only matches whole folder names.
		String storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParent() + "/";
		String folder = file.getParent() + "/";
		boolean throughRow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && folder.startsWith(storage);
		if (throughRow) {
			// an older file of that name would make the MediaStore pick another name
			file.delete();
			// Example: a folder <storage>Pictures/PhotoCracker/ gives the relative path
			// Pictures/PhotoCracker/.
			values.put(MediaStore.Images.Media.RELATIVE_PATH, folder.substring(storage.length()));
		} else {
			write(new FileOutputStream(file), jpegData, file);
			// DATE_ADDED is in seconds while dateTaken is in milliseconds, hence the division.
			values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
			values.put(MediaStore.Images.Media.SIZE, file.length());
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		}
		Uri uri = null;
		try {
			// A failed insert is logged and leaves uri null; the method still returns normally.
			uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			Log.e(TAG, "no MediaStore row for " + file, e);
		}
		if (throughRow && uri != null) {
			OutputStream out = cr.openOutputStream(uri);
			if (out == null) {
				throw new FileNotFoundException("no stream for " + uri);
			}
			try {
				write(out, jpegData, file);
			} catch (FileNotFoundException e) {
				// If the bytes can't be written through the row, the empty row is removed before
				// the failure is passed on.
				cr.delete(uri, null, null);
				throw e;
			}
		}
		// the callers open directory/filename, wherever the MediaStore put its file
		if (!file.exists()) {
			// This also covers the row path when the insert failed, since the file was deleted
			// above.
			write(new FileOutputStream(file), jpegData, file);
		}
		return uri;
	}

	/**
	 * Closes out in every case. Any IOException, from the write or from the close, deletes the
	 * partly written file and is turned into a FileNotFoundException with the original as cause,
	 * so callers only have to handle that one type.
	 */
	private static void write(OutputStream out, byte[] data, File file) throws FileNotFoundException {
		try {
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
			file.delete();
			FileNotFoundException failure = new FileNotFoundException("cannot write " + file);
			failure.initCause(e);
			throw failure;
		}
	}

	/**
	 * Maps a position of the sticker set list (download entry left out) to a sticker type. The
	 * downloaded categories come first, newest first; the built-in sets follow from set 1. A
	 * downloaded category k has the type STICKER_SET_COUNT.length + k, past every built-in type.
	 */
	public static int getRealCategoryType(Context context, int listIndex) {
		int updateCount = getUpdateCategoryCount(context);
		if (listIndex < updateCount) {
			// Example with three downloaded categories and four built-in types: list positions 0,
			// 1 and 2 give types 6, 5 and 4, and positions 3, 4 and 5 give built-in sets 1, 2 and
			// 3.
			return STICKER_SET_COUNT.length + (updateCount - listIndex - 1);
		}
		return listIndex - updateCount + 1;
	}

	/** the update server's category code of the set at that list position ("" when there is none) */
	public static String getRealCategoryCode(Context context, int listIndex) {
		int updateCount = getUpdateCategoryCount(context);
		if (listIndex < updateCount) {
			// Downloaded codes are stored in download order, so the newest, at list position 0,
			// reads index updateCount - 1.
			return getPrefs(context).getString("Update_Category_Code_" + (updateCount - listIndex - 1), "");
		}
		int set = listIndex - updateCount + 1;
		// Positions past the last built-in set give "" instead of throwing.
		return set < STICKER_SET_CODES.length ? STICKER_SET_CODES[set] : "";
	}

	/** the category's name in the device's language, English when it has none in that language */
	public static String getCategoryName(Context context, UpdateCategoryData data) {
		String[] names = { data.catenm01, data.catenm02, data.catenm03, data.catenm04, data.catenm05,
				data.catenm06, data.catenm07, data.catenm08, data.catenm09, data.catenm10, data.catenm11,
				data.catenm12, data.catenm13, data.catenm14, data.catenm15, data.catenm16, data.catenm17,
				data.catenm18, data.catenm19, data.catenm20, data.catenm21, data.catenm22, data.catenm23,
				data.catenm24, data.catenm25 };
		// Example: a device in "ja" reads names[2], which is catenm03; an unlisted language reads
		// catenm02, the English name.
		String name = names[getCategoryLanguage(context)];
		if (name == null || name.length() == 0) {
			name = names[CATEGORY_DEFAULT_LANGUAGE];
		}
		// name is null here only when the English name is missing as well.
		return name == null ? "" : name;
	}

	/** getCategoryName for a downloaded category, from the names stored as prefix<idx>catenmNN */
	public static String getCategoryNameFromPref(Context context, String prefix, int idx) {
		SharedPreferences prefs = getPrefs(context);
		// The key is the prefix, then the category index, then the language field. Example:
		// language "ja" and index 3 read prefix + "3catenm03".
		String name = prefs.getString(prefix + idx + catenm(getCategoryLanguage(context)), "");
		if (name.length() == 0) {
			name = prefs.getString(prefix + idx + catenm(CATEGORY_DEFAULT_LANGUAGE), "");
		}
		return name;
	}

	private static String catenm(int language) {
		// Languages count from 0 but the field names count from 01, so 0 gives catenm01 and 24
		// gives catenm25. Locale.US keeps the digits ASCII on every device.
		return String.format(Locale.US, "catenm%02d", language + 1);
	}

	private static int getCategoryLanguage(Context context) {
		// A language not in the list falls back to English instead of failing.
		int i = Arrays.asList(CATEGORY_LANGUAGES).indexOf(getLanguagCode(context));
		return i < 0 ? CATEGORY_DEFAULT_LANGUAGE : i;
	}

	private static int getUpdateCategoryCount(Context context) {
		return getPrefs(context).getInt("Update_Category_Count", 0);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("PhotoCrackerPro", Context.MODE_PRIVATE);
	}

	/**
	 * The fonts of the font-pack app, as asset paths inside it. Entry 0 stands for the system font,
	 * as in WorkSpace.fontNames, so the callers list from 1. Empty when the pack is not installed.
	 */
	public static List<String> getFontNamesFromPack(Context context) {
		List<String> names = new ArrayList<String>();
		try {
			// createPackageContext throws NameNotFoundException when the pack isn't installed; the
			// catch below turns that into an empty list.
			Context pack = context.createPackageContext(FONT_PACKAGE, 0);
			String[] files = pack.getAssets().list("fonts");
			if (files == null || files.length == 0) {
				return names;
			}
			// Sorting keeps the font order the same on every run.
			Arrays.sort(files);
			// The system-font placeholder goes in before the files, so pack fonts start at index
			// 1.
			names.add("");
			for (String file : files) {
				String lower = file.toLowerCase(Locale.US);
				if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
					names.add("fonts/" + file);
				}
			}
			// If no .ttf or .otf file was found, only the placeholder remains. It is dropped, so
			// an empty list always means there are no pack fonts.
			if (names.size() == 1) {
				names.clear();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no font pack: the built-in fonts only
		} catch (IOException e) {
			Log.e(TAG, "cannot list the font pack", e);
		}
		return names;
	}

	/** GET of an https (or http) address; the body as text. Any answer but 200 throws. */
	public static String getHttpSSL(Context context, String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The 15-second limits apply to the connect and to each read, so a stalled server ends
			// in a timeout exception rather than a hang.
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			con.setRequestMethod("GET");
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			// The whole body is buffered and decoded as UTF-8, whatever charset the server names.
			return body.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}

	/**
	 * GET of url into the file localPath, following redirects also from one protocol to the other
	 * (which HttpURLConnection won't do by itself). True when a non-empty answer 200 was saved; on
	 * failure nothing is left at localPath.
	 */
	public static boolean downloadImage_with_Get_Force(String url, String localPath) {
		File file = new File(localPath);
		HttpURLConnection con = null;
		try {
			String address = url;
			// Redirects are followed by hand, at most five. Each Location, relative or absolute,
			// is resolved against the address just tried.
			for (int redirects = 0;; redirects++) {
				con = (HttpURLConnection) new URL(address).openConnection();
				con.setInstanceFollowRedirects(false);
				con.setConnectTimeout(15000);
				con.setReadTimeout(30000);
				con.setRequestMethod("GET");
				int code = con.getResponseCode();
				if (code >= 300 && code < 400 && con.getHeaderField("Location") != null && redirects < 5) {
					address = new URL(new URL(address), con.getHeaderField("Location")).toString();
					// Each redirect's connection is closed before the next one opens.
					con.disconnect();
					continue;
				}
				break;
			}
			// A further 3xx after five redirects falls through to here and fails, like any answer
			// other than 200.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(file);
			long size;
			try {
				size = copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			// An empty body counts as a failure and falls through to the delete below.
			if (size > 0) {
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot download " + url, e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		// Every failure path reaches this line, so no partial or empty file is left at localPath.
		file.delete();
		return false;
	}

	private static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long total = 0;
		int n;
		// read returns -1 at the end of the stream; total counts the bytes actually copied.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
			total += n;
		}
		return total;
	}

	/**
	 * Frees what can be freed when memory runs short: the image loader's memory cache and then a
	 * collection. imgBitmap is left alone, since the screens that call this still hand it on.
	 */
	public static void memoryPanic() {
		// Only an initialised loader has a memory cache to clear.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
		// System.gc is only a request; the runtime may collect later or not at all.
		System.gc();
	}
}
