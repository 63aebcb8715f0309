/*
 * Activity base that reports each start and stop to EasyTracker's singleton after the framework's
 * own handling.
 */
package com.CallaTec;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

public class myTrackedActivity extends Activity {
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
