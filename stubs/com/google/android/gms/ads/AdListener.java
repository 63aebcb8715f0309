// Stand-in for the Google Mobile Ads SDK of play-services 4, which no registry here serves.
package com.google.android.gms.ads;

/**
 * Lacks onAdOpened, onAdLeftApplication.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
