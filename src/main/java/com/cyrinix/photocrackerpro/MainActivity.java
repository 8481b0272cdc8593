/*
 * Shows the start screen's six buttons and, on a launcher start, makes the app's folders and runs
 * the permission requests that BaseActivity provides. Each button opens its screen without a
 * transition and finishes this one, so going back does not return to it.
 */
package com.cyrinix.photocrackerpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cyrinix.photocrackerpro.utills.SMLog;

/**
 * 기본화면: the start screen. A start from the launcher has no "isfirst" extra and runs the
 * start-up work (folders, permission chain); screens that come back here pass isfirst false.
 * Its buttons open what the side menu's entries 1 to 6 open, and like the menu they close this
 * screen, since those screens come back through a new MainActivity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		SMLog.e("DEBUG", String.format("MainActivity"));

		findViewById(R.id.btnCamera).setOnClickListener(this);
		findViewById(R.id.btnPolaroid).setOnClickListener(this);
		findViewById(R.id.btnEdit).setOnClickListener(this);
		findViewById(R.id.btnPhotoCard).setOnClickListener(this);
		findViewById(R.id.btnPhotoFrame).setOnClickListener(this);
		findViewById(R.id.btnCollage).setOnClickListener(this);

		// The extra is absent on a launcher start, so the default true treats that case as the
		// first run.
		if (getIntent().getBooleanExtra("isfirst", true)) {
			makeTempDir();

			// The permission chain starts only when something is still missing; makeTempDir runs
			// again after each answer.
			if (!getCheckPermission()) {
				doPermission();
			}
		}
	}

	/**
	 * The folders could not be made before storage was granted, so they are made again after
	 * each answer of the chain, unless BaseActivity closed the screen on a refusal.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (!isFinishing()) {
			makeTempDir();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		if (v.getId() == R.id.btnCamera) {
			intent = new Intent(this, CameraActivity.class);
		} else if (v.getId() == R.id.btnPolaroid) {
			intent = new Intent(this, PortfolioCameraActivity.class);
		} else if (v.getId() == R.id.btnEdit) {
			intent = new Intent(this, GalleryAllActivity.class);
			// Both gallery buttons open the gallery in single-photo mode and differ only in
			// nextmethod.
			intent.putExtra("isone", true);
			intent.putExtra("nextmethod", 1);
		} else if (v.getId() == R.id.btnPhotoCard) {
			intent = new Intent(this, GalleryAllActivity.class);
			intent.putExtra("isone", true);
			intent.putExtra("nextmethod", 2);
		} else if (v.getId() == R.id.btnPhotoFrame) {
			intent = new Intent(this, PhotoFrameActivity.class);
		} else if (v.getId() == R.id.btnCollage) {
			intent = new Intent(this, CollageActivity.class);
		} else {
			return;
		}

		startActivity(intent);
		// Passing 0, 0 turns off the open animation, and finish removes this screen from the
		// stack.
		overridePendingTransition(0, 0);
		finish();
	}
}
