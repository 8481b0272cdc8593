/*
 * Collects a title, a message and an email and posts them to the server's inquiry endpoint through
 * a Connector. Sending is silently ignored until all three fields hold non-blank text. The
 * asynchronous reply is shown as a toast: the server's message when the reply parses, a generic
 * loading-failure text otherwise, and a success also returns to MainActivity. Back and cancel both
 * restart MainActivity with "isfirst" false and close this screen.
 */
package com.cyrinix.photocrackerpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrinix.photocrackerpro.update.Connector;
import com.cyrinix.photocrackerpro.utills.SMLog;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 문의글 보내는 루틴
 *
 */
public class AskActivity extends BaseActivity implements View.OnClickListener {

	EditText mEditTitle;
	EditText mEditContent;
	EditText mEditEmail;

	/**
	 * Created once in onCreate and reused for each send.
	 */
	public Connector m_oConnector = null; // 접속자

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ask);

		SMLog.e("DEBUG", String.format("AskActivity"));

		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);

		mEditTitle = (EditText) findViewById(R.id.editTitle);
		mEditContent = (EditText) findViewById(R.id.editContent);
		mEditEmail = (EditText) findViewById(R.id.editEmail);

		if (m_oConnector == null) {
			m_oConnector = new Connector();
		}

	}

	/**
	 * 뒤단추눌리웠을때의 처리
	 */
	@Override
	public void onBackPressed() {

		/**
		 * 본체창으로 되돌아간다.
		 */
		Intent intent = new Intent(this, MainActivity.class);
		// Tells MainActivity that this is not a first launch.
		intent.putExtra("isfirst", false);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) {
			onBackPressed();
		} else if (v.getId() == R.id.btnSend) {

			// Each blank field just returns, with no message to the user.
			if (mEditTitle.getText().toString().trim().equals("")) {
				return;
			}

			if (mEditContent.getText().toString().trim().equals("")) {
				return;
			}

			if (mEditEmail.getText().toString().trim().equals("")) {
				return;
			}

			// Title and content are sent as typed; only the email is trimmed.
			String title = mEditTitle.getText().toString();
			String content = mEditContent.getText().toString();
			String email = mEditEmail.getText().toString().trim();
			CommonUtils.getLanguagCode(this);

			// Parameter names and values are parallel arrays, so their order must match.
			String[] strs_param = {
					"Title", "Email", "Content"
			};
			String[] strs_value = {
					title, email, content
			};

			m_oConnector.execAsyncMethod("QNAWriteOk.asp", strs_param, strs_value, new Connector.Callback() {
				@Override
				public void callFailed() {
					// 접속오유
					Toast.makeText(AskActivity.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void callFinished(Object response, int statusCode) {
					// Success requires statusCode to be HTTP_OK and the "rt" value inside the "paramset" map
					// to equal "success". A missing key or a wrong type throws, and that is shown
					// as the loading-failure toast.
					if (statusCode == HttpURLConnection.HTTP_OK) {
						try {
							Map<String, Object> map = (Map<String, Object>) ((Map<String, Object>)response).get("paramset");
							String rt = map.get("rt").toString();
							// rtmsg is read before the check, so a reply without it also ends in
							// the failure toast.
							String msg = map.get("rtmsg").toString();

							if (rt.equals("success")) {
								Toast.makeText(AskActivity.this, msg, Toast.LENGTH_SHORT).show();//response success
								// A success leaves through onBackPressed, back to MainActivity.
								AskActivity.this.onBackPressed();
							} else {  //fail
								Toast.makeText(AskActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// 접속오유
							Toast.makeText(AskActivity.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
						}
					} else {
						// 접속오유
						Toast.makeText(AskActivity.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
					}
				}
			}, this, true);
		}

	}

}
