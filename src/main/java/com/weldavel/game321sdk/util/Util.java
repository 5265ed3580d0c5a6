/*
 * Static helpers for the SDK: click debouncing, cleaning JSON nulls, checking user names, files
 * under the external storage root, the Android ID and dialog sizing.
 */
package com.weldavel.game321sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Util {

	/**
	 * Read once, when the class loads.
	 */
	public static final String SD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath();

	/** Disables the view and enables it again after ms. */
	public static void preventDoubleClick(final View view, long ms) {
		view.setEnabled(false);
		// Re-enabled through the view's own message queue, so the change happens on the UI thread
		// after ms milliseconds.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, ms);
	}

	public static String isNullJSON(String value) {
		// Example: null or "null" give "", and "a@b" is returned unchanged; "null" is the text
		// optString returns for a JSON null.
		return value == null || "null".equals(value) ? "" : value;
	}

	public static boolean isGame321UserName(String name) {
		// Letter first, then letters or digits, 6 to 16 characters in total: "a12345" passes,
		// while "1abcde" and "abc12" fail.
		return name != null && name.matches("[A-Za-z][A-Za-z0-9]{5,15}");
	}

	public static boolean isFirstLetter(String s) {
		if (s == null || s.isEmpty()) {
			return false;
		}
		char c = s.charAt(0);
		// Only ASCII letters count; an accented letter returns false.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	public static File createDirOnSDCard(String dir) {
		File f = new File(SD_ROOT_PATH + "/" + dir);
		// Returns the directory if it exists or could be created, otherwise null.
		return f.isDirectory() || f.mkdirs() ? f : null;
	}

	public static File createFileOnSDCard(String name, String dir) {
		File f = new File(SD_ROOT_PATH + "/" + dir + "/" + name);
		try {
			// An existing file is not an error; the result is the file whenever a regular file is
			// there afterwards.
			f.createNewFile();
		} catch (IOException e) {
			return null;
		}
		return f.isFile() ? f : null;
	}

	public static void writeFileSdcard(String path, String content) {
		// Overwrites any existing content; an IOException is only printed.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean getFileIsExist(String path) {
		return new File(path).exists();
	}

	public static String getGamePath(Context context) {
		return context.getPackageName();
	}

	public static String getIMEI(Context context) {
		// Returns Settings.Secure.ANDROID_ID.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void setDialogWidth(Activity activity, Dialog dialog, float widthScale, float heightScale) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Example: on a 1080 by 1920 screen, scales 0.8 and 0.5 give 864 by 960 pixels.
		dialog.getWindow().setLayout((int) (dm.widthPixels * widthScale), (int) (dm.heightPixels * heightScale));
	}
}
