/*
 * Stand-in for the Twitter sign-in screen (a sign-in service, not run here): it signs nobody in,
 * so it ends at once, cancelled, without the token, tokenSecret and twitterid its caller keeps.
 */
package com.cyrinix.photocrackerpro.sns.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.cyrinix.photocrackerpro.R;

public class TwitterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, R.string.msg_err_cannot_connect_twitter, Toast.LENGTH_SHORT).show();
		// No data Intent is set, so the caller gets RESULT_CANCELED with null data, and finishing
		// inside onCreate closes the screen before it is shown, leaving only the toast.
		setResult(RESULT_CANCELED);
		finish();
	}
}
