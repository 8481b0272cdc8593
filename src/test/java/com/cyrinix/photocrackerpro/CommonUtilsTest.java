/*
 * Exercises CommonUtils' static helpers with native graphics, so bitmaps are really encoded and
 * decoded. It covers decoding a URI within a pixel budget, saving a JPEG together with its
 * MediaStore row, and mapping sticker list positions and category names from the "PhotoCrackerPro"
 * preferences. It also covers the font pack lookup, an HTTP download against a local server, and
 * memoryPanic. Each test builds its own inputs in a TemporaryFolder or in preferences and calls
 * the helpers directly, so no screen is started.
 */
package com.cyrinix.photocrackerpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;


import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Encodes a w by h solid red bitmap as a JPEG at quality 90, giving real bytes the decoders
	 * can read from a file or a content stream.
	 */
	private static byte[] jpeg(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void fileAndContentUrisDecodeWithinThePixelBudget() throws Exception {
		final byte[] photo = jpeg(800, 600);
		File file = tmp.newFile("photo.jpg");
		Files.write(file.toPath(), photo);

		Point size = new Point();
		// 800x600 is 480000 pixels, far over the 50000 budget, so the file decode must shrink; the
		// test checks only that the result fits and keeps 4:3, while size receives the photo's
		// full dimensions.
		Bitmap fromFile = CommonUtils.getBitmapWithSize(Uri.parse("file://" + file.getAbsolutePath()), context, 50000, size);
		assertTrue(fromFile.getWidth() * fromFile.getHeight() <= 50000);
		assertEquals(4f / 3f, (float) fromFile.getWidth() / fromFile.getHeight(), 0.05f);
		assertEquals(new Point(800, 600), size);

		Uri content = Uri.parse("content://com.cyrinix.photocrackerpro.fileprovider/external/photo.jpg");
		ShadowContentResolver resolver = shadowOf(context.getContentResolver());
		// The shadow resolver builds a fresh stream on every open, so the helper may open the URI
		// more than once without reading a spent stream.
		resolver.registerInputStreamSupplier(content, () -> new ByteArrayInputStream(photo));
		// 480000 pixels fit within 921600, so the content decode comes back at the full 800x600.
		Bitmap fromContent = CommonUtils.getBitmap(content, context, 921600);
		assertEquals(800, fromContent.getWidth());
		assertEquals(600, fromContent.getHeight());
	}

	@Test
	public void emptyMissingOrUnreadableUrisGiveNull() throws Exception {
		File text = tmp.newFile("notes.jpg");
		Files.write(text.toPath(), "not a picture".getBytes("UTF-8"));

		// An empty URI, a file URI with no path, a missing file and a text file named .jpg must
		// each give null rather than throw.
		assertNull(CommonUtils.getBitmap(Uri.parse(""), context, 921600));
		// what BaseActivity decodes when no downloaded filter is stored
		assertNull(CommonUtils.getBitmap(Uri.parse("file://"), context, 921600));
		assertNull(CommonUtils.getBitmap(Uri.parse("file:///no/such/photo.jpg"), context, 921600));
		assertNull(CommonUtils.getBitmap(Uri.parse("file://" + text.getAbsolutePath()), context, 921600));
	}

	@Test
	public void addImageAsApplicationWritesTheJpegAndItsMediaStoreRow() throws Exception {
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		String name = "2024-01-02_03.04.05.jpg";

		// a folder of the shared storage, as the app's folders are (each test has its own root)
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoCracker/Collage");

		// The long passed here is the value the row's DATE_TAKEN must carry; the bitmap is given
		// and the byte array left null, so the bitmap is what gets encoded.
		Uri uri = CommonUtils.addImageAsApplication(context.getContentResolver(), name, 1704164645000L,
				dir.getAbsolutePath(), name, picture, null);

		// the file the callers open next, and the row that shows it in the gallery
		File saved = new File(dir, name);
		// Decoding only the bounds proves the saved file is a 64-wide JPEG without loading its
		// pixels.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(saved)) {
			BitmapFactory.decodeStream(in, null, bounds);
		}
		assertEquals(64, bounds.outWidth);
		assertEquals("image/jpeg", bounds.outMimeType);
		try (Cursor row = context.getContentResolver().query(uri, new String[] {
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN }, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals(name, row.getString(0));
			assertEquals(1704164645000L, row.getLong(1));
		}
	}

	@Test(expected = FileNotFoundException.class)
	public void addImageAsApplicationThrowsWhenTheFolderCannotBeMade() throws Exception {
		// A path below a regular file can never become a directory, so the helper must throw
		// before the single given byte is written.
		File blocker = tmp.newFile("plain-file");
		CommonUtils.addImageAsApplication(context.getContentResolver(), "t.jpg", 0L,
				new File(blocker, "sub").getAbsolutePath(), "t.jpg", null, new byte[] { 1 });
	}

	@Test
	public void stickerListPositionsMapDownloadedCategoriesFirstThenTheBuiltInSets() {
		SharedPreferences.Editor prefs = context.getSharedPreferences("PhotoCrackerPro", Context.MODE_PRIVATE).edit();
		// Two downloaded categories, stored oldest first at indexes 0 and 1.
		prefs.putInt("Update_Category_Count", 2);
		prefs.putString("Update_Category_Code_0", "C10");
		prefs.putString("Update_Category_Code_1", "C11");
		prefs.commit();
		// Download index i gets type builtIn + i, and positions past the downloads map to built-in
		// set position - count + 1, so position 2 is set 1 and position 3 is set 2.
		int builtIn = CommonUtils.STICKER_SET_COUNT.length;

		// newest download first, each with its own type past the built-in ones
		assertEquals(builtIn + 1, CommonUtils.getRealCategoryType(context, 0));
		assertEquals("C11", CommonUtils.getRealCategoryCode(context, 0));
		assertEquals(builtIn, CommonUtils.getRealCategoryType(context, 1));
		assertEquals("C10", CommonUtils.getRealCategoryCode(context, 1));
		// then built-in set 1, 2 ...
		assertEquals(1, CommonUtils.getRealCategoryType(context, 2));
		assertEquals(2, CommonUtils.getRealCategoryType(context, 3));
		assertFalse(CommonUtils.getRealCategoryCode(context, 2).equals(CommonUtils.getRealCategoryCode(context, 3)));
	}

	@Test
	@Config(qualifiers = "ru")
	public void categoryNamesFollowTheDeviceLanguageElseEnglish() {
		SharedPreferences.Editor prefs = context.getSharedPreferences("PhotoCrackerPro", Context.MODE_PRIVATE).edit();
		// Keys are the prefix, the category index, "catenm" and a two-digit suffix; under the ru
		// qualifier the 10 entry wins for category 0, and category 1, which has only the 02 entry,
		// falls back to that.
		prefs.putString("Update_Category_0catenm02", "Animals");
		prefs.putString("Update_Category_0catenm10", "Животные");
		prefs.putString("Update_Category_1catenm02", "Food");
		prefs.commit();

		assertEquals("Животные", CommonUtils.getCategoryNameFromPref(context, "Update_Category_", 0));
		assertEquals("Food", CommonUtils.getCategoryNameFromPref(context, "Update_Category_", 1));
	}

	@Test
	public void fontPackNotInstalledGivesAnEmptyList() {
		assertTrue(CommonUtils.getFontNamesFromPack(context).isEmpty());
	}

	@Test
	public void downloadFollowsARedirectAndFailsCleanOnAnError() throws Exception {
		final byte[] photo = jpeg(10, 10);
		// Port 0 lets the system pick a free port, read back below; the first context answers with
		// a 302 to the second, which serves the JPEG bytes.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/picture", exchange -> {
			exchange.getResponseHeaders().add("Location", "/cdn/photo.jpg");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.createContext("/cdn/photo.jpg", exchange -> {
			exchange.sendResponseHeaders(200, photo.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(photo);
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			File target = new File(tmp.getRoot(), "sns.jpg");
			assertTrue(CommonUtils.downloadImage_with_Get_Force(base + "/picture", target.getAbsolutePath()));
			assertArrayEquals(photo, Files.readAllBytes(target.toPath()));

			File missing = new File(tmp.getRoot(), "missing.jpg");
			// No context matches /nothing, so the server answers with an error status; the helper
			// must report false and leave no partial file behind.
			assertFalse(CommonUtils.downloadImage_with_Get_Force(base + "/nothing", missing.getAbsolutePath()));
			assertFalse(missing.exists());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void memoryPanicLeavesTheHandedOverPhoto() {
		// imgBitmap is the same object the editor shows after each tool returns, as EditJobsTest
		// checks, so memoryPanic has to leave it usable.
		CommonUtils.imgBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		CommonUtils.memoryPanic();
		assertFalse(CommonUtils.imgBitmap.isRecycled());
	}
}
