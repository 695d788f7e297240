/*
 * Drives the settings screen's preference fragment under Robolectric. Each test seeds the default
 * shared preferences, and for the reset test three named preference files, then opens
 * SettingsActivity through open() and acts on the fragment's preferences. It then checks the
 * static fields in BatteryService, BatteryMonitor, AppMain, ViewUtils and BatteryState, along with
 * what was stored. setUp resets shared static state through SpeechTest's helpers before each test,
 * and tearDown restores the default locale, so no test sees another's leftovers. choose() stands
 * in for a list dialog, and next() pops started activities in the order they were launched.
 */
package vellavio.battery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import app.remote.ViewUtils;
import app.speech.BatteryAnalyzeProperty;
import app.speech.BatteryMonitor;
import app.speech.BatteryState;
import app.speech.SpeechEngine;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: each preference shown, saved, applied; its links; "clear all settings". */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Captured when the test object is built, before any test switches to Locale.GERMANY, so
     * tearDown can put the JVM-wide default back for later tests.
     */
    private final Locale savedLocale = Locale.getDefault();
    private Context app;
    private SharedPreferences prefs;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;
    /**
     * Set by open(); every preference lookup in the tests goes through it.
     */
    private SettingsActivity.SettingsFragment f;

    @Before
    public void setUp() throws Exception {
        // Runs first because the statics it clears, such as the engine and the flags checked
        // below, would otherwise carry over from earlier tests.
        SpeechTest.resetStatics();
        app = RuntimeEnvironment.getApplication();
        // Done before any activity opens, so the speech entry and the clock switch have an engine
        // that SpeechTest.engineReady can later report as ready.
        SpeechTest.registerEngine(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        long now = System.currentTimeMillis();
        // The strategy list entries show these series: 250 reads back as "25,0°C" under the German
        // locale, and 3850 as "3.85" or "3,85" depending on the separator.
        BatteryMonitor.temperatureAverage = new BatteryAnalyzeProperty(250, now);
        BatteryMonitor.voltageAverage = new BatteryAnalyzeProperty(3850, now);
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the fragment and its
        // preferences exist on return; a null intent is a plain launch.
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        settings = controller.get();
        f = settings.settingsFragment;
    }

    /** What the list's dialog does with a picked entry. */
    private static void choose(ListPreference list, String value) {
        // A real list dialog stores a value only when the change listener accepts it. Calling
        // setValue alone would skip the listener, where the screen applies the choice.
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
    }

    @Test
    public void showsStoredValuesAndLocaleDefaults() {
        Locale.setDefault(Locale.GERMANY);
        // Everything except the decimal-comma and Fahrenheit switches is stored here, so those two
        // show locale defaults while the rest must be read back as stored.
        prefs.edit().putBoolean("silentMode", false).putBoolean("useService", false).putBoolean("appAutostart", false)
                .putString("nighMode", "2").putString("averageTemperatureStrategy", "3").putString("averageVoltageStrategy", "0")
                .putString("eventUseSystemNotifications", "0").putBoolean("eventTextAddCurrentTime", true)
                .putString("onChangeDoChangedEvents", "2").putString("onScreenOnDoAllEvents", "3")
                .putString("onTimeTickDoAllEvents", "1").putString("onTimeTickDoAllEventsMinutes", "15").commit();
        open(null);

        assertFalse(f.silentModeSwitch.isChecked());
        assertFalse(f.useServiceSwitch.isChecked());
        assertFalse(f.autostartSwitch.isChecked());
        assertEquals("2", f.nightModeList.getValue());
        assertEquals("3", f.averageTemperatureList.getValue());
        assertEquals("0", f.averageVoltageList.getValue());
        assertEquals("0", f.eventSystemNotificationsList.getValue());
        assertTrue(f.eventTextAddTimeSwitch.isChecked());
        assertEquals("2", f.onChangeEventsList.getValue());
        assertEquals("3", f.onScreenOnEventsList.getValue());
        assertEquals("1", f.onTimeTickEventsList.getValue());
        assertEquals("15", f.onTimeTickMinutesList.getValue());
        // Enabled because the time-tick events value is "1"; the lists test shows "0" disabling
        // it.
        assertTrue(f.onTimeTickMinutesList.isEnabled());
        assertFalse(f.onInitializeEventsSwitch.isVisible());
        // Strategy names with the statistics of their series.
        CharSequence[] temperatures = f.averageTemperatureList.getEntries();
        // Entry 0 is the bare strategy name. Entry 2 is the stability name, a newline, and then
        // the series statistic, which ends in 25,0°C with the German comma.
        assertEquals(SettingsActivity.strategySimple, temperatures[0]);
        assertTrue(temperatures[2].toString(), temperatures[2].toString().startsWith(SettingsActivity.strategyStability + "\n"));
        assertTrue(temperatures[2].toString(), temperatures[2].toString().endsWith("25,0°C"));
        // Nothing stored: a German user gets the decimal comma and °C, on opening and on leaving the screen.
        assertTrue(f.decimalCommaSwitch.isChecked());
        assertFalse(f.fahrenheitSwitch.isChecked());
        assertTrue(f.fahrenheitSwitch.getSummaryOff().toString().endsWith("°C"));
        // The statics are asserted only after pause, which is when the screen has applied the
        // separator and unit.
        controller.pause();
        assertEquals(',', ViewUtils.decimalSeparator);
        assertFalse(BatteryState.useFahrenheit);
    }

    @Test
    public void switchesAreSavedAndApplied() {
        open(null);
        f.silentModeSwitch.performClick();
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails instead of passing by accident.
        assertEquals(f.silentModeSwitch.isChecked(), BatteryService.silentMode);
        assertEquals(BatteryService.silentMode, prefs.getBoolean("silentMode", !BatteryService.silentMode));
        f.useServiceSwitch.performClick();
        assertEquals(f.useServiceSwitch.isChecked(), BatteryService.useService);
        assertEquals(BatteryService.useService, prefs.getBoolean("useService", !BatteryService.useService));
        f.autostartSwitch.performClick();
        assertEquals(f.autostartSwitch.isChecked(), AppMain.appAutostart);
        assertEquals(AppMain.appAutostart, prefs.getBoolean("appAutostart", !AppMain.appAutostart));

        // The starting state is read rather than assumed, because it follows the test locale. The
        // click must flip the separator, and the voltage entry for 3850 must be rebuilt at once,
        // with 3.85 turning into 3,85 or the reverse.
        boolean comma = f.decimalCommaSwitch.isChecked();
        f.decimalCommaSwitch.performClick();
        assertEquals(comma ? '.' : ',', ViewUtils.decimalSeparator);
        assertEquals(!comma, prefs.getBoolean("decimalSeparatorComma", comma));
        assertTrue(f.averageVoltageList.getEntries()[2].toString().contains(comma ? "3.85" : "3,85"));

        // Same pattern for the unit: after the toggle, the temperature entry's suffix must switch
        // between °C and °F.
        boolean fahrenheit = f.fahrenheitSwitch.isChecked();
        f.fahrenheitSwitch.performClick();
        assertEquals(!fahrenheit, BatteryState.useFahrenheit);
        assertEquals(!fahrenheit, prefs.getBoolean("temperatureFahrenheit", fahrenheit));
        assertTrue(f.averageTemperatureList.getEntries()[2].toString().endsWith(fahrenheit ? "°C" : "°F"));

        // The clock switch: on, it also speaks the time right away.
        ShadowTextToSpeech tts = SpeechTest.engineReady();
        assertFalse(f.eventTextAddTimeSwitch.isChecked());
        f.eventTextAddTimeSwitch.performClick();
        assertTrue(BatteryMonitor.showClock);
        assertTrue(prefs.getBoolean("eventTextAddCurrentTime", false));
        // The spoken time begins with SpeechEngine.hourText followed by "  :  ".
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().startsWith(SpeechEngine.hourText + "  :  "));
    }

    @Test
    public void listsAreSavedAndApplied() {
        open(null);
        // Robolectric's UiModeManager shadow records the application night mode that the screen
        // sets.
        UiModeManager ui = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        choose(f.nightModeList, "2");
        // Value "2" maps to MODE_NIGHT_YES and "0" to MODE_NIGHT_AUTO. The toast reads "title:
        // entry", with the entry at index 2 for "2".
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(ui).getApplicationNightMode());
        assertEquals(f.nightModeList.getTitle() + ": " + f.nightModeList.getEntries()[2], ShadowToast.getTextOfLatestToast());
        choose(f.nightModeList, "0");
        assertEquals(UiModeManager.MODE_NIGHT_AUTO, shadowOf(ui).getApplicationNightMode());
        assertEquals("0", prefs.getString("nighMode", null));

        // This value is asserted before pause, unlike the lists further down.
        choose(f.onChangeEventsList, "2");
        assertEquals(2, BatteryMonitor.onChangeDoChangedEvents);
        // Choosing "0" disables the minutes list and "1" enables it again, so the minutes list is
        // only usable while the time-tick events are on.
        choose(f.onTimeTickEventsList, "0");
        assertFalse(f.onTimeTickMinutesList.isEnabled());
        choose(f.onTimeTickEventsList, "1");
        assertTrue(f.onTimeTickMinutesList.isEnabled());
        choose(f.onTimeTickMinutesList, "30");
        choose(f.onScreenOnEventsList, "3");
        choose(f.averageTemperatureList, "3");
        choose(f.averageVoltageList, "2");
        // The remaining choices are checked after pause. The lists store strings, as the stored
        // "2" shows, while the BatteryMonitor fields hold ints.
        controller.pause();
        assertEquals(1, BatteryMonitor.onTimeTickDoAllEvents);
        assertEquals(30, BatteryMonitor.onTimeTickDoAllEventsMinutes);
        assertEquals(3, BatteryMonitor.onScreenOnDoAllEvents);
        assertEquals(3, BatteryMonitor.averageTemperatureStrategy);
        assertEquals(2, BatteryMonitor.averageVoltageStrategy);
        assertEquals("2", prefs.getString("averageVoltageStrategy", null));
    }

    @Test
    public void systemNotificationsAskForThePermission() {
        // Starts with system notifications off, so choosing "1" triggers the permission request.
        prefs.edit().putString("eventUseSystemNotifications", "0").commit();
        open(null);
        choose(f.eventSystemNotificationsList, "1");
        // The runtime dialog is asked for and decides; the choice stays meanwhile.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        assertEquals("1", f.eventSystemNotificationsList.getValue());
        // The static is already 1 while the request is still unanswered.
        assertEquals(1, BatteryService.eventUseSystemNotifications);
        // Robolectric records the permission request as a started activity with this action, and
        // nothing else is launched.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        assertNull(next());

        // A denial for request code 1 puts the choice back to "0" in the list, the static and the
        // stored value.
        settings.onRequestPermissionsResult(1, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("0", f.eventSystemNotificationsList.getValue());
        assertEquals(0, BatteryService.eventUseSystemNotifications);
        assertEquals("0", prefs.getString("eventUseSystemNotifications", null));
    }

    @Test
    public void linksOpenTheirScreensFromTheMainScreen() {
        // Opening from the main screen means the settings screen is built from the intent that the
        // button actually sends.
        BatteryActivity main = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        main.findViewById(R.id.main_settings_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        open(intent);

        f.findPreference("appAbout").performClick();
        assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
        f.findPreference("appHelp").performClick();
        Intent help = next();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Help is opened without TAG_MODE, while tips pass TAG_MODE 4.
        assertFalse(help.hasExtra("TAG_MODE"));
        f.findPreference("appTips").performClick();
        assertEquals(4, next().getIntExtra("TAG_MODE", 0));
        f.findPreference("systemPowerUsage").performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, next().getAction());
        f.findPreference("appStore").performClick();
        // The store link's data contains two of the app's strings joined by a dot.
        assertTrue(next().getDataString().contains(app.getString(0x7f10002c) + "." + app.getString(0x7f10002d)));

        // Speech settings: not ready yet, so the entry waits for the engine, then opens the screen.
        f.speechPreference.performClick();
        // The entry stays disabled while it waits. engineReady then fires the pending open, and
        // after pause and resume a click opens the screen directly.
        assertFalse(f.speechPreference.isEnabled());
        SpeechTest.engineReady();
        assertEquals(SpeechActivity.class.getName(), next().getComponent().getClassName());
        controller.pause().resume();
        f.speechPreference.performClick();
        assertEquals(SpeechActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Each call removes the next started activity and returns null when none is left, which the
     * notification test relies on.
     */
    private Intent next() {
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void clearAllSettingsAsksFirstThenResets() {
        // Non-default values go into the default preferences and into three named files, so the
        // reset can be checked in each of them.
        prefs.edit().putBoolean("silentMode", false).putString("nighMode", "2").commit();
        app.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE).edit().putFloat("speechRate", 2f).commit();
        app.getSharedPreferences("prefBatteryEvent", Context.MODE_PRIVATE).edit().putBoolean("2_2_active", false).commit();
        app.getSharedPreferences("prefsUserAction", Context.MODE_PRIVATE).edit().putInt("AboutActivity", 7).commit();
        open(null);
        // Confirms the stored false was read before anything is cleared.
        assertFalse(f.silentModeSwitch.isChecked());

        f.findPreference("appPreferencesClear").performClick();
        // The click only shows a confirmation dialog; nothing is cleared until the positive button
        // is pressed, as the next assert shows.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(prefs.getBoolean("silentMode", true));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the reset posted, so the clearing has finished before the checks.
        SpeechTest.idle();
        assertFalse(app.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE).contains("speechRate"));
        assertFalse(app.getSharedPreferences("prefBatteryEvent", Context.MODE_PRIVATE).contains("2_2_active"));
        assertFalse(app.getSharedPreferences("prefsUserAction", Context.MODE_PRIVATE).contains("AboutActivity"));
        // After the reset, silent mode is back on and night mode is back at "0", both statically
        // and on screen, and a toast confirms it.
        assertTrue(BatteryService.silentMode);
        assertTrue(f.silentModeSwitch.isChecked());
        assertEquals("0", f.nightModeList.getValue());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
