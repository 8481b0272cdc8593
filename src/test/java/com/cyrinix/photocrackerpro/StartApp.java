/*
 * Runs as a JUnit method under Robolectric only to bring the app up. It starts the update server,
 * builds whichever activity the manifest marks as the launcher, drains the main looper and saves a
 * picture of the window. The server is stopped in a finally block, so the system property it set
 * never outlives the run.
 */
package com.cyrinix.photocrackerpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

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
		UpdateServer server = Journey.startServer();
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
			// Drains the work the screen posted while starting, so the picture shows its settled
			// window.
			ShadowLooper.idleMainLooper();

			File out = Journey.screenshot(controller.get(), "start-screen");
			System.out.println("Started " + launcher.getName() + "; its window: " + out.getAbsolutePath());
		} finally {
			Journey.stopServer(server);
		}
	}
}
