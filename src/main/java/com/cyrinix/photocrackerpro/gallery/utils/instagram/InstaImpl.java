/*
 * Stand-in for the Instagram sign-in (a sign-in service, not run here): made to start the sign-in,
 * it signs nobody in, so its listener is never called; it tells the user it cannot connect.
 */
package com.cyrinix.photocrackerpro.gallery.utils.instagram;

import android.content.Context;
import android.widget.Toast;

import com.cyrinix.photocrackerpro.R;

/**
 * The constructor keeps none of its arguments, so no instance ever reaches a listener.
 */
public class InstaImpl {

	/** what a finished sign-in reports: the token and user id, then that the photos may load */
	public interface InstaImplListener {
		void onTokenComplete(String token, String userId);

		void onGetDataComplete();
	}

	/**
	 * The context is used only for the short toast; the instance holds no state and needs no later
	 * calls.
	 */
	public InstaImpl(Context context, InstaImplListener listener) {
		Toast.makeText(context, R.string.msg_err_cannot_connect_insta, Toast.LENGTH_SHORT).show();
	}
}
