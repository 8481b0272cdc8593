/*
 * Shows four radio buttons for the saved photo size, checks the one matching the stored choice,
 * and writes the newly checked button's index back to shared preferences on every change. Pressing
 * back opens the start screen and closes this one.
 */
package com.cyrinix.photocrackerpro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;

import com.cyrinix.photocrackerpro.utills.SMLog;

/**
 * 설정스크린: the size ConfirmActivity gives a saved photo. The choice is stored at once as
 * PhotoCracker_camera / quality: 0 keeps the size, 1, 2 and 3 give 960, 640 and 427 px on the
 * longer side.
 */
public class SettingActivity extends BaseActivity {

	// by quality index
	final int[] QUALITY_IDS = {
		R.id.rbQualityOriginal, R.id.rbQuality960, R.id.rbQuality640, R.id.rbQuality427
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android refuses window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);

		SMLog.e("DEBUG", String.format("SettingActivity"));

		final SharedPreferences pref = getSharedPreferences("PhotoCracker_camera", Activity.MODE_PRIVATE);
		int quality = pref.getInt("quality", 0);

		RadioGroup rgQuality = (RadioGroup) findViewById(R.id.rgQuality);
		// A stored value outside 0..3 leaves every button unchecked, and nothing is written until
		// the user picks one.
		if (quality >= 0 && quality < QUALITY_IDS.length) {
			rgQuality.check(QUALITY_IDS[quality]);
		}

		rgQuality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < QUALITY_IDS.length; i++) {
					if (checkedId == QUALITY_IDS[i]) {
						// The array index is the stored value: checking rbQuality640 (index 2)
						// stores 2. commit writes at once, so any later read of the preference
						// sees the new choice.
						pref.edit().putInt("quality", i).commit();
						break;
					}
				}
			}
		});
	}

	/**
	 * The menu closed the screen that opened this one, so back goes to the start screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("isfirst", false);
		startActivity(intent);
		// finish takes this screen off the stack, so pressing back on the start screen does not
		// come back here.
		finish();
	}
}
