// Stand-in for the MobileAppTracker (MAT) ad tracker, an ad service that is not rebuilt here: it
// sends nothing and writes each measured action to the log.
package com.mobileapptracker;

import android.util.Log;

public class MobileAppTracker {

	private static final MobileAppTracker sInstance = new MobileAppTracker();

	public static MobileAppTracker getInstance() {
		return sInstance;
	}

	public void measureAction(String event, double revenue, String currency) {
		Log.i("MobileAppTracker", "measureAction " + event + " " + revenue + " " + currency);
	}
}
