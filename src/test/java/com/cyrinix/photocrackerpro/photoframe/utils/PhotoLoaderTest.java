package com.cyrinix.photocrackerpro.photoframe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void downloadedFrameSlotsComeFromTheJoinedLists() {
		// the lists ActivityUpdatePhotoFrameBack stores; its ImgCount is not what counts
		List<RectF> slots = new ArrayList<RectF>();
		PhotoLoader.addSlots(slots, "0.1,0.52", "0.1,0.1", "0.48,0.9", "0.9,0.9");
		assertEquals(2, slots.size());
		assertEquals(new RectF(0.52f, 0.1f, 0.9f, 0.9f), slots.get(1));

		List<RectF> none = new ArrayList<RectF>();
		PhotoLoader.addSlots(none, "", "", "", "");
		assertEquals(0, none.size());

		try {
			PhotoLoader.addSlots(new ArrayList<RectF>(), "0.1,0.5", "0.1", "0.4,0.9", "0.9,0.9");
			fail("a short list must not give a slot without its corner");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void photoIsTurnedUprightByItsExifOrientation() throws Exception {
		Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		File file = tmp.newFile("turned.jpg");
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		Bitmap photo = PhotoLoader.loadPhoto(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
		assertEquals(60, photo.getWidth());
		assertEquals(80, photo.getHeight());
	}
}
