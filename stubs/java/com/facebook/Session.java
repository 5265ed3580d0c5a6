// Stand-in for the Facebook SDK (Facebook Login), no network: opening makes a local access token.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActive;
	private final ArrayList<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState = SessionState.CREATED;
	private String mToken;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return sActive;
	}

	public static void setActiveSession(Session session) {
		sActive = session;
	}

	/** Makes a new active session; it opens (new token) on the main thread. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (callback != null) {
			session.addCallback(callback);
		}
		sActive = session;
		// Unlike the SDK, which shows a login dialog when allowLoginUI is true, this ignores
		// allowLoginUI and opens after a main-thread post, with a random UUID as the token.
		session.change(SessionState.OPENED);
		return session;
	}

	public void addCallback(StatusCallback callback) {
		mCallbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public SessionState getState() {
		return mState;
	}

	public String getAccessToken() {
		return mToken;
	}

	public void closeAndClearTokenInformation() {
		change(SessionState.CLOSED);
	}

	private void change(final SessionState state) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mState = state;
				mToken = state == SessionState.OPENED ? UUID.randomUUID().toString() : null;
				for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
					callback.call(Session.this, state, null);
				}
			}
		});
	}
}
