/*
 * Base class for the SDK's screens. It keeps the shared Facebook Session, creating and activating
 * one when none is active, and passes its state changes to onSessionStateChange, which subclasses
 * override. It also wires the title bar's back button to onTitleBack, which finishes the activity
 * by default.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;

public class BaseActivity extends Activity {

	/**
	 * One callback instance per activity, so onDestroy removes exactly the callback that onCreate
	 * added.
	 */
	private final Session.StatusCallback mCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(this);
			Session.setActiveSession(session);
		}
		session.addCallback(mCallback);
		// Called once with the current state, so a subclass sees a session that is already open
		// without waiting for a change.
		onSessionStateChange(session, session.getState(), null);
	}

	@Override
	protected void onDestroy() {
		Session session = Session.getActiveSession();
		if (session != null) {
			// Removing the callback keeps the shared session from calling into a destroyed
			// activity.
			session.removeCallback(mCallback);
		}
		super.onDestroy();
	}

	/**
	 * Must be called after setContentView, with a layout that contains title_tv and
	 * title_back_btn.
	 */
	public void setViewTitle(String title) {
		((TextView) findViewById(R.id.title_tv)).setText(title);
		findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBack(v);
			}
		});
	}

	public void onTitleBack(View view) {
		finish();
	}

	public void showHintDialog(String msg) {
		new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(msg)
				.setPositiveButton(R.string.confirm, null).show();
	}

	public void onSessionStateChange(Session session, SessionState state, Exception exception) {
	}

	// Opens a new active session, so a closed one can be logged in again.
	public void onClickLogin(Session session) {
		Session.openActiveSession(this, true, mCallback);
	}

	public void onClickLogout(Session session) {
		// Clears the stored token as well as closing the session, so the next onClickLogin has to
		// authenticate again.
		session.closeAndClearTokenInformation();
	}
}
