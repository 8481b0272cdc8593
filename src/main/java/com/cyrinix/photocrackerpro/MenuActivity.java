/*
 * Shows the side menu and returns the choice as an int type to the screen that opened it. Entries
 * map to types by position in two parallel arrays, and every close path goes through the
 * overridden finish.
 */
package com.cyrinix.photocrackerpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cyrinix.photocrackerpro.utills.SMLog;

/**
 * The side menu BaseActivity opens with request 4444. An entry closes it with RESULT_OK and the
 * int extra "type" that BaseActivity.onActivityResult reads; back or a tap beside the panel
 * closes it with no result.
 */
public class MenuActivity extends BaseActivity implements View.OnClickListener {

	// entries and their types, in the same order; type 12 does nothing in BaseActivity, so it has
	// no entry
	final int[] MENU_IDS = {
		R.id.menuCamera, R.id.menuPolaroid, R.id.menuEdit, R.id.menuPhotoCard,
		R.id.menuPhotoFrame, R.id.menuCollage, R.id.menuHelp, R.id.menuUpgrade,
		R.id.menuAsk, R.id.menuFacebook, R.id.menuSetting, R.id.menuPoint
	};

	/**
	 * Must match MENU_IDS index for index, since a type is found by the position of the tapped id.
	 */
	final int[] MENU_TYPES = {
		1, 2, 3, 4,
		5, 6, 7, 8,
		9, 10, 11, 13
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu);

		SMLog.e("DEBUG", String.format("MenuActivity"));

		for (int i = 0; i < MENU_IDS.length; i++) {
			findViewById(MENU_IDS[i]).setOnClickListener(this);
		}
		findViewById(R.id.viewMenuOutside).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < MENU_IDS.length; i++) {
			if (v.getId() == MENU_IDS[i]) {
				Intent data = new Intent();
				data.putExtra("type", MENU_TYPES[i]);
				setResult(RESULT_OK, data);
				finish();
				return;
			}
		}

		// Reached only when no entry matched, that is for viewMenuOutside, which reuses the back
		// path.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Putting this in finish makes menu choices, back and outside taps all close without an
		// animation.
		overridePendingTransition(0, 0);
	}
}
