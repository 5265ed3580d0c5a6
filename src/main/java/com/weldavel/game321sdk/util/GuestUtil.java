/*
 * Stores a guest ID in a file named "guest" inside a per-game directory on external storage, and
 * reads it back. creatGustFile writes the ID. getGuestIsExist and getLocalGuest both look at
 * SD_ROOT_PATH/<game path>/guest, built from Util.getGamePath(context).
 */
package com.weldavel.game321sdk.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GuestUtil {

	public static final String TAG = "GuestUtil";
	
	/**
	 * 寫入從遊戲傳入的遊客ID
	 */
	public static void creatGustFile(Context context,String guestID) {
		
		File dirFile=  Util.createDirOnSDCard(Util.getGamePath(context));
		// The ID is written only when both the directory and the file were obtained. If either is
		// null, nothing is stored and no error is raised.
		if(dirFile!=null){
			File file = Util.createFileOnSDCard("guest", Util.getGamePath(context));
			if(file != null){
				Util.getIMEI(context);
				Util.writeFileSdcard(file.getAbsolutePath(), guestID);
			}
		}
		
	}
	
	/**
	 * 看看 遊客帳號是否已經存入sd卡
	 */
	public  static boolean getGuestIsExist(Context context) {

		String file = Util.SD_ROOT_PATH+"/"+Util.getGamePath(context)
				+"/"+"guest";
		return Util.getFileIsExist(file);
	}
	
	/**
	 * 從sd卡讀取遊客 ID.
	 */
	public static String getLocalGuest(Context context) throws IOException {
		String username = null;
		String file = Util.SD_ROOT_PATH + "/" + Util.getGamePath(context)
				+ "/" + "guest";

		File known = new File(file);

		if (known.exists()) {
			// Read data
			if (!known.isDirectory()) {
				InputStream instream = new FileInputStream(known);

				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(instream);

					BufferedReader bufferreader = new BufferedReader(inputreader);

					// Only the first line is kept, so an ID containing a line break comes back cut
					// short, and an empty file yields null.
					username = bufferreader.readLine();
					Log.d(TAG, "guestID:" + username);
					
					instream.close();
				}
			}
		}
		// Returns null when the file is missing or the path is a directory.
		return username;
	}
}
