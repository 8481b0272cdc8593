/*
 * Stand-in for the Facebook SDK 3 Session (a sign-in service, not rebuilt here): a session never opens.
 * Opening reports a closed session to the callback, and there is no token and no permission.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, String... permissions) {
		}
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/** Makes a new active session and tries to open it, which fails here: the callback hears it closed. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (callback != null) {
			session.addCallback(callback);
		}
		// Unlike the SDK, no login screen appears here, and the callback hears CLOSED_LOGIN_FAILED
		// at once, inside this call.
		session.failOpening();
		return session;
	}

	public boolean isOpened() {
		// Always false here, even after opening is tried, while the SDK reports true once login
		// succeeds.
		return false;
	}

	public boolean isClosed() {
		return mState != SessionState.CREATED;
	}

	public void addCallback(StatusCallback callback) {
		mCallbacks.add(callback);
	}

	public void openForRead(OpenRequest request) {
		if (request != null && request.mCallback != null) {
			addCallback(request.mCallback);
		}
		failOpening();
	}

	public String getAccessToken() {
		return null;
	}

	public List<String> getPermissions() {
		return Collections.emptyList();
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		// no session is ever open, so no permission can be granted
	}

	public void closeAndClearTokenInformation() {
		setState(SessionState.CLOSED, null);
	}

	/** No sign-in screen is ever started, so no result belongs to this session. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void failOpening() {
		setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Facebook sign-in is not available"));
	}

	private void setState(SessionState state, Exception exception) {
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			callback.call(this, state, exception);
		}
	}
}
