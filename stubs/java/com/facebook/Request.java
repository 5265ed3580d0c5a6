// Stand-in for the Facebook SDK (Facebook Login), no network: the me request answers from the session's token when it completes.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * The user id here is derived from the token's hash, while the SDK fetches it from the Graph API.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session mSession;
	private final GraphUserCallback mCallback;

	private Request(Session session, GraphUserCallback callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final String token = mSession.getAccessToken();
				GraphUser user = null;
				if (token != null) {
					final String id = Integer.toString(token.hashCode() & Integer.MAX_VALUE);
					user = new GraphUser() {
						public String getId() {
							return id;
						}

						public String getName() {
							return "Facebook User " + id;
						}

						public String getUsername() {
							return "fb" + id;
						}

						// No other properties (no email).
						public Object getProperty(String name) {
							return null;
						}
					};
				}
				mCallback.onCompleted(user, new Response(user));
			}
		});
	}
}
