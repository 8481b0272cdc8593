package com.cyrinix.photocrackerpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import updateserver.UpdateServer;

/**
 * Starts the app under Robolectric, its host (README: "Start the app"): the update server stand-in on
 * loopback, then the manifest's launcher activity as Android starts it, and a picture of its window
 * in target/start-screen.png. Not a test of the suite (its name ends in neither Test nor Tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		UpdateServer server = new UpdateServer(0);
		server.start();
		System.setProperty(UpdateServer.SETTING, server.url());
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
			ShadowLooper.idleMainLooper();

			View window = controller.get().getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(picture));
			File out = new File("target/start-screen.png");
			try (FileOutputStream png = new FileOutputStream(out)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			System.out.println("Started " + launcher.getName() + "; its window: " + out.getAbsolutePath());
		} finally {
			System.clearProperty(UpdateServer.SETTING);
			server.stop();
		}
	}
}
