// Stand-in for the Google Mobile Ads SDK of play-services 4, which no registry here serves.
// It reaches no ad server: loadAd reports a blank ad as loaded, and each call goes to android.util.Log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	static final String TAG = "Ads";
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Ignored; the real loadAd throws without size and unit.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "banner loadAd");
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}

	public void pause() {
		Log.i(TAG, "banner pause");
	}

	public void resume() {
		Log.i(TAG, "banner resume");
	}

	public void destroy() {
		Log.i(TAG, "banner destroy");
	}
}
