/*
 * Keeps saved accounts in a SQLite table through static helpers, each of which opens a new helper
 * on the context, runs one operation and closes it. saveUser inserts or updates by id and stamps
 * login_time. getUsers reads all rows with the most recent login first. deleteUser removes a row
 * by id, and updateGuestBindStatus sets the bind column of guest rows.
 */
package com.weldavel.game321sdk.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldavel.game321sdk.db.User;

import java.util.ArrayList;

public class DBTools extends SQLiteOpenHelper {

	private DBTools(Context context) {
		// Schema version 1; onUpgrade does nothing, so raising the version alone leaves the
		// existing table unchanged.
		super(context, "game321.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// bind starts at '0' and is written only by updateGuestBindStatus; saveUser never writes
		// it, so a later login keeps it.
		db.execSQL("CREATE TABLE user(id TEXT PRIMARY KEY, account TEXT, email TEXT, token TEXT,"
				+ " account_type INTEGER, bind TEXT DEFAULT '0', login_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Inserts the user or replaces its saved fields (bind is kept); login_time becomes now. */
	public static void saveUser(Context context, User user) {
		ContentValues v = new ContentValues();
		v.put("id", user.getId());
		v.put("account", user.getAccount());
		v.put("email", user.getEmail());
		v.put("token", user.getToken());
		v.put("account_type", user.getAccountType());
		v.put("login_time", System.currentTimeMillis());
		DBTools helper = new DBTools(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Update first and insert only when no row matched; saving the same id twice leaves one
		// row with the newer login_time.
		if (db.update("user", v, "id=?", new String[] { user.getId() }) == 0) {
			db.insert("user", null, v);
		}
		helper.close();
	}

	public static ArrayList<User> getUsers(Context context) {
		ArrayList<User> users = new ArrayList<User>();
		DBTools helper = new DBTools(context);
		// Newest login_time first; the login screen's account list shows rows in this order.
		Cursor c = helper.getReadableDatabase().query("user", null, null, null, null, null, "login_time DESC");
		while (c.moveToNext()) {
			users.add(new User(c.getString(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("account")),
					c.getString(c.getColumnIndexOrThrow("email")), c.getString(c.getColumnIndexOrThrow("token")),
					c.getInt(c.getColumnIndexOrThrow("account_type"))));
		}
		c.close();
		helper.close();
		return users;
	}

	public static void deleteUser(Context context, String id) {
		DBTools helper = new DBTools(context);
		helper.getWritableDatabase().delete("user", "id=?", new String[] { id });
		helper.close();
	}

	public static void updateGuestBindStatus(Context context, String status) {
		ContentValues v = new ContentValues();
		v.put("bind", status);
		DBTools helper = new DBTools(context);
		// Every row with account_type 0 is changed, which covers all saved guests and not just the
		// current one.
		helper.getWritableDatabase().update("user", v, "account_type=?", new String[] { "0" });
		helper.close();
	}
}
