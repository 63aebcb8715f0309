package com.CallaTec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithPageBridgeAndBanner() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.webview);
		assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).getJavascriptInterface("JSInterface") instanceof JsInterface);
		LinearLayout ll = activity.findViewById(R.id.linearLayout);
		assertTrue(ll.getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, activity.findViewById(R.id.progressBarAdmob).getVisibility());
	}
}
