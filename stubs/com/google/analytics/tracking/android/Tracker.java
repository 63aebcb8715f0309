// Stand-in for Google Analytics v2's Tracker, which no registry here serves.
// It reports each event to android.util.Log and sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(EasyTracker.TAG, "sendEvent " + category + ", " + action + ", " + label + ", " + value);
	}
}
