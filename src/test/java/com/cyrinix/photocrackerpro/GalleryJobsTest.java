package com.cyrinix.photocrackerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {

	static final class Photo {
		long id;
		String path;
	}

	/** A JPEG put into the host's media store as a camera or another app would. */
	static Photo addPhoto(String folder, String name, int color, long addedSeconds, double lat, double lon) throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + folder);
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (OutputStream out = cr.openOutputStream(uri)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Photo p = new Photo();
		try (Cursor c = cr.query(uri, new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			p.id = c.getLong(0);
			p.path = c.getString(1);
		}
		ContentValues more = new ContentValues();
		more.put(MediaStore.Images.Media.DATE_ADDED, addedSeconds);
		more.put(MediaStore.Images.Media.SIZE, new File(p.path).length());
		String dir = new File(p.path).getParent();
		more.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(dir.toLowerCase().hashCode()));
		more.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
		more.put(MediaStore.Images.Media.LATITUDE, lat);
		more.put(MediaStore.Images.Media.LONGITUDE, lon);
		cr.update(uri, more, null, null);
		return p;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void look(Activity a, String name) throws Exception {
		for (int i = 0; i < 20; i++) {
			idle(50);
			Thread.sleep(25);
		}
		View w = a.getWindow().getDecorView();
		Bitmap pic = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
		w.draw(new Canvas(pic));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			pic.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void tap(Activity a, View v) {
		tap(a, v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** A finger down and up at x, y of view v, sent through the window as the touch screen does. */
	static void tap(Activity a, View v, float vx, float vy) {
		int[] pos = new int[2];
		v.getLocationInWindow(pos);
		float x = pos[0] + vx, y = pos[1] + vy;
		long t = android.os.SystemClock.uptimeMillis();
		View root = a.getWindow().getDecorView();
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	static void clickItem(AdapterView<?> list, int position) {
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(child, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void pickPhotosForCollageCells() throws Exception {
		Photo red = addPhoto("Camera", "red.jpg", 0xffff0000, 1700000000L, 0, 0);
		Photo green = addPhoto("Camera", "green.jpg", 0xff00ff00, 1700000100L, 0, 0);
		Photo blue = addPhoto("Trip", "blue.jpg", 0xff0000ff, 1700000200L, 0, 0);

		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnCollage).performClick();
		CollageActivity collage = Journey.follow(main, CollageActivity.class);
		idle(500);
		GridView layouts = (GridView) collage.findViewById(R.id.gridSelectCollage);
		System.out.println("layouts " + layouts + " children " + (layouts == null ? -1 : layouts.getChildCount()));
		clickItem(layouts, Integer.getInteger("lay", 5));
		GalleryAllActivity gallery = Journey.follow(collage, GalleryAllActivity.class);
		System.out.println("count " + gallery.getIntent().getIntExtra("count", -1));
		look(gallery, "gallery-folders");
		gallery.findViewById(R.id.tabAll).performClick();
		idle(100);
		look(gallery, "gallery-all");
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		System.out.println("grid children " + grid.getChildCount());
		clickItem(grid, 0);
		idle(1000);
		look(gallery, "gallery-pick1");
		System.out.println(((android.widget.TextView) gallery.findViewById(R.id.txtGallerySelect)).getText());
		clickItem(grid, 1);
		idle(1000);
		clickItem(grid, 2);
		idle(1000);
		look(gallery, "gallery-pick3");
		System.out.println(((android.widget.TextView) gallery.findViewById(R.id.txtGallerySelect)).getText());
		com.meetme.android.horizontallistview.HorizontalListView strip = (com.meetme.android.horizontallistview.HorizontalListView) gallery.findViewById(R.id.listSelectImages);
		strip.getChildAt(1).findViewById(R.id.imgDelete).performClick();
		idle(100);
		look(gallery, "gallery-cleared");
		for (int i = 0; i < strip.getChildCount(); i++) { View c = strip.getChildAt(i); android.widget.ImageView t = (android.widget.ImageView) c.findViewById(R.id.img_thumb); System.out.println("child " + i + " " + c + " thumb " + t.getDrawable() + " " + t.getWidth() + "x" + t.getHeight()); }
		System.out.println("layoutBack children " + ((android.view.ViewGroup) gallery.findViewById(R.id.layoutBack)).getChildCount());
		System.out.println(((android.widget.TextView) gallery.findViewById(R.id.txtGallerySelect)).getText());
		gallery.findViewById(R.id.imgConfirm).performClick();
		Journey.waitFor(() -> gallery.isFinishing());
		System.out.println("result " + shadowOf(gallery).getResultCode() + " " + java.util.Arrays.toString(shadowOf(gallery).getResultIntent().getStringArrayExtra("paths")));
		Journey.returnResult(collage, gallery);
		Journey.waitFor(() -> collage.findViewById(R.id.progressWait).getVisibility() == View.GONE);
		look(collage, "collage-filled");
		System.out.println(java.util.Arrays.toString(WorkSpace.imageUris) + " " + java.util.Arrays.toString(WorkSpace.imageBitmaps));
	}

	static GalleryAllActivity pickFromAll(GalleryAllActivity gallery, int position) {
		gallery.findViewById(R.id.tabAll).performClick();
		idle(100);
		clickItem((GridView) gallery.findViewById(R.id.gridGallery), position);
		return gallery;
	}

	@Test
	public void pickOnePhoto() throws Exception {
		Photo red = addPhoto("Camera", "red.jpg", 0xffff0000, 1700000000L, 0, 0);
		Photo green = addPhoto("Camera", "green.jpg", 0xff00ff00, 1700000100L, 0, 0);

		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnEdit).performClick();
		GalleryAllActivity gallery = Journey.follow(main, GalleryAllActivity.class);
		look(gallery, "one-edit");
		pickFromAll(gallery, 1);
		EditActivity edit = Journey.follow(gallery, EditActivity.class);
		System.out.println("edit " + edit.getIntent().getExtras());
		look(edit, "one-edit-next");

		main = Journey.launch();
		main.findViewById(R.id.btnPhotoCard).performClick();
		gallery = Journey.follow(main, GalleryAllActivity.class);
		pickFromAll(gallery, 0);
		PhotoCardActivity card = Journey.follow(gallery, PhotoCardActivity.class);
		System.out.println("card " + card.getIntent().getExtras());
		look(card, "one-card-next");

		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		main = Journey.launch();
		main.findViewById(R.id.btnPolaroid).performClick();
		PortfolioCameraActivity camera = Journey.follow(main, PortfolioCameraActivity.class);
		camera.findViewById(R.id.btn_gallery).performClick();
		gallery = Journey.follow(camera, GalleryAllActivity.class);
		pickFromAll(gallery, 1);
		PortfolioActivity polaroid = Journey.follow(gallery, PortfolioActivity.class);
		System.out.println("polaroid " + polaroid.getIntent().getExtras());
		look(polaroid, "one-polaroid-next");

		main = Journey.launch();
		main.findViewById(R.id.btnPhotoFrame).performClick();
		PhotoFrameActivity frame = Journey.follow(main, PhotoFrameActivity.class);
		idle(500);
		tap(frame, frame.mCards.get(0));
		idle(400);
		frame.findViewById(R.id.btnPopupGallery).performClick();
		gallery = Journey.follow(frame, GalleryAllActivity.class);
		pickFromAll(gallery, 0);
		Journey.returnResult(frame, gallery);
		System.out.println("frame result " + shadowOf(gallery).getResultIntent().getExtras() + " slot " + frame.mSlotBitmaps);
		look(frame, "one-frame");
	}

	static long at(int year, int month1, int day, int hour) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(year, month1 - 1, day, hour, 0, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** The first visible view under root that is an ImageView tagged with this day of month. */
	static View dayCell(View root, int day) {
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = dayCell(g.getChildAt(i), day);
				if (found != null)
					return found;
			}
			return null;
		}
		Object tag = root.getTag(R.string.key_param3);
		return root.getVisibility() == View.VISIBLE && tag != null && (Integer) tag == day ? root : null;
	}

	static View row(android.widget.ListView list, int position) {
		list.setSelection(position);
		idle(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void browseEveryTab() throws Exception {
		Photo[] camera = new Photo[5];
		for (int i = 0; i < 5; i++)
			camera[i] = addPhoto("Camera", "c" + i + ".jpg", 0xff200000 + 0x300000 * i, at(2024, 3, 10, 9 + i), 0, 0);
		Photo t1 = addPhoto("Trip", "t1.jpg", 0xff0000ff, at(2024, 2, 20, 12), 37.5, 127.0);
		Photo t2 = addPhoto("Trip", "t2.jpg", 0xff00ffff, at(2024, 2, 20, 11), 37.5005, 127.0005);
		Photo t3 = addPhoto("Trip", "t3.jpg", 0xffff00ff, at(2024, 1, 5, 12), 37.5, 127.3);

		MainActivity main = Journey.launch();
		main.findViewById(R.id.btnCollage).performClick();
		CollageActivity collage = Journey.follow(main, CollageActivity.class);
		idle(500);
		clickItem((GridView) collage.findViewById(R.id.gridSelectCollage), 5);
		GalleryAllActivity gallery = Journey.follow(collage, GalleryAllActivity.class);

		// folders
		GridView folders = (GridView) gallery.findViewById(R.id.gridGallery);
		look(gallery, "browse-folders");
		System.out.println("folders " + folders.getCount());
		for (int i = 0; i < folders.getChildCount(); i++)
			System.out.println(((android.widget.TextView) folders.getChildAt(i).findViewById(R.id.txtFolderName)).getText());
		folders.getChildAt(1).findViewById(R.id.imgThumb).performClick();
		idle(100);
		look(gallery, "browse-folder-trip");
		clickItem((GridView) gallery.findViewById(R.id.gridGallery), 2);
		idle(1000);
		System.out.println("slot0 " + gallery.mSelListData.get(0).filepath + " t3 " + t3.path);

		// all
		pickFromAll(gallery, 0);
		idle(1000);
		System.out.println("slot1 " + gallery.mSelListData.get(1).filepath + " c4 " + camera[4].path);

		// month
		gallery.findViewById(R.id.tabMonth).performClick();
		idle(100);
		look(gallery, "browse-month");
		android.widget.ListView months = (android.widget.ListView) gallery.findViewById(R.id.listMonth);
		System.out.println("months " + months.getCount());
		dayCell(row(months, 1), 20).performClick();
		idle(100);
		look(gallery, "browse-month-day");
		clickItem((GridView) gallery.findViewById(R.id.gridGallery), 1);
		idle(1000);
		System.out.println("slot2 " + gallery.mSelListData.get(2).filepath + " t2 " + t2.path);

		// day
		gallery.findViewById(R.id.tabDay).performClick();
		idle(100);
		look(gallery, "browse-day");
		android.widget.ListView days = (android.widget.ListView) gallery.findViewById(R.id.listDay);
		System.out.println("days " + days.getCount());
		row(days, 2).findViewById(R.id.imgThumb1).performClick();
		idle(1000);
		System.out.println("slot0 " + gallery.mSelListData.get(0).filepath + " c0 " + camera[0].path);

		// map
		gallery.findViewById(R.id.tabMap).performClick();
		idle(100);
		look(gallery, "browse-map");
		com.google.android.gms.maps.MapView mapView = (com.google.android.gms.maps.MapView) gallery.findViewById(R.id.map);
		final com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
		mapView.getMapAsync(m -> map[0] = m);
		idle(10);
		java.lang.reflect.Field f = com.google.android.gms.maps.GoogleMap.class.getDeclaredField("mMarkers");
		f.setAccessible(true);
		java.util.List<com.google.android.gms.maps.model.Marker> markers = (java.util.List<com.google.android.gms.maps.model.Marker>) f.get(map[0]);
		for (com.google.android.gms.maps.model.Marker m : markers) {
			Bitmap icon = m.getIcon().getBitmap();
			android.graphics.Point pt = map[0].getProjection().toScreenLocation(m.getPosition());
			System.out.println("marker " + m.getPosition().latitude + "," + m.getPosition().longitude + " removed " + m.isRemoved() + " title " + m.getTitle() + " icon " + icon.getWidth() + "x" + icon.getHeight() + " at " + pt);
			try (FileOutputStream out = new FileOutputStream("target/marker-" + markers.indexOf(m) + ".png")) {
				icon.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		com.google.android.gms.maps.model.Marker cluster = markers.get(1);
		android.graphics.Point pt = map[0].getProjection().toScreenLocation(cluster.getPosition());
		tap(gallery, mapView, pt.x, pt.y - cluster.getIcon().getBitmap().getHeight() / 2f);
		idle(100);
		look(gallery, "browse-map-photos");
		GridView mapPhotos = (GridView) gallery.findViewById(R.id.gridGallery);
		System.out.println("map photos " + mapPhotos.getCount() + " " + gallery.mSelMapFilepaths[0] + " " + gallery.mSelMapFilepaths[1]);
		clickItem(mapPhotos, 0);
		idle(1000);
		System.out.println("slot1 " + gallery.mSelListData.get(1).filepath);
		look(gallery, "browse-map-picked");
	}
}
