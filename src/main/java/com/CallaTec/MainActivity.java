package com.CallaTec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class MainActivity extends myTrackedActivity {
	
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";
	private WebView webView;
	private String curUrl = "file:///android_asset/index.html";
	private String backgroundColor = "#28354c";
	public boolean closeApp = false;
	public Activity curActivity = this;
	private AdView adView;
	private InterstitialAd interstitial;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		CookieManager.getInstance().setAcceptCookie(true);
		
		webView = (WebView) findViewById(R.id.webview);
		
		// DOM storage and the database are enabled so the page's own local storage is available to
		// it.
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true); 
		webView.getSettings().setDatabasePath(getFilesDir().getPath() + "data/" + getPackageName() + "/databases/");
		

		JsInterface anInterface = new JsInterface(this);
		// Registered before the page loads so scripts can reach the bridge from the start.
		webView.addJavascriptInterface(anInterface, "JSInterface");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setBackgroundColor(Color.parseColor(backgroundColor));
		

		   webView.setWebViewClient(new WebViewClient() { 
		     public boolean shouldOverrideUrlLoading(WebView view, String url) {
		       boolean result = false;
		       // "http" also matches "https". Such links and market links open in an outside app,
		       // and returning true keeps the WebView from loading them; anything else, such as
		       // the bundled file pages, loads in place.
		       if (url != null && (url.startsWith("http") || url.startsWith("market://"))) { 
		         Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		         startActivity(i);
		         result = true;
		       }
		       return result;
		     }
		   });
		   
		// The page loads either way, but ads are only created online. Offline, adView and
		// interstitial stay null, so the lifecycle methods and finish check them.
		if(isNetworkAvailable()) {
			webView.loadUrl(curUrl);
			createAdMobAd();
			createInterstitial();
		} else {
			webView.loadUrl(curUrl);
		}
	}
    
    private void showProgressBarAdmob() {
        ProgressBar progressBar =  (ProgressBar)findViewById(R.id.progressBarAdmob);
        progressBar.setVisibility(View.VISIBLE);
    }
    
    private void hideProgressBarAdmob() {
    	ProgressBar progressBar =  (ProgressBar)findViewById(R.id.progressBarAdmob);
        progressBar.setVisibility(View.GONE);
    }
	
	private void createAdMobAd(){
        // The spinner stays visible until the listener reports the banner loaded or failed; both
        // paths hide it.
        showProgressBarAdmob();
        adView = new AdView(this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(AD_UNIT_ID);
        LinearLayout ll = (LinearLayout)findViewById(R.id.linearLayout);
        ll.setBackgroundColor(Color.parseColor(backgroundColor));
		// The banner goes inside linearLayout, whose background is painted to match the page.
		ll.addView(adView);
	    // Step 2 - Определить параметры объявления и запустить его.
        // Для указания таргетинга используется класс AdRequest.Builder
        
    	AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	afterAdLoaded();
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String message = "onAdFailedToLoad: " + getErrorReason(errorCode);
                System.err.println("BannerAdListener: " + message);
                afterAdLoaded();

            }
        });
		adView.loadAd(adRequest);
	}
    
    private void afterAdLoaded(){
    	hideProgressBarAdmob();
    }
    
    /**
     * Codes outside the four listed map to an empty string.
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch(errorCode) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            errorReason = "Internal error";
            break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            errorReason = "Invalid request";
            break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            errorReason = "Network Error";
            break;
        case AdRequest.ERROR_CODE_NO_FILL:
            errorReason = "No fill";
            break;
        }
        return errorReason;
    }
    
    public void createInterstitial() {
        // Создание межстраничного объявления.
        interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId(INTERSTITIAL_UNIT_ID);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest);
	    // The listener is attached after loadAd. Once the ad is dismissed, nulling the field makes
	    // the following finish call skip the ad and close.
	    interstitial.setAdListener(new AdListener() {
	    	@Override public void onAdClosed() {
		    	interstitial = null;
		    	finish();
	    	}
		});
    }
    
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever the system reports an active network.
        return activeNetworkInfo != null;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
	
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			// The banner is detached from its parent layout before it is destroyed.
			LinearLayout ll = (LinearLayout)findViewById(R.id.linearLayout);
			ll.removeView(adView);
			adView.removeAllViews();
			adView.destroy();
		}
		super.onDestroy();
	}
	
    /**
     * Back presses and the interstitial's close listener both come through here; with a loaded
     * interstitial, the activity stays open until the ad is closed.
     */
    public void finish() {
    	if (interstitial != null && interstitial.isLoaded()) {
	    	interstitial.show();
    	} else {
	    	killWebView();
	    	super.finish();
    	}
    }
    

	public void killWebView() {
		if (webView != null) {
			webView.removeAllViews();
			webView.clearHistory();
			webView.clearCache(true);
			// Loading about:blank after clearing leaves the view empty before the reference is
			// dropped.
			webView.loadUrl("about:blank");
			webView = null;
		}
	}
	
	public String getDeviceLanguage() {
	    return Locale.getDefault().getLanguage();
	}
	
	@Override
	public void onBackPressed() {
	    if(webView.canGoBack()) {
	        // Calls the page's own goBack function instead of stepping WebView history, so the
	        // page decides what back means.
	        webView.loadUrl("javascript:goBack()");
	    } else {
	        finish();
	    }
	}
}
