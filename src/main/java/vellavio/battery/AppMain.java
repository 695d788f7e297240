/*
 * Process-wide setup and shared helpers for the battery app. Static fields hold the locale, debug,
 * screen, autostart and night-mode settings that other classes read. initialize picks the app
 * locale, loads user-action counts and preferences, sets up BatteryMonitor and the speech engine,
 * and reloads text through reinitializeTextResources when the speech engine ends up on a different
 * language. The language helpers turn three-letter and legacy codes into the two-letter form used
 * by the supported-language lists. onCreate and isStartedRecently track process start timestamps.
 */
package vellavio.battery;

import app.speech.UserActionTracker;
import app.speech.BatteryEvent;
import app.speech.BatteryMonitor;
import app.speech.BatteryState;
import app.speech.AppSettingsListener;
import app.speech.SpeechVoices;
import app.speech.SpeechEngine;
import app.speech.SpeechStateConsumer;
import app.speech.SpeechParams;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.view.ViewCompat;

import app.remote.ViewUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class AppMain extends Application {

	private static final String LOG_TAG = "AppMain___";
	/**
	 * Set when the class is first loaded, not when onCreate runs; onCreate logs it next to
	 * startTime.
	 */
	public static final long createTime = System.currentTimeMillis();
	public static long startTime;
	/**
	 * A value of zero or less means no recent start. onCreate resets it to zero, and
	 * isStartedRecently tests it against a ten-second window around the current time.
	 */
	public static long lastStartedTime;

	/**
	 * Parsed from a stored string preference in initializePreferences, 0 when unset, then passed
	 * to SettingsActivity.setNightMode during initialize.
	 */
	public static int nightMode;

	public static boolean debugOn = false;
	public static boolean keepScreenOn = false;
	public static boolean appAutostart;
	public static Locale appLocale;

	public static final Locale usLocale = Locale.US;

	public AppMain() {
		Log.d(LOG_TAG, "initialize onCreate AppMain createTime: " + ViewUtils.formatTime(createTime));
	}

	/**
	 * The negative button has no listener, so it only dismisses the dialog. The dialog can also be
	 * cancelled, and only the positive button runs onYesClickListener.
	 */
	public static AlertDialog createConfirmDialog(Context context, DialogInterface.OnClickListener onYesClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.confirm_reset_message).setNegativeButton(R.string.confirm_reset_no, null).setPositiveButton(R.string.confirm_reset_yes, onYesClickListener).setCancelable(true);
		// Create the AlertDialog object and return it
		return builder.create();
	}

	public static void initialize(Context context) {

		// appLocale stays null until a first run has completed this method, so repeated calls
		// return at once while it stays set.
		if (appLocale != null) {
			return;
		}
		SharedPreferences preferences = ViewUtils.getPreferences(context);

		Resources resources = context.getResources();
		ApplicationInfo appInfo = context.getApplicationInfo();
		Log.d(LOG_TAG, "initialize.appInfo: " + appInfo);
		Locale defaultLocale = Locale.getDefault();
		Log.d(LOG_TAG, "initialize.locale.default: " + defaultLocale);
		// An unsupported system locale falls back to US English. For example, a default locale
		// with language "nl" is not in the supported list, so appLocale becomes Locale.US.
		if (isSupportedLocale(defaultLocale)) {
			appLocale = defaultLocale;
		} else {
			appLocale = usLocale;
		}
		Log.d(LOG_TAG, "initialize.locale.app: " + appLocale);
		int homeActions = UserActionTracker.actionCount;
		resources.getString(R.string.version_date);

		// On the first run debugOn still holds its earlier value here, because the debug
		// preference is loaded only by the initializeUserActions call further down.
		if (debugOn) {
			Log.d(LOG_TAG, "appInfo.targetSdkVersion: " + appInfo.targetSdkVersion);
			// The compileSdkVersion fields of ApplicationInfo exist only from Android S onward.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				Log.d(LOG_TAG, "appInfo: " + appInfo.compileSdkVersion);
				Log.d(LOG_TAG, "appInfo: " + appInfo.compileSdkVersionCodename);
			}
			Log.d(LOG_TAG, "appInfo.requiresSmallestWidthDp: " + appInfo.requiresSmallestWidthDp);

			String appPrefEntries[] = ViewUtils.getPreferenceEntries(ViewUtils.getPreferences(context));
			String appPrefEntriesString = appPrefEntries == null ? "default: empty" : "default\n" + ViewUtils.join('\n', appPrefEntries);
			Log.d(LOG_TAG, "appInfo.AppMain.preferencesName: " + (appPrefEntriesString));

			Log.d(LOG_TAG, "appInfo.BatteryEvent.preferencesName: " + ViewUtils.getPreferencesName(context, "prefBatteryEvent"));
			Log.d(LOG_TAG, "appInfo.SpeechParams.preferencesName: " + ViewUtils.getPreferencesName(context, "prefsSpeech"));
			Log.d(LOG_TAG, "appInfo.UserAction.preferencesName: " + ViewUtils.getPreferencesName(context, "prefsUserAction"));
		}

		// Must run before BatteryMonitor.initialize and the speech setup below, since it loads
		// debugOn, which drives SpeechEngine.debugLog and BatteryMonitor.verbose, and it loads
		// BatteryMonitor.onInitializeDoAllEvents.
		initializeUserActions(context, appLocale, preferences);
		SettingsActivity.setNightMode(context, nightMode);

		Locale locale = appLocale;

		BatteryMonitor.initialize(context, resources);
		// The speech-init callback is installed only when all events should be announced on
		// initialization; otherwise SpeechEngine.onInitCallback keeps whatever it held before.
		SpeechStateConsumer callback = BatteryMonitor.onInitializeDoAllEvents ? new SpeechStateConsumer() : null;
		if (callback != null) {
			SpeechEngine.onInitCallback = callback;
		}
		SpeechEngine.earconPackage = "vellavio.battery";
		SpeechEngine.loadStrings(resources);

		SpeechParams params = new SpeechParams();
		params.load(context);
		// A stored voice name is kept as is. Without one, default voices are loaded for the stored
		// speech locale, or for the app locale when no speech locale is stored either.
		if (params.voiceName == null) {
			Locale paramsLocale = params.locale;
			params.loadDefaultVoices(resources, paramsLocale == null ? locale : paramsLocale);
		}
		// activeParams must be set before the debug block and tryInitializeTextToSpeech below,
		// which both read it.
		SpeechEngine.activeParams = params;
		Log.d("SpeechEngine___", "initialize.appLocale: " + locale + ".params:" + SpeechEngine.activeParams);

		// Voice display names come as "key=value" entries
		LinkedHashMap<String, String> displayNames = SpeechVoices.voiceNames;
		displayNames.clear();
		// If this array lookup returns null, the display-name map stays empty after the clear
		// above.
		String[] voiceEntries = ViewUtils.getStringArray(resources, 2130903080);
		if (voiceEntries != null) {
			for (String voiceEntry : voiceEntries) {
				// The entry is split at '=' into a key and a display name. A repeated key
				// overwrites the earlier name but keeps its first position in the
				// insertion-ordered map.
				String[] parts = ViewUtils.split(voiceEntry, '=', 1);
				displayNames.put(parts[0], parts[1]);
			}
		}
		Log.d("SpeechVoice___", "initialize.voicesDisplayNames:" + (displayNames == null ? -1 : displayNames.size()));

		// With debug logging on, sound is forced off and the change is committed to the speech
		// preferences, so the check below skips text-to-speech startup.
		if (SpeechEngine.debugLog) {
			SpeechParams activeParams = SpeechEngine.activeParams;
			if (!activeParams.soundOff) {
				SharedPreferences.Editor editor = context.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE).edit();
				editor.putBoolean("soundOff", true);
				editor.commit();
				activeParams.soundOff = true;
			}
		}

		boolean speechSoundOff = SpeechEngine.activeParams.soundOff;
		// Text-to-speech is started only when neither debug logging nor sound-off is set.
		if (!SpeechEngine.debugLog && !speechSoundOff) {
			SpeechEngine.tryInitializeTextToSpeech(context, locale, SpeechEngine.activeParams);
		}

		// If the engine reports no locale, the languages count as the same and nothing is
		// reloaded. For example, app locale en_US with the engine on de_DE differs, so the texts
		// are reloaded in German.
		Locale resultLocale = appLocale;
		Locale activeLocale = SpeechEngine.getCurrentLocale();
		boolean sameLanguage = activeLocale == null ? true : isSameLanguage(activeLocale, resultLocale);
		if (!sameLanguage) {
			reinitializeTextResources(context);
		}
	}

	/**
	 * Maps the three-letter codes of the supported languages to their two-letter codes and returns
	 * null for any other input. The match is case-sensitive, so callers lower-case the input
	 * first.
	 */
	public static String toTwoLetterLanguageCode(String language) {
		switch (language) {
			case "ara": return "ar";
			case "ben": return "bn";
			case "deu": return "de";
			case "eng": return "en";
			case "fra": return "fr";
			case "hin": return "hi";
			case "ind": return "id";
			case "ita": return "it";
			case "jpn": return "ja";
			case "kor": return "ko";
			case "pol": return "pl";
			case "por": return "pt";
			case "rus": return "ru";
			case "spa": return "es";
			case "tha": return "th";
			case "tur": return "tr";
			case "ukr": return "uk";
			case "urd": return "ur";
			case "vie": return "vi";
			case "zho": return "zh";
		}
		return null;
	}

	/**
	 * Trims and lower-cases the language, converts known three-letter codes, then replaces the
	 * legacy codes in, iw and ji. For example, "deu" becomes "de" and "iw" becomes "he", while an
	 * unknown three-letter code such as "nld" is returned unchanged.
	 */
	public static String getNormalizedLanguage(Locale locale) {
		String language = locale.getLanguage().trim().toLowerCase();
		if (language.length() == 3) {
			String two = toTwoLetterLanguageCode(language);
			if (two != null) {
				language = two;
			}
		}
		switch (language) {
			case "in": return "id";  // ("ind") Indonesian
			case "iw": return "he";  // ("heb") Hebrew
			case "ji": return "yi";  // ("yid") Yiddish
		}
		return language;
	}

	/**
	 * Returns the speech engine's two-letter language when it is one of the supported languages.
	 * Otherwise, including when the engine has no locale, it returns the is_default string from
	 * the given resources.
	 */
	public static String getSpeechLanguageCode(Resources resources) {
		String language = null;
		Locale locale = SpeechEngine.getCurrentLocale();
		if (locale != null) {
			language = getNormalizedLanguage(locale);
			switch (language) {
				case "ar":
				case "bn":
				case "de":
				case "en":
				case "es":
				case "fr":
				case "hi":
				case "id":
				case "it":
				case "ja":
				case "ko":
				case "pl":
				case "pt":
				case "ru":
				case "th":
				case "tr":
				case "uk":
				case "ur":
				case "vi":
				case "zh":
					break;
				default:
					language = null;
			}
		}
		return language != null ? language : resources.getString(R.string.is_default);
	}

	/**
	 * Returns null when the engine has no locale, when its language is unsupported, or when it
	 * matches the app language. In those cases reinitializeTextResources falls back to the app's
	 * own resources.
	 */
	public static Resources getSpeechLocalizedResources(Context context) {
		Locale locale = SpeechEngine.getCurrentLocale();
		Log.d(LOG_TAG, "getSpeechLocalizedResources: " + locale);
		if (locale == null) {
			return null;
		}
		String language = getNormalizedLanguage(locale);
		switch (language) {
			case "ar":
			case "bn":
			case "de":
			case "en":
			case "es":
			case "fr":
			case "hi":
			case "id":
			case "it":
			case "ja":
			case "ko":
			case "pl":
			case "pt":
			case "ru":
			case "th":
			case "tr":
			case "uk":
			case "ur":
			case "vi":
			case "zh":
				break;
			default:
				language = null;
		}
		Log.d(LOG_TAG, "getLocalizedResources: " + locale + "___" + language);
		if (language == null) {
			return null;
		}
		if (language.equals(getNormalizedLanguage(appLocale))) {
			return null;
		}

		// Only the language is kept, so region variants such as de_DE and de_AT share one resource
		// set.
		locale = new Locale(language);
		Resources resources = null;
		try {
			Log.d("Utils___", "getLocalizedResources: " + locale);
			Resources appResources = context.getResources();
			Configuration appConfig = appResources.getConfiguration();
			Configuration config = new Configuration(appConfig);
			config.setLocale(locale);

			Context localContext = context.createConfigurationContext(config);
			resources = localContext.getResources();

			// The resources are accepted only if is_default resolves to a two-character string.
			// Any other length, or an exception while building the context, yields null.
			String localized = resources.getString(R.string.is_default);
			Log.d("Utils___", "getLocalizedResourcesWithTry: " + locale + "___" + localized);
			if (localized != null && localized.length() == 2) {
				return resources;
			}
		} catch (Exception ex) {
			Log.e("Utils___", "getLocalizedResourcesWithTry: " + locale, ex);
		}
		return null;
	}

	/**
	 * One stored flag drives three switches: AppMain.debugOn, BatteryMonitor.verbose and
	 * SpeechEngine.debugLog.
	 */
	public static void loadDebugPreference(SharedPreferences preferences) {
		AppMain.debugOn = preferences.getBoolean("debugOn", false);
		Log.d(LOG_TAG, "initializePreferences: debugOn=" + debugOn);
		BatteryMonitor.verbose = SpeechEngine.debugLog = debugOn;
	}

	public static void loadKeepScreenOnPreference(SharedPreferences preferences) {
		keepScreenOn = preferences.getBoolean("keepScreenOn", false);
		Log.d(LOG_TAG, "initializePreferences: keepScreenOn=" + keepScreenOn);
	}

	public static void initializeUserActions(Context context, Locale locale, SharedPreferences preferences) {
		int actionCount = UserActionTracker.actionCount;
		Log.d("UserAction___", "initializePreferences: ");
		Log.d("UserAction___", "getPreferences: prefsUserAction");
		SharedPreferences prefsActions = context.getSharedPreferences("prefsUserAction", Context.MODE_PRIVATE);
		// The total is rebuilt from zero, while actionCounts entries are overwritten key by key
		// rather than cleared.
		UserActionTracker.actionCount = 0;
		for (Map.Entry<String, ?> entry : prefsActions.getAll().entrySet()) {
			String key = entry.getKey();
			// Every value in this preferences file is read as an Integer count.
			Integer counter = (Integer) entry.getValue();
			UserActionTracker.actionCounts.put(key, counter);
			// Only keys that contain "Activity" or one of the two system settings actions add to
			// the total.
			if (key.contains("Activity") || key.contains(Intent.ACTION_POWER_USAGE_SUMMARY) || key.contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
				UserActionTracker.actionCount += counter;
			}
		}
		initializePreferences(preferences, locale);
	}

	public static void initializePreferences(SharedPreferences preferences, Locale locale) {

		Log.d(LOG_TAG, "initializePreferences");

		loadDebugPreference(preferences);
		loadKeepScreenOnPreference(preferences);

		// Autostart defaults to on when the preference has never been stored.
		appAutostart = preferences.getBoolean("appAutostart", true);
		Log.d(LOG_TAG, "initializePreferenceAppAutostart: appAutostart=" + appAutostart);

		String nightModeValue = preferences.getString("nighMode", null);
		nightMode = nightModeValue == null ? 0 : ViewUtils.parseInt(nightModeValue);

		// When no explicit choice is stored, the separator is a comma for every language except
		// English. For example, locale fr gives ',' and locale en gives '.'.
		boolean decimalSeparatorComma = preferences.contains("decimalSeparatorComma") ? preferences.getBoolean("decimalSeparatorComma", false) : !locale.getLanguage().equals("en");
		ViewUtils.decimalSeparator = decimalSeparatorComma ? ',' : '.';
		Log.d("Utils___", "initializePreferences: decimalSeparatorComma=" + decimalSeparatorComma);

		BatteryState.chargeCurrentLow = preferences.getBoolean("chargeCurrentLow", BatteryState.chargeCurrentLow);
		// Without a stored choice, Fahrenheit is used only for English; fr therefore shows
		// Celsius.
		BatteryState.useFahrenheit = preferences.contains("temperatureFahrenheit") ? preferences.getBoolean("temperatureFahrenheit", false) : locale.getLanguage().equals("en");
		Log.d("BatteryState___", "initializePreferences: temperatureFahrenheit=" + BatteryState.useFahrenheit + ", chargeCurrentLow=" + BatteryState.chargeCurrentLow);

		// BatteryService reads its own preferences before the log below, which prints its
		// silentMode, eventUseSystemNotifications and useService values.
		BatteryService.initializePreferences(preferences);

		// Keys still stored as Boolean are handed to BatteryMonitor.replaceOldBooleanPreference
		// before the same keys are read as ints below, so this block must stay ahead of those
		// reads.
		Map<String, ?> batteryPrefs = preferences.getAll();
		Object onScreenOnDoAll = batteryPrefs.get("onScreenOnDoAllEvents");
		if (onScreenOnDoAll instanceof Boolean) {
			BatteryMonitor.replaceOldBooleanPreference(preferences, "onScreenOnDoAllEvents", (Boolean) onScreenOnDoAll);
		}
		Object onTimeTickDoAll = batteryPrefs.get("onTimeTickDoAllEvents");
		if (onTimeTickDoAll instanceof Boolean) {
			BatteryMonitor.replaceOldBooleanPreference(preferences, "onTimeTickDoAllEvents", (Boolean) onTimeTickDoAll);
		}
		Object onSystemNotifications = batteryPrefs.get("eventUseSystemNotifications");
		if (onSystemNotifications instanceof Boolean) {
			BatteryMonitor.replaceOldBooleanPreference(preferences, "eventUseSystemNotifications", (Boolean) onSystemNotifications);
		}
		Object onChangeDoChangedEvents = batteryPrefs.get("onChangeDoChangedEvents");
		if (onChangeDoChangedEvents instanceof Boolean) {
			BatteryMonitor.replaceOldBooleanPreference(preferences, "onChangeDoChangedEvents", (Boolean) onChangeDoChangedEvents);
		}

		// The first charge state is built from preferences only once per process, while it is
		// still null.
		if (BatteryMonitor.firstChargeState == null) {
			BatteryMonitor.firstChargeState = BatteryMonitor.buildFromPreferences(preferences);
		}

		// Defaults when a key is unset: both averaging strategies 1, changed events 1, screen-on
		// and time-tick events 0, and a tick interval of 10 minutes.
		BatteryMonitor.averageTemperatureStrategy   = ViewUtils.getIntPreference(preferences, "averageTemperatureStrategy", 1);
		BatteryMonitor.averageVoltageStrategy       = ViewUtils.getIntPreference(preferences, "averageVoltageStrategy", 1);
		BatteryMonitor.showClock                    = preferences.getBoolean("eventTextAddCurrentTime", false);

		BatteryMonitor.onChangeDoChangedEvents      = ViewUtils.getIntPreference(preferences, "onChangeDoChangedEvents", 1);
		BatteryMonitor.onInitializeDoAllEvents      = preferences.getBoolean("onInitializeDoAllEvents", false);
		BatteryMonitor.onScreenOnDoAllEvents        = ViewUtils.getIntPreference(preferences, "onScreenOnDoAllEvents", 0);
		BatteryMonitor.onTimeTickDoAllEvents        = ViewUtils.getIntPreference(preferences, "onTimeTickDoAllEvents", 0);
		BatteryMonitor.onTimeTickDoAllEventsMinutes = ViewUtils.getIntPreference(preferences, "onTimeTickDoAllEventsMinutes", 10);

		Log.d("BatteryMonitor___", "initializePreferences: \n" + ViewUtils.formatPairs(
											"averageTemperatureStrategy", BatteryMonitor.averageTemperatureStrategy,
											"averageVoltageStrategy", BatteryMonitor.averageVoltageStrategy,
											"eventTextAddCurrentTime", BatteryMonitor.showClock,
											"onChangeDoChangedEvents", BatteryMonitor.onChangeDoChangedEvents,
											"onInitializeDoAllEvents", BatteryMonitor.onInitializeDoAllEvents,
											"onScreenOnDoAllEvents", BatteryMonitor.onScreenOnDoAllEvents,
											"onTimeTickDoAllEvents", BatteryMonitor.onTimeTickDoAllEvents,
											"onTimeTickDoAllEventsMinutes", BatteryMonitor.onTimeTickDoAllEventsMinutes,
											"silentMode", BatteryService.silentMode,
											"eventUseSystemNotifications", BatteryService.eventUseSystemNotifications,
											"useService", BatteryService.useService));
	}

	/**
	 * Returns false when the connectivity service or an active network is missing; otherwise it
	 * returns whether the active network is available.
	 */
	public static boolean isActiveNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		if (activeNetwork == null) {
			Log.d(LOG_TAG, "isActiveNetworkAvailable: null");
			return false;
		}
		boolean result = activeNetwork.isAvailable();
		Log.d(LOG_TAG, "isActiveNetworkAvailable: " + result);
		return result;
	}

	/**
	 * Opens the system details screen for package vellavio.battery through
	 * ViewUtils.startActivitySafely.
	 */
	public static void startAppSettings(Context context) {
		String action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
		Log.d(LOG_TAG, "startSystemApplicationSettings: " + action);
		int actionCount = UserActionTracker.actionCount;
		Log.d("UserAction___", "activityStart: ".concat(action));

		Intent intent = new Intent(action, Uri.parse("package:vellavio.battery"));
		ViewUtils.startActivitySafely(context, action, intent);
	}

	/**
	 * Long click on the About info image: opens this app's store page.
	 */
	public static void handleAboutLongClick(AboutActivity activity) {
		ViewUtils.jump2play(0, activity, activity.getPackageName());
	}

	/**
	 * Two identical references, including two nulls, count as the same, while a single null does
	 * not. Otherwise the normalized codes are compared, so "iw" matches "he" and "deu" matches
	 * "de".
	 */
	public static boolean isSameLanguage(Locale activeLocale, Locale resultLocale) {
		if (activeLocale == resultLocale) {
			return true;
		}
		if (activeLocale == null || resultLocale == null) {
			return false;
		}
		return getNormalizedLanguage(activeLocale).equals(getNormalizedLanguage(resultLocale));
	}

	public static boolean isSupportedLocale(Locale locale) {
		String language = locale.getLanguage().trim().toLowerCase();
		// Three-letter codes are matched directly against the supported set, without
		// normalization.
		if (language.length() == 3) {
			switch (language) {
				case "ara": // (ar) Arabic
				case "ben": // (bn) Bengali
				case "deu": // (de) German
				case "eng": // (en) English
				case "fra": // (fr) French
				case "hin": // (hi) Hindi
				case "ind": // (id) Indonesian
				case "ita": // (it) Italian
				case "jpn": // (ja) Japanese
				case "kor": // (ko) Korean
				case "pol": // (pl) Polish
				case "por": // (pt) Portuguese
				case "rus": // (ru) Russian
				case "spa": // (es) Spanish
				case "tha": // (th) Thai
				case "tur": // (tr) Turkish
				case "ukr": // (uk) Ukrainian
				case "urd": // (ur) Urdu
				case "vie": // (vi) Vietnamese
				case "zho": // (zh) Chinese
					return true;
			}
		} else {
			switch (language) {
				// Legacy codes are remapped before matching. "in" becomes the supported "id",
				// while "he" and "yi" are not in the list and give false.
				case "in": language = "id";  // ("ind") Indonesian
								break;
				case "iw": language = "he";  // ("heb") Hebrew
								break;
				case "ji": language = "yi";  // ("yid") Yiddish
								break;
			}

			switch (language) {
				case "ar": // (ara) Arabic
				case "bn": // (ben) Bengali
				case "de": // (deu) German
				case "en": // (eng) English
				case "es": // (spa) Spanish
				case "fr": // (fra/fre) French
				case "hi": // (hin) Hindi
				case "id": // (ind) Indonesian
				case "it": // (ita) Italian
				case "ja": // (jpn) Japanese
				case "ko": // (kor) Korean
				case "pl": // (pol) Polish
				case "pt": // (por) Portuguese
				case "ru": // (rus) Russian
				case "th": // (tha) Thai
				case "tr": // (tur) Turkish
				case "uk": // (ukr) Ukrainian
				case "ur": // (urd) Urdu
				case "vi": // (vie) Vietnamese
				case "zh": // (zho) Chinese
					return true;
			}
		}
		return false;
	}

	public static void setupWindowInsets(View toolbar) {
		// The insets listener is attached only on VANILLA_ICE_CREAM and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener(toolbar, new AppSettingsListener(toolbar));
		}
	}

	public static void reinitializeTextResources(Context context) {
		// Uses the speech language's resources when getSpeechLocalizedResources provides them,
		// otherwise the app's resources. It then reloads speech strings, battery labels and every
		// event's default voice text, and finally refreshes the battery state.
		Resources localized = getSpeechLocalizedResources(context);
		if (localized == null) {
			localized = context.getResources();
		}

		Log.d(LOG_TAG, "reinitializeTextResources: ");

		SpeechEngine.loadStrings(localized);

		boolean verbose = BatteryMonitor.verbose;
		Log.d("BatteryMonitor___", "reinitializeTextResources");

		BatteryState.loadLabels(localized);

		for (BatteryEvent event : BatteryEvent.allEvents) {
			String voice = localized.getString(event.defVoiceResId);
			// Only eventTypeTwoFive has its [Build.BRAND] placeholder replaced with the device
			// brand.
			if (event == BatteryEvent.eventTypeTwoFive) {
				String model = Build.BRAND;
				if (voice.contains("[Build.BRAND]")) {
					voice = voice.replace("[Build.BRAND]", model);
				}
			}
			event.defVoice = voice;
		}

		BatteryService.refreshBatteryState(context);
	}

	@Override
	public final void onCreate() {
		// startTime is static, so a positive value here means onCreate already ran earlier in this
		// process.
		if (startTime > 0) {
			Log.d(LOG_TAG, "initialize onCreate previous startTime:" + ViewUtils.formatTime(startTime));
		}
		startTime = System.currentTimeMillis();

		getApplicationContext();
		Log.d(LOG_TAG, "initialize onCreate createTime:" + lastStartedTime + "____" + ViewUtils.formatTime(createTime));
		// Clearing lastStartedTime makes isStartedRecently return false until something sets it
		// again.
		lastStartedTime = 0;

		super.onCreate();
	}

	@Override
	public final void onTerminate() {
		Log.d(LOG_TAG, "onTerminate onDestroy");
		super.onTerminate();
	}

	public static boolean isStartedRecently() {
		if (lastStartedTime <= 0) {
			return false;
		}
		long time = System.currentTimeMillis();
		// True only within ten seconds either side of now. For example, at now = 100000 ms, values
		// strictly between 90000 and 110000 pass.
		boolean result = lastStartedTime > (time - 10 * 1000) && lastStartedTime < (time + 10 * 1000);
		return result;
	}
}
