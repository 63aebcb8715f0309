// Stand-in for the Google Mobile Ads SDK of play-services 4, which no registry here serves.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Carries no dimensions.
	 */
	public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
