/*
 * Robolectric tests that drive the bridge as the web page would, through the object MainActivity
 * registered on its WebView under the name JSInterface. Each test gets a fresh, fully set-up
 * activity from start, calls bridge methods, then checks the effect through Robolectric shadows:
 * the latest toast, the next started intent, the vibrator, dialogs, text-to-speech, media players
 * and the sound pool. Analytics events are checked by reading the lines EasyTracker and Tracker
 * log under the tag GAV2, gathered by logged, which MainActivityTest also uses for the Ads tag.
 */
package com.CallaTec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Each job of the bridge, called as the page calls it on the JsInterface that MainActivity registered. */
@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {
	/**
	 * Kept so a test can move the activity through pause and stop after setup.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private JsInterface bridge;

	@Before
	public void start() {
		// setup runs create, start and resume, so the activity is resumed and activityStart is
		// already logged before any test body runs.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		bridge = bridgeOf(activity);
	}

	/**
	 * Fetches the bridge from the WebView's shadow, as the page sees it, so a second activity
	 * yields its own bridge.
	 */
	private static JsInterface bridgeOf(MainActivity activity) {
		WebView webView = activity.findViewById(R.id.webview);
		// The name must match the one the page script uses; if it differs, this returns null and
		// the tests fail on first use.
		return (JsInterface) shadowOf(webView).getJavascriptInterface("JSInterface");
	}

	/**
	 * Removes and returns the oldest intent the activity started that has not been read yet, or
	 * null when there is none, so each call consumes one.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Package-private and static so MainActivityTest can read the Ads tag the same way; only the
	 * messages are kept, in logged order.
	 */
	static List<String> logged(String tag) {
		List<String> msgs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	@Test
	public void toastsLongAndShort() {
		bridge.showToast("long");
		assertEquals("long", ShadowToast.getTextOfLatestToast());
		// showToast must use the long duration and showShortToast the short one.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		bridge.showShortToast("short");
		assertEquals("short", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void countryAndLanguage() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Default locale US with SIM country de: myLocalValue gives the SIM country upper-cased,
		// and getSimLanguage must be a language of some German locale, checked against all
		// available locales rather than a fixed code.
		Locale.setDefault(Locale.US);
		shadowOf(tm).setSimCountryIso("de");
		assertEquals("DE", bridge.myLocalValue());
		String simLanguage = bridge.getSimLanguage();
		boolean ofGermany = false;
		for (Locale locale : Locale.getAvailableLocales()) {
			ofGermany |= locale.getCountry().equals("DE") && locale.getLanguage().equals(simLanguage);
		}
		assertTrue(simLanguage, ofGermany);
		assertEquals("en", bridge.getDeviceLanguage());

		// With an empty SIM country, myLocalValue falls back to the configuration's country and
		// getSimLanguage to the default language, en.
		shadowOf(tm).setSimCountryIso("");
		assertEquals(activity.getResources().getConfiguration().locale.getCountry(), bridge.myLocalValue());
		assertEquals("en", bridge.getSimLanguage());

		// With the SIM still de but the default France, both getSimLanguage and getDeviceLanguage
		// are expected to give fr.
		Locale.setDefault(Locale.FRANCE);
		shadowOf(tm).setSimCountryIso("de");
		assertEquals("fr", bridge.getSimLanguage());
		assertEquals("fr", bridge.getDeviceLanguage());
	}

	@Test
	public void vibratesFor20Ms() {
		bridge.vibrate();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow records the duration of the last vibrate call; the bridge must ask for
		// exactly 20 ms.
		assertEquals(20, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void pageStateIsSavedAcrossStarts() {
		// Page state starts as an empty JSON object.
		assertEquals("{}", bridge.getJson());
		// The Java literal holds a real newline inside the JSON string; getJson is expected to
		// give it back escaped as backslash-n.
		bridge.setJson("{\"text\":\"a\nb\"}");
		assertEquals("{\"text\":\"a\\nb\"}", bridge.getJson());
		// A second activity built in the same test must read the same value, so the state has to
		// outlive the first activity and its bridge.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("{\"text\":\"a\\nb\"}", bridgeOf(again).getJson());
	}

	@Test
	public void storeLinksOpenTheMarket() {
		// Activity checking is off by default, so starting the market: intent succeeds though
		// nothing is registered to handle it.
		bridge.showMoreApps("cars");
		assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
		// showMoreApps searches the store for its argument; openAppUrl opens the details page of
		// the given package.
		assertEquals(Uri.parse("market://search?q=cars"), nextStarted().getData());
		bridge.openAppUrl("com.other");
		assertEquals(Uri.parse("market://details?id=com.other"), nextStarted().getData());
	}

	@Test
	public void storeLinksFallBackToTheWebWithoutAStoreApp() {
		// With checking on, an intent nothing resolves throws ActivityNotFoundException; only the
		// two web URLs get a handler, so the market: intents fail and the assertions expect the
		// bridge to start these URLs instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// The search URL is http and the details URL https; the registered intents must equal the
		// ones the bridge starts, so a change of scheme breaks this test.
		String search = "http://play.google.com/store/search?q=cars";
		String details = "https://play.google.com/store/apps/details?id=com.other";
		for (String url : new String[] {search, details}) {
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
		}
		bridge.showMoreApps("cars");
		assertEquals(Uri.parse(search), nextStarted().getData());
		bridge.openAppUrl("com.other");
		assertEquals(Uri.parse(details), nextStarted().getData());
	}

	@Test
	public void promoDialogOkOpensTheAppAndCancelOnlyReports() {
		// isOpened reports as the strings 0 and 1 whether the promo dialog has been shown.
		assertEquals("0", bridge.isOpened());
		bridge.showAlertDialog("Title", "Message", "com.other");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("1", bridge.isOpened());
		// The labels are swapped from the usual layout: the negative button carries OK and opens
		// the package's store page, the positive one carries Cancel.
		assertEquals(activity.getString(android.R.string.ok), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Click handlers are posted to the main looper, so it is idled before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=com.other"), nextStarted().getData());

		bridge.showAlertDialog("Title", "Message", "com.other");
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(android.R.string.cancel), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel starts nothing and only sends a Cancel event; Tracker logs the null value as the
		// word null.
		assertNull(nextStarted());
		assertTrue(logged("GAV2").contains("sendEvent Adv, Alert Dialog, Cancel, null"));
	}

	@Test
	public void sharesTheStoreLinkOrText() {
		// With no argument the shared text is the app's own store link with a share referrer, sent
		// through a chooser.
		bridge.shareText();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://play.google.com/store/apps/details?id=com.CallaTec&referrer=utm_source%3Dshare",
				send.getStringExtra(Intent.EXTRA_TEXT));

		// Each br form, with or without a slash or a space, becomes CRLF.
		bridge.shareText("a<br>b<br/>c<br />d");
		send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("a\r\nb\r\nc\r\nd", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void speaksOnlyAfterInit() {
		// Before initTextToSpeech the engine is null, and speak must do nothing rather than throw.
		bridge.speak("too soon");
		assertNull(bridge.textToSpeech);
		// Registering US English as available lets the shadow accept it as the engine's language,
		// which the last assertion checks.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		bridge.initTextToSpeech();
		// The shadow does not call the init listener itself, so the test reports success by hand
		// before speaking.
		shadowOf(bridge.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		bridge.speak("hello");
		assertEquals("hello", shadowOf(bridge.textToSpeech).getLastSpokenText());
		assertEquals(Locale.US, shadowOf(bridge.textToSpeech).getCurrentLanguage());
	}

	@Test
	public void soundPlaysLoudThenRestoresTheVolume() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// A known volume of 3 is set so the restore can be checked.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		// Any data source becomes a 100 ms clip with no preparation delay, so playback can start;
		// the create listener captures each player's shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		bridge.playSound(0);
		// The last player created is the one the bridge started.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// During playback the music stream is at its maximum; completion must put it back to 3 and
		// release the player, which leaves it in END.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		player.invokeCompletionListener();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void soundFallsBackToSoundPoolWhenMediaPlayerFails() throws Exception {
		// No media info provider is set, so MediaPlayer cannot load the source and the test
		// expects SoundPool to play R.raw.car_0 for index 0.
		bridge.playSound(0);
		// The pool is read by reflection from SoundManager's private field; renaming soundPool
		// there breaks this test.
		Field field = SoundManager.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		SoundPool soundPool = (SoundPool) field.get(SoundManager.getInstance());
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.car_0));
	}

	@Test
	public void analyticsGetsEventsAndTheActivitysStartAndStop() {
		assertTrue(logged("GAV2").contains("activityStart com.CallaTec.MainActivity"));
		bridge.googleAnalyticsSendEventTracking("Page", "Button", "Clicks", 5L);
		assertTrue(logged("GAV2").contains("sendEvent Page, Button, Clicks, 5"));
		// activityStop is logged only on stop, so the controller moves the activity through pause
		// and stop.
		controller.pause().stop();
		assertTrue(logged("GAV2").contains("activityStop com.CallaTec.MainActivity"));
	}
}
