/*
 * Static link between the SDK screens and the host game. The login and bind screens here end in
 * onLoginSuccess, which saves the account, records its id as the last one in private preferences
 * and calls the listener the game registered. The other helpers return the guest id, the app id
 * from the manifest and the system language, with an empty string when a value is missing or
 * unreadable.
 */
package com.weldavel.game321sdk.tools;

import android.content.Context;
import android.content.pm.PackageManager;

import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.util.GuestUtil;

import java.io.IOException;

public class NGameDefinition {

	public interface OnLoginListener {
		void onLogin(String id, String name, String token, String accountType);
	}

	private static final String PREFS = "game321";
	private static final String KEY_LAST_ID = "last_account_id";

	/**
	 * Only one listener is kept; a later setOnLoginListener replaces the earlier one.
	 */
	private static OnLoginListener sListener;

	public static void setOnLoginListener(OnLoginListener listener) {
		sListener = listener;
	}

	/** extra and loginType are not used by the client. */
	public static void onLoginSuccess(Context ctx, String id, String name, String email, String extra, String token,
			String accountType, int loginType) {
		// accountType must parse as an int; otherwise NumberFormatException is thrown before
		// anything is saved or reported.
		DBTools.saveUser(ctx, new User(id, name, email, token, Integer.parseInt(accountType)));
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LAST_ID, id).apply();
		if (sListener != null) {
			// The email is saved but not passed to the listener.
			sListener.onLogin(id, name, token, accountType);
		}
	}

	public static String getLastAccountId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_ID, "");
	}

	public static String getGuestID(Context context) {
		try {
			String id = GuestUtil.getLocalGuest(context);
			// Both a null id and an IOException give "", which callers then send as guestId.
			return id == null ? "" : id;
		} catch (IOException e) {
			return "";
		}
	}

	public static String getNGameAppID(Context context) {
		try {
			Object id = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get("ngame_app_id");
			// Read as an Object and converted with String.valueOf, so a numeric meta-data value
			// also works.
			return id == null ? "" : String.valueOf(id);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSystemLang(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}
