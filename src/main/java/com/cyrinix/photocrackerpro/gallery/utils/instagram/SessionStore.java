/*
 * Reads and writes two string entries in the preference file named PhotoCrackerPro. Instances hold
 * no values of their own, so any instance sees what another one saved.
 */
package com.cyrinix.photocrackerpro.gallery.utils.instagram;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Instagram sign-in kept in the app's preferences: the access token and the user id, each null
 * while nobody is signed in.
 */
public class SessionStore {
	private static final String KEY_ACCESS_TOKEN = "insta_access_token";
	private static final String KEY_USER_ID = "insta_user_id";

	private final SharedPreferences mPreferences;

	public SessionStore(Context context) {
		mPreferences = context.getSharedPreferences("PhotoCrackerPro", Context.MODE_PRIVATE);
	}

	public void saveInstagramSession(String accessToken, String userId) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putString(KEY_ACCESS_TOKEN, accessToken);
		edit.putString(KEY_USER_ID, userId);
		// commit writes at once and blocks the calling thread; putting null for a key removes it,
		// so saving nulls signs the user out.
		edit.commit();
	}

	public String getInstaAccessToken() {
		return mPreferences.getString(KEY_ACCESS_TOKEN, null);
	}

	public String getInstaUserId() {
		return mPreferences.getString(KEY_USER_ID, null);
	}
}
