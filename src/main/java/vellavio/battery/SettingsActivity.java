/*
 * Builds the app's settings screen from a preference fragment and keeps its widgets in step with
 * static settings fields held in BatteryMonitor, BatteryService, AppMain, ViewUtils, BatteryState
 * and SpeechEngine. onCreate creates the nested SettingsFragment and commits it. The fragment's
 * onCreatePreferences inflates the preference XML, caches each preference in a field, fills list
 * entries and labels from resources, caches some strings in the activity's static fields and
 * attaches click and change listeners. On every resume the activity asks the fragment to reapply
 * visibility and copy the current static values into the widgets, which relies on
 * onCreatePreferences having already filled those fields. The static helpers at the end serve the
 * fragment and the listeners.
 */
package vellavio.battery;

import app.speech.AppSettingsListener;
import app.speech.BatteryMonitor;
import app.speech.BatteryState;
import app.speech.PrefChangeHandler;
import app.speech.PreferenceListener;
import app.speech.BatteryAnalyzeProperty;
import app.speech.SettingsPrefHandler;
import app.speech.SettingsPrefListener;
import app.speech.SpeechEngine;
import app.speech.UserActionTracker;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import java.util.Locale;

import app.remote.ViewUtils;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Read only in onCreate, so a change applies to the fragment container the next time the
     * activity is created.
     */
    public static boolean keepScreenOn;
    /**
     * These four labels are set in onCreatePreferences and returned by getStrategyNames in this
     * order, so list position equals the stored strategy value 0 to 3.
     */
    public static String strategySimple;
    public static String strategyPeak;
    public static String strategyStability;
    public static String strategyAverage;
    /**
     * Assigned from resources on each run of onCreatePreferences, so these hold null until the
     * fragment has built its preferences.
     */
    public static String eventUseSystemNotificationsMainApp;
    public static String dateFormatDialog;
    public static String dateTimeFormatDialog;
    /**
     * Filled in onCreatePreferences: the title of the night mode list, the Dark label (entry index
     * 2) as the on label and the Light label (entry index 1) as the off label.
     */
    public static String nightModeTitle;
    public static String nightModeOnLabel;
    public static String nightModeOffLabel;
    /**
     * Set in onCreate and dereferenced without a null check in onResume and
     * onRequestPermissionsResult.
     */
    public SettingsFragment settingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("SettingsActivity___", "activity onCreate: " + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        UserActionTracker.onActivityCreate(this);
        ViewUtils.applyWindowMode(this);

        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = ViewUtils.getDefaultPreferences(context);
        Locale cl = AppMain.appLocale;
        // The same initialization with the current preferences is repeated in onPause.
        AppMain.initializeUserActions(context, cl, sharedPreferences);

        // Running services are logged only when verbose mode is on.
        if (BatteryMonitor.verbose) {
            BatteryService.logServicesRunning(context);
        }

        // The fragment gets a back-reference before it is committed, because onCreatePreferences
        // may read it if getActivity() returns null.
        settingsFragment = new SettingsFragment();
        settingsFragment.activity = this;
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flFragment, settingsFragment)
                .commit();

        ((FrameLayout) findViewById(R.id.flFragment)).setKeepScreenOn(keepScreenOn);

        // Insets are applied to the root view, not to the fragment container.
        AppMain.setupWindowInsets(findViewById(R.id.main));
        BatteryService.requestPermissionIfNeeded(this);
    }

    /**
     * Runs on every return to the screen, so values changed elsewhere while the screen was hidden
     * are shown again. Visibility is set before values, and super.onResume runs last.
     */
    @Override
    public void onResume() {
        Log.d("SettingsActivity___", "onResume");
        UserActionTracker.onActivityResume(this);
        boolean debug = BatteryMonitor.verbose;
        settingsFragment.setViewsVisibility(debug);
        settingsFragment.setViewsValuesFromPreferences(debug);
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("SettingsActivity___", "onPause");
        UserActionTracker.onActivityPause(this);
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = ViewUtils.getDefaultPreferences(context);
        Locale cl = AppMain.appLocale;
        AppMain.initializeUserActions(context, cl, sharedPreferences);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Log.d("SettingsActivity___", "onBackPressed");
        super.onBackPressed();
    }

    /**
     * Any menu item, such as the toolbar's up arrow, is treated as a back press, and the item is
     * still passed on to the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("SettingsActivity___", "onOptionsItemSelected");
        super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Preference fields are cached by onCreatePreferences. setViewsVisibility and
     * setViewsValuesFromPreferences dereference most of them without null checks, so every key
     * looked up below must exist in the preference XML before those methods run.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        public SettingsActivity activity;
        public SwitchPreferenceCompat debugSwitch;
        public SwitchPreferenceCompat silentModeSwitch;
        public SwitchPreferenceCompat useServiceSwitch;
        public SwitchPreferenceCompat autostartSwitch;
        public ListPreference nightModeList;
        public SwitchPreferenceCompat decimalCommaSwitch;
        public SwitchPreferenceCompat fahrenheitSwitch;
        public ListPreference averageVoltageList;
        public ListPreference averageTemperatureList;
        public ListPreference eventSystemNotificationsList;
        public SwitchPreferenceCompat eventTextAddTimeSwitch;
        public Preference speechPreference;
        public SwitchPreferenceCompat onInitializeEventsSwitch;
        public ListPreference onChangeEventsList;
        public ListPreference onScreenOnEventsList;
        public ListPreference onTimeTickEventsList;
        public ListPreference onTimeTickMinutesList;

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            Log.d("SettingsActivity___", "preferences onCreate: " + bundle);
            // Inflation must come first, because every findPreference call below searches the
            // hierarchy built here.
            setPreferencesFromResource(R.xml.preferences, rootKey);

            Preference preference;
            // Falls back to the activity field set in SettingsActivity.onCreate when getActivity() returns
            // null, so resources can still be read before the fragment is attached.
            AppCompatActivity hostActivity = getActivity() != null ? (AppCompatActivity) getActivity() : this.activity;
            // The application context, not the activity, is handed to several listeners below.
            Context context = hostActivity.getApplicationContext();
            Resources resources = hostActivity.getResources();

            // These must be cached before the getStrategyNames calls further down, which would
            // otherwise build label arrays of nulls.
            strategySimple = resources.getString(R.string.STRATEGY_SIMPLE);
            strategyPeak = resources.getString(R.string.STRATEGY_PEAK);
            strategyStability = resources.getString(R.string.STRATEGY_STABILITY);
            strategyAverage = resources.getString(R.string.STRATEGY_AVERAGE);
            eventUseSystemNotificationsMainApp = resources.getString(R.string.eventUseSystemNotifications_MAIN_APP);
            dateFormatDialog = resources.getString(R.string.DATE_FORMAT_DIALOG);
            dateTimeFormatDialog = resources.getString(R.string.DATETIME_FORMAT_DIALOG);

            boolean debug = BatteryMonitor.verbose;

            debugSwitch = findPreference("debugOn");
            silentModeSwitch = findPreference("silentMode");
            useServiceSwitch = findPreference("useService");
            autostartSwitch = findPreference("appAutostart");
            // On API 35 (VANILLA_ICE_CREAM) and later the autostart switch is hidden, but its
            // change listener is still attached below.
            if (autostartSwitch != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                autostartSwitch.setVisible(false);
            }

            nightModeList = findPreference("nighMode");
            decimalCommaSwitch = findPreference("decimalSeparatorComma");
            fahrenheitSwitch = findPreference("temperatureFahrenheit");

            averageTemperatureList = findPreference("averageTemperatureStrategy");
            averageVoltageList = findPreference("averageVoltageStrategy");

            eventSystemNotificationsList = findPreference("eventUseSystemNotifications");
            eventTextAddTimeSwitch = findPreference("eventTextAddCurrentTime");

            onInitializeEventsSwitch = findPreference("onInitializeDoAllEvents");
            onChangeEventsList = findPreference("onChangeDoChangedEvents");
            onScreenOnEventsList = findPreference("onScreenOnDoAllEvents");
            onTimeTickEventsList = findPreference("onTimeTickDoAllEvents");
            onTimeTickMinutesList = findPreference("onTimeTickDoAllEventsMinutes");

            // Called only after all fields are assigned, because it reads onTimeTickEventsList.
            setViewsVisibility(debug);

            // Values pair with labels by position, so the stored values are not list positions:
            // Immediate stores "0", every 2 updates stores "2", every 3 updates stores "3" and
            // Minute stores "1". The same two arrays are shared by the three event lists and the
            // notifications list.
            String[] entryValues = {"0", "2", "3", "1"};
            String[] entries = {
                    resources.getString(R.string.onEventsOption_IMMEDIATE),
                    resources.getString(R.string.onEventsOption_EVERY_2_UPDATES),
                    resources.getString(R.string.onEventsOption_EVERY_3_UPDATES),
                    resources.getString(R.string.onEventsOption_MINUTE)};
            onScreenOnEventsList.setEntryValues(entryValues);
            onScreenOnEventsList.setEntries(entries);
            onTimeTickEventsList.setEntryValues(entryValues);
            onTimeTickEventsList.setEntries(entries);
            onChangeEventsList.setEntryValues(entryValues);
            onChangeEventsList.setEntries(entries);

            // The title joins the plain title and a formatted summary on a second line.
            String eventSystemNotificationsTitle = resources.getString(R.string.eventUseSystemNotifications_title) + "\n" + ViewUtils.formatDisplayText(resources.getString(R.string.eventUseSystemNotifications_MAIN_APP_SUMMARY));
            eventSystemNotificationsList.setTitle(eventSystemNotificationsTitle);
            eventSystemNotificationsList.setEntryValues(entryValues);
            eventSystemNotificationsList.setEntries(entries);

            // The strategy lists use values 0 to 3 in list order. getStrategyNames returns a new
            // array on each call, so whatever appendTemperatures does to one array cannot reach
            // the voltage list's entries built below.
            entryValues = new String[]{"0", "1", "2", "3"};
            averageTemperatureList.setEntryValues(entryValues);
            entries = SettingsActivity.getStrategyNames();
            BatteryAnalyzeProperty.appendTemperatures(entries);
            averageTemperatureList.setEntries(entries);

            averageVoltageList.setEntryValues(entryValues);
            entries = SettingsActivity.getStrategyNames();
            BatteryAnalyzeProperty.appendVoltages(entries);
            averageVoltageList.setEntries(entries);

            // Night mode values match setNightMode: "0" follows the system, "1" is light and "2"
            // is dark.
            entryValues = new String[]{"0", "1", "2"};
            entries = new String[]{
                    resources.getString(R.string.nighModeOptionFOLLOW_SYSTEM),
                    resources.getString(R.string.nighModeOptionLIGHT),
                    resources.getString(R.string.nighModeOptionDARK)};
            nightModeList.setEntryValues(entryValues);
            nightModeList.setEntries(entries);
            nightModeTitle = String.valueOf(nightModeList.getTitle());
            nightModeOnLabel = entries[2];
            nightModeOffLabel = entries[1];

            // The separator and unit hints are passed through formatDisplayText before being
            // appended to the switch titles.
            String decimalSeparators = ViewUtils.formatDisplayText("./,");
            decimalCommaSwitch.setTitle(resources.getString(R.string.decimalSeparatorComma_log_title) + " " + decimalSeparators);
            decimalCommaSwitch.setSummaryOn(ViewUtils.getLabelOrDefault(resources, R.string.decimalSeparatorComma_switch_on, R.string.decimalSeparatorComma_log_on_val));
            decimalCommaSwitch.setSummaryOff(ViewUtils.getLabelOrDefault(resources, R.string.decimalSeparatorComma_switch_off, R.string.decimalSeparatorComma_log_off_val));

            String temperatureUnits = ViewUtils.formatDisplayText("°C/°F");
            fahrenheitSwitch.setTitle(resources.getString(R.string.temperatureFahrenheit_log_title) + " " + temperatureUnits);
            // Off means Celsius and on means Fahrenheit, so the checked state mirrors
            // BatteryState.useFahrenheit in setViewsValuesFromPreferences.
            fahrenheitSwitch.setSummaryOff(resources.getString(R.string.temperatureFahrenheit_log_option2) + " °C");
            fahrenheitSwitch.setSummaryOn(resources.getString(R.string.temperatureFahrenheit_log_option1) + " °F");

            // The integer given to prefListener is a selector handled by PreferenceListener. Click
            // entries use 0, 8, 9, 1, 2 and 3, and change listeners use 4 to 7. Only the last
            // value assigned to preference, the systemPowerUsage entry, is used below.
            preference = SettingsActivity.setOnPreferenceClickListener(this, "appAbout", prefListener(hostActivity, 0));
            // This does the same "..." suffix and click wiring as the static helper, but inline.
            preference = findPreference("appStore");
            if (preference != null) {
                preference.setTitle(preference.getTitle() != null ? preference.getTitle() + "..." : "...");
                preference.setOnPreferenceClickListener(prefListener(hostActivity, 8));
            }
            preference = SettingsActivity.setOnPreferenceClickListener(this, "appHelp", prefListener(hostActivity, 9));
            preference = SettingsActivity.setOnPreferenceClickListener(this, "appTips", prefListener(hostActivity, 1));
            preference = SettingsActivity.setOnPreferenceClickListener(this, "systemPowerUsage", prefListener(hostActivity, 2));

            // The system power usage entry takes the icon of the last saved battery state. A
            // missing state or an icon of 0 leaves the icon from the XML.
            if (preference != null) {
                BatteryState lastState = BatteryMonitor.getLastSavedState(hostActivity);
                int icon = lastState == null ? 0 : lastState.icon;
                Log.d("SettingsActivity___", "onCreatePreferences.icon: " + icon);
                if (icon != 0) {
                    preference.setIcon(icon);
                }
            }
            // Kept in a field so setViewsValuesFromPreferences can update its icon to show the
            // speech engine status.
            this.speechPreference = SettingsActivity.setOnPreferenceClickListener(this, "appPreferencesSpeech", prefListener(hostActivity, 3));
            SettingsActivity.setOnPreferenceClickListener(this, "appPreferencesClear", new SettingsPrefListener(hostActivity, this));

            // Change listeners are attached without null checks, so each of these preferences must
            // have been found above.
            nightModeList.setOnPreferenceChangeListener(prefListener(hostActivity, 4));
            eventTextAddTimeSwitch.setOnPreferenceChangeListener(new PrefChangeHandler(0));
            eventSystemNotificationsList.setOnPreferenceChangeListener(prefListener(hostActivity, 5));
            onChangeEventsList.setOnPreferenceChangeListener(new PrefChangeHandler(1));
            onTimeTickEventsList.setOnPreferenceChangeListener(new SettingsPrefHandler(this, 0));
            decimalCommaSwitch.setOnPreferenceChangeListener(new SettingsPrefListener(this, context));
            fahrenheitSwitch.setOnPreferenceChangeListener(new SettingsPrefHandler(this, 1));
            silentModeSwitch.setOnPreferenceChangeListener(prefListener(hostActivity, 6));
            useServiceSwitch.setOnPreferenceChangeListener(prefListener(hostActivity, 7));
            autostartSwitch.setOnPreferenceChangeListener(new AppSettingsListener(context));
        }

        @Override
        public void onResume() {
            Log.d("SettingsActivity___", "onResume: ");
            super.onResume();
        }

        @Override
        public void onPause() {
            Log.d("SettingsActivity___", "onPause: ");
            super.onPause();
        }

        @Override
        public boolean onPreferenceTreeClick(@NonNull Preference preference) {
            Log.d("SettingsActivity___", "onPreferenceTreeClick: " + preference.getKey());
            return super.onPreferenceTreeClick(preference);
        }


        /**
         * Shows the debug switch only in debug mode, and enables the minutes list only for a
         * time-tick value above 0. For example, "0" (Immediate) or a null value parses to 0 and
         * disables it, while "2" enables it.
         */
        public void setViewsVisibility(boolean debug) {
            Log.d("SettingsActivity___", "setViewsVisibility.debug: " + debug);
            if (debugSwitch != null) {
                debugSwitch.setVisible(debug);
            }

            int eventTimeMode = SettingsActivity.parseIntOrZero(onTimeTickEventsList.getValue());
            onTimeTickMinutesList.setEnabled(eventTimeMode > 0);

            // Every preference in this array is always hidden. Adding one here hides it too.
            Preference[] preferences = {onInitializeEventsSwitch};

            for (Preference preference : preferences) {
                if (preference != null) {
                    preference.setVisible(false);
                }
            }
        }

        /**
         * Copies the static settings into the widgets. Numeric settings become strings with + "",
         * so each must match one of the entry values set in onCreatePreferences.
         */
        public void setViewsValuesFromPreferences(boolean debug) {
            Log.d("SettingsActivity___", "setViewsValuesFromPreferences.debug: " + debug);

            debugSwitch.setChecked(debug);

            boolean silentMode = BatteryService.silentMode;
            // The icon follows the ringer rather than the switch: icon_silent while the ringer is
            // normal, icon_normal otherwise.
            silentModeSwitch.setIcon(BatteryMonitor.isRingerNormal(silentModeSwitch.getContext()) ? R.drawable.icon_silent : R.drawable.icon_normal);
            silentModeSwitch.setChecked(silentMode);

            useServiceSwitch.setChecked(BatteryService.useService);
            autostartSwitch.setChecked(AppMain.appAutostart);
            nightModeList.setValue(AppMain.nightMode + "");

            // Checked only when the current separator character is a comma.
            decimalCommaSwitch.setChecked(ViewUtils.decimalSeparator == ',');
            fahrenheitSwitch.setChecked(BatteryState.useFahrenheit);

            averageTemperatureList.setValue(BatteryMonitor.averageTemperatureStrategy + "");
            averageVoltageList.setValue(BatteryMonitor.averageVoltageStrategy + "");

            eventSystemNotificationsList.setValue(BatteryService.eventUseSystemNotifications + "");
            eventTextAddTimeSwitch.setChecked(BatteryMonitor.showClock);

            onInitializeEventsSwitch.setChecked(BatteryMonitor.onInitializeDoAllEvents);
            onChangeEventsList.setValue(BatteryMonitor.onChangeDoChangedEvents + "");
            onScreenOnEventsList.setValue(BatteryMonitor.onScreenOnDoAllEvents + "");
            onTimeTickEventsList.setValue(BatteryMonitor.onTimeTickDoAllEvents + "");
            onTimeTickMinutesList.setValue(BatteryMonitor.onTimeTickDoAllEventsMinutes + "");

            // The early return skips only the speech icon, so every field used above must already
            // be set.
            if (this.speechPreference == null) {
                return;
            }
            // A forced status of -1 always shows the about icon. Otherwise the icon follows
            // initStatus: -2 is green, -1 is about, 0 is empty and any other value is red. For
            // example, forcedStatus 5 with initStatus 3 gives red.
            int iconId = SpeechEngine.forcedStatus == -1 ? -1 : SpeechEngine.initStatus;
            switch (iconId) {
                case -2:
                    iconId = R.drawable.icon_checkbox_green;
                    break;
                case -1:
                    iconId = R.drawable.icon_menu_about;
                    break;
                case 0:
                    iconId = R.drawable.icon_checkbox_empty;
                    break;
                default:
                    iconId = R.drawable.icon_checkbox_red;
                    break;
            }
            this.speechPreference.setIcon(iconId);
            this.speechPreference.setEnabled(true);
        }

        private PreferenceListener prefListener(AppCompatActivity c, int i) {
            return new PreferenceListener(c, i);
        }
    }

    /**
     * Looks up the key, appends "..." to its title (or uses "..." alone when there is no title)
     * and attaches the listener. It returns null when the key is absent, so callers must check
     * before use.
     */
    public static Preference setOnPreferenceClickListener(SettingsFragment settingsPreferenceFragment, String keyOnThisActivity, Preference.OnPreferenceClickListener listener) {
        Log.d("SettingsActivity___", "setOnPreferenceClickListener: " + keyOnThisActivity);
        Preference preference = settingsPreferenceFragment.findPreference(keyOnThisActivity);
        if (preference != null) {
            preference.setTitle(preference.getTitle() != null ? preference.getTitle() + "..." : "...");
            preference.setOnPreferenceClickListener(listener);
            return preference;
        }
        return null;
    }

    /**
     * Returns a new array on each call. Its entries are null until onCreatePreferences has cached
     * the labels.
     */
    public static String[] getStrategyNames() {
        return new String[]{strategySimple, strategyPeak, strategyStability, strategyAverage};
    }

    /**
     * A null value, as from a ListPreference with nothing selected, maps to 0. Other strings are
     * parsed by ViewUtils.parseInt.
     */
    public static int parseIntOrZero(String currentStringValue) {
        if (currentStringValue == null) {
            return 0;
        }
        return ViewUtils.parseInt(currentStringValue);
    }

    /**
     * Rebuilds the temperature labels, for example after the unit changes. The current value is
     * saved before setValue(null) and restored after, so the selection survives the label swap.
     */
    public static void changeTemperaturePref(ListPreference listPreference) {
        // A new array from getStrategyNames is used, so the unit suffixes are never written into
        // the cached label fields.
        String[] entries = getStrategyNames();
        BatteryAnalyzeProperty.appendTemperatures(entries);
        Log.d("SettingsActivity___", "changeTemperaturePref: " + entries[0]);
        listPreference.setEntries(entries);
        String currentStringValue = listPreference.getValue();
        listPreference.setValue(null);
        listPreference.setValue(currentStringValue);
    }

    /**
     * Maps 2 to dark, 1 to light and any other value to system or auto, so 0 or an unexpected 7
     * both follow the system. API 31 and later set the per-app mode through UiModeManager, and
     * earlier versions set the AppCompat default.
     */
    public static void setNightMode(Context context, int nightMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            Log.d("SettingsActivity___", "setNightMode31+: " + uiModeManager.getNightMode() + "___" + nightMode);
            uiModeManager.setApplicationNightMode(nightMode == 2 ? UiModeManager.MODE_NIGHT_YES : nightMode == 1 ? UiModeManager.MODE_NIGHT_NO : UiModeManager.MODE_NIGHT_AUTO);
        } else {
            int newNightMode = nightMode == 2 ? AppCompatDelegate.MODE_NIGHT_YES : nightMode == 1 ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            Log.d("SettingsActivity___", "setNightMode31-: " + AppCompatDelegate.getDefaultNightMode() + "___" + nightMode);
            AppCompatDelegate.setDefaultNightMode(newNightMode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array does nothing. Only the first result is passed to BatteryService.
        if (grantResults.length > 0) {
            ListPreference eventSystemNotificationsList = settingsFragment.eventSystemNotificationsList;
            int eventSystemNotificationsOption = parseIntOrZero(eventSystemNotificationsList.getValue());

            int permissionResult = grantResults[0];
            Context context = getApplicationContext();

            // When the result is not accepted, a nonzero notifications option is reset to 0 in
            // both the service and the list. For example, "2" becomes "0", while "0" is left
            // untouched. When the result is accepted, the service refresh runs instead.
            if (!BatteryService.processPermissionResult(this, requestCode, permissionResult)) {
                Log.d("BatteryService___", "setPrefEVENT_USE_SYSTEM_NOTIFICATIONS_LIST: " + eventSystemNotificationsOption + "___0");
                if (eventSystemNotificationsOption != 0) {
                    BatteryService.setEventUseSystemNotifications(context, 0);
                    eventSystemNotificationsList.setValue(0 + "");
                }
            } else {
                BatteryService.refreshOnDestroy(context);
            }
        }
    }
}
