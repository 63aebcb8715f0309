/*
 * Robolectric tests of MainActivity itself: what it loads and attaches on start, which links leave
 * the WebView, how back is handled, how the banner follows the lifecycle and what changes without
 * a network. Ad calls are checked through the lines AdView logs under the Ads tag, and
 * InterstitialAd reports closed as soon as it is shown.
 */
package com.CallaTec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Reuses JsInterfaceTest's log reader for the Ads tag, under which AdView logs each call.
	 */
	private static List<String> adCalls() {
		return JsInterfaceTest.logged("Ads");
	}

	@Test
	public void startsWithPageBridgeAndBanner() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.webview);
		// After start the page is the bundled asset, the bridge is registered, the banner is the
		// layout's first child and the ad progress bar is gone.
		assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).getJavascriptInterface("JSInterface") instanceof JsInterface);
		LinearLayout ll = activity.findViewById(R.id.linearLayout);
		assertTrue(ll.getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, activity.findViewById(R.id.progressBarAdmob).getVisibility());
	}

	@Test
	public void storeAndWebLinksLeaveThePageOthersStay() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.webview);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Web and market: URLs must be handed to an ACTION_VIEW intent with true returned, so the
		// WebView does not load them itself.
		for (String url : new String[] {"https://example.com/", "market://details?id=com.other"}) {
			assertTrue(client.shouldOverrideUrlLoading(webView, url));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.parse(url), intent.getData());
		}
		// A file: URL stays in the WebView: false is returned and nothing is started.
		assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/index.html#top"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backGoesBackInThePageThenExitsThroughTheInterstitial() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.webview);
		// While the WebView can go back, back calls the page's goBack function and the activity
		// stays open.
		shadowOf(webView).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals("javascript:goBack()", shadowOf(webView).getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		shadowOf(webView).setCanGoBack(false);
		// Otherwise the activity finishes, and the page is blanked to about:blank with its history
		// cleared.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).wasClearHistoryCalled());
	}

	@Test
	public void bannerFollowsTheLifecycle() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause();
		// The list is compared in full and in order: setup loads then resumes the banner, and
		// pause pauses it.
		assertEquals(List.of("banner loadAd", "banner resume", "banner pause"), adCalls());
		controller.resume().pause().stop().destroy();
		// Destroy must end with the banner destroyed and removed, leaving the layout empty.
		assertEquals("banner destroy", adCalls().get(adCalls().size() - 1));
		LinearLayout ll = controller.get().findViewById(R.id.linearLayout);
		assertEquals(0, ll.getChildCount());
	}

	@Test
	public void withoutNetworkThePageLoadsWithNoAds() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection: the page still loads, no banner is added, no
		// ad call is logged, and back still finishes the activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.webview);
		assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.linearLayout)).getChildCount());
		assertTrue(adCalls().isEmpty());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
