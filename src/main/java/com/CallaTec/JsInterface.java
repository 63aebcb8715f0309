/*
 * Bridges page JavaScript to Android features. Each public method is called from the WebView page
 * that MainActivity exposes this object to, and results go back as strings. Saved values go
 * through the activity's private preferences, and store links try the Play Store app first with a
 * web fallback. Dialogs, sharing and sound all use the MainActivity passed to the constructor. The
 * alert dialog keeps the app id in a field so its OK listener can open it later, and
 * text-to-speech works only after initTextToSpeech has created the engine.
 */
package com.CallaTec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.Locale;

public class JsInterface {
	private MainActivity context;
	private SoundManager soundManager;
	public TextToSpeech textToSpeech = null;
	private String AppName = "";
	
	/**
	 * The SoundManager singleton is initialised here; its init runs only once, so creating further
	 * bridges does not reload sounds.
	 */
	public JsInterface(MainActivity _context) {
		context = _context;
		soundManager = SoundManager.getInstance();
		soundManager.init(context);
	}
	
	public void showToast(String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Prefers the SIM's ISO country, upper-cased; with no SIM country (empty string) it falls back
	 * to the configured locale's country, so "" becomes "US" on a device set to a US locale.
	 */
	public String myLocalValue() {
	    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    String countryCode = tm.getSimCountryIso();
	    countryCode = countryCode.toUpperCase();
	    if (countryCode.length() == 0) {
	    	Configuration config = context.getResources().getConfiguration();
	    	countryCode = config.locale.getCountry();
	    }
	    return countryCode;
	}
	
	public String getDeviceLanguage() {
		return context.getDeviceLanguage();
	}
	
	/**
	 * Only changes the answer when the default language contains "en". It then scans every
	 * installed locale and keeps the language of the last one whose country contains the SIM
	 * country. With default "en" and SIM "fr", the result is the language of the last listed
	 * locale with country FR.
	 */
	public String getSimLanguage() {
	    String lng = Locale.getDefault().getLanguage();
	    if (lng.toLowerCase().contains("en")) {
		    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		    String simCountry = tm.getSimCountryIso().toUpperCase();
		    if (simCountry.length() != 0) {
		    	Locale[] locales = Locale.getAvailableLocales();
		    	for (int i=0; i<locales.length; i++) {
		    		String langCountry = locales[i].getCountry();
		    		if (langCountry.contains(simCountry))
		        		lng = locales[i].getLanguage();
		    	}
		    }
	    }
	    return lng;
	}
	
	public void vibrate() {
		try {
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 20 milliseconds; any exception from the service is ignored, so the page
			// call never fails.
			v.vibrate(20);
		} catch (Exception e) {}
	}
	  
    public void setJson(String ln) {
        SharedPreferences sharedPref = context.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Real newlines become the two characters backslash and n, so "a", newline, "b" is stored
        // on one line as a\nb.
        ln = ln.replace("\n", "\\n");
        editor.putString("html", ln);
        editor.commit();
	}
  
    public String getJson() {
        SharedPreferences sharedPref = context.getPreferences(Context.MODE_PRIVATE);
    	// Returns "{}", an empty object, when nothing has been saved yet.
    	return sharedPref.getString("html", "{}");
    }
    
    public void showMoreApps(String search) {
    	showShortToast("Loading...");
		googleAnalyticsSendEventTracking("Adv", "More Games", "Clicks", null);
        try {
        	// The market scheme opens the Play Store app; if starting it throws, for example
        	// because no app handles it, the same search opens as a web URL.
        	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + search)));
        } catch (Exception e) {
            String url = "http://play.google.com/store/search?q=" + search;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }
    
    public void showAlertDialog(String title, String msg, String appName) {
    	// Kept in a field because the OK listener below runs later and reads it from there.
    	AppName = appName;
		googleAnalyticsSendEventTracking("Adv", "Alert Dialog", "Views", null);
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(title)
    	       .setMessage(msg);
    	    
    	// The cancel text sits on the positive button and OK on the negative one; only the button
    	// labelled OK opens the app page.
    	builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) {
    	    	// нажал на "нет"
    			googleAnalyticsSendEventTracking("Adv", "Alert Dialog", "Cancel", null);
    	    }
    	});
    	builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) {
    	    	googleAnalyticsSendEventTracking("Adv", "Alert Dialog", "OK", null);
    	    	// нажал на "да"
    	    	openAppUrl(AppName);
    	    }
    	});
		 AlertDialog dialog = builder.create();
		 dialog.show();
		 // Recorded as soon as the dialog is shown, whatever button is pressed, so isOpened
		 // returns "1" from then on.
		 setOpened();
    }
    
    public void openAppUrl(String package_id) {
    	showShortToast("Loading...");
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_id)));
        } catch (Exception e) {
            String url = "https://play.google.com/store/apps/details?id=" + package_id;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }
    
    public void setOpened() {
        SharedPreferences sharedPref = context.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("AlertDialog", "1");
        editor.commit();
    }
    
    public String isOpened() {
        SharedPreferences sharedPref = context.getPreferences(Context.MODE_PRIVATE);
    	// Returns "0" until setOpened has run once.
    	return sharedPref.getString("AlertDialog", "0");
    }
    
    public void googleAnalyticsSendEventTracking(String category, String action, String label, Long value) {
		Tracker myTracker = EasyTracker.getTracker();
		myTracker.sendEvent(category, action, label, value);
	}
    
    public void showShortToast(String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}
    
    public void shareText() {
    	String shareSubject = context.getResources().getString(R.string.app_name);
    	String appPackage = context.getPackageName();

    	// The referrer value is URL-encoded: %3D stands for "=", giving utm_source=share.
    	String shareText = "https://play.google.com/store/apps/details?id=" + appPackage + "&referrer=utm_source%3Dshare";
    	shareText(shareSubject, shareText);
    }
    
    public void shareText(String subject, String text) {
	    Intent sharingIntent = new Intent();
	    sharingIntent.setAction(Intent.ACTION_SEND);
	    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
	    sharingIntent.setType("text/plain");
	    // An empty chooser title is passed.
	    context.startActivity(Intent.createChooser(sharingIntent, ""));
    }
    
    public void shareText(String text) {
    	String shareText = ReplaceBrToNewLine(text);
	    Intent sharingIntent = new Intent();
	    sharingIntent.setAction(Intent.ACTION_SEND);
	    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	    sharingIntent.setType("text/plain");
	    context.startActivity(Intent.createChooser(sharingIntent, ""));
    }
    
    private String ReplaceBrToNewLine (String text) {
    	// Each of the three br spellings becomes CRLF, so "a<br>b" becomes "a", CRLF, "b"; other
    	// forms such as "<BR>" stay as they are.
    	return text.replaceAll("(<br />|<br>|<br/>)", "\r\n"); 
    }
    
    public void initTextToSpeech () {
    	// Engine setup is asynchronous; the language is set to US English only when onInit reports
    	// no error.
    	textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status != TextToSpeech.ERROR) {
					textToSpeech.setLanguage(Locale.US);
				}
			} 
        });
    }
    
    public void speak (String text) {
    	if (textToSpeech != null) {
    		// Does nothing before initTextToSpeech; QUEUE_FLUSH drops anything still queued, so
    		// the newest text plays at once.
    		textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    	}
    }
    
    public void playSound (int id) {
    	// The id is an index into SoundManager's sound list, not a resource id.
    	soundManager.playSound(context, id);
    }
}
