/*
 * Exercises battery monitoring end to end under Robolectric. A sticky battery reading is posted,
 * the main screen is built, the TextToSpeech the app created is told its init succeeded, and
 * further broadcasts are then delivered and the main looper drained. Assertions read the spoken
 * text list of the shadow engine, the static state on BatteryMonitor, and values the app keeps
 * across a simulated restart. App statics survive between tests, so every test starts and ends by
 * resetting them through newProcess, which also stands for a process restart in the middle of a
 * test.
 */
package vellavio.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import app.speech.BatteryEvent;
import app.speech.BatteryMonitor;
import app.speech.SpeechEngine;
import app.speech.SpeechManager;
import app.speech.UserActionTracker;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Battery broadcasts in, spoken texts and recorded states out, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {
    /**
     * Short aliases for the BatteryManager constants, so each battery() call reads as a plain row
     * of values.
     */
    static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    static final int FULL = BatteryManager.BATTERY_STATUS_FULL;
    static final int GOOD = BatteryManager.BATTERY_HEALTH_GOOD;
    static final int AC = BatteryManager.BATTERY_PLUGGED_AC;

    Application app;

    /** App statics outlive a test in Robolectric's sandbox: start each test as a new process. */
    static void newProcess(Context context) {
        // Receivers are unregistered before the map is cleared; otherwise they would stay
        // registered with the application and go on receiving broadcasts beside those registered
        // on the next start.
        for (Object receiver : BatteryMonitor.receivers.values()) context.unregisterReceiver((BroadcastReceiver) receiver);
        AppMain.appLocale = null;
        BatteryMonitor.lastState = null;
        BatteryMonitor.firstChargeState = null;
        BatteryMonitor.history.clear();
        BatteryMonitor.receivers.clear();
        BatteryMonitor.lastTimeTickMinute = -1;
        // All six averages are nulled so the next start has to build them again, as the restart
        // test below relies on for the long-term data averages.
        BatteryMonitor.temperatureAverageData = BatteryMonitor.temperatureAverage = BatteryMonitor.plugTemperatureAverage = null;
        BatteryMonitor.voltageAverageData = BatteryMonitor.voltageAverage = BatteryMonitor.plugVoltageAverage = null;
        BatteryService.removeCurrentState();
        BatteryService.channelId = null;
        BatteryService.monitor = null;
        BatteryService.lastIntent = null;
        BatteryService.lastStartId = 0;
        UserActionTracker.resumed = false;
        SpeechManager.current = null;
        SpeechEngine.tts = null;
    }

    /**
     * Builds a battery reading with scale 100, so level equals the percent the app reports.
     * Temperature follows the platform's tenths of a degree and voltage is in millivolts, so 250
     * and 3900 read as 25.0 °C and 3.9 V.
     */
    static Intent battery(int level, int status, int plugged, int health, int temperature, int voltage) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature).putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
    }

    /** The system keeps the last battery reading sticky; other broadcasts are plain. */
    static void send(Context context, Intent intent) {
        // Battery readings go out sticky, so a later registration or a read without extras still
        // finds the latest one. The looper is then drained so receivers have run before the caller
        // asserts.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) context.sendStickyBroadcast(intent);
        else context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Battery reading present, main screen opened, speech engine ready. */
    static TextToSpeech start(Context context, Intent sticky) {
        // The reading is made sticky before the screen is built, so monitoring starts from a known
        // state.
        context.sendStickyBroadcast(sticky);
        Robolectric.buildActivity(BatteryActivity.class).setup();
        // The init listener is invoked by hand with SUCCESS so the app treats the engine as ready,
        // and the drain that follows lets speech queued at start run.
        shadowOf(SpeechEngine.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        return SpeechEngine.tts;
    }

    /** Texts spoken since the given count. */
    static List<String> spokenSince(TextToSpeech tts, int from) {
        // getSpokenTextList holds every text spoken so far. Callers record its size as a baseline
        // and pass it here, so only texts from later broadcasts are compared. subList returns a
        // view of the same list.
        List<String> all = shadowOf(tts).getSpokenTextList();
        return all.subList(from, all.size());
    }

    /**
     * Writes alternating key and value arguments, to the default preferences when file is null and
     * to the named file otherwise. Boolean and Integer values keep their type; anything else is
     * cast to String, so a value of another type fails with ClassCastException. commit writes
     * synchronously, so the app sees the values on its next read.
     */
    static void putPrefs(Context context, String file, Object... kv) {
        android.content.SharedPreferences.Editor e = file == null
                ? androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                : context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Boolean) e.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
            else if (kv[i + 1] instanceof Integer) e.putInt((String) kv[i], (Integer) kv[i + 1]);
            else e.putString((String) kv[i], (String) kv[i + 1]);
        }
        e.commit();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Receivers still in the map belong to an earlier test's application; dropping them first
        // keeps newProcess from unregistering them on this one.
        BatteryMonitor.receivers.clear();
        newProcess(app);
    }

    @After
    public void tearDown() {
        // Unregisters this test's receivers and clears statics so nothing carries into the next
        // test.
        newProcess(app);
    }

    @Test
    public void plugChangeAnnouncesClockThenEventsWithEarcons() {
        // The clock text is prepended, and plug event 4_1 is set to useVoice 2 with its own text,
        // which the spoken "On mains" below shows to be the alternative text.
        putPrefs(app, null, "eventTextAddCurrentTime", true);
        putPrefs(app, "prefBatteryEvent", "4_1_useVoice", 2, "4_1_voiceText", "On mains");
        TextToSpeech tts = start(app, battery(50, DISCHARGING, 0, GOOD, 250, 3900));
        // Baseline: texts spoken at start are left out of the counts below.
        int n = shadowOf(tts).getSpokenTextList().size();

        // Going from unplugged and discharging to charging on AC at the same 50 % changes plug and
        // status together, and the change is recorded as an action of type c.
        send(app, battery(50, CHARGING, AC, GOOD, 260, 3950));

        assertEquals(AC, BatteryMonitor.lastState.plugged);
        assertEquals('c', BatteryMonitor.lastState.actionType);
        List<String> spoken = spokenSince(tts, n);
        // clock, plug event (alternative text), status event, the charging preset with its percent
        assertEquals(spoken.toString(), 4, spoken.size());
        // The first text is the hour label, two spaces, a colon, two spaces and a time such as
        // 9:05 or 14:30.
        assertTrue(spoken.get(0), spoken.get(0).startsWith(SpeechEngine.hourText + "  :  "));
        assertTrue(spoken.get(0), spoken.get(0).matches(".*  :  \\d{1,2}:\\d\\d"));
        assertEquals("On mains", spoken.get(1));
        assertEquals(BatteryEvent.getTypeTwoEvent(CHARGING).defVoice, spoken.get(2));
        assertEquals(BatteryEvent.presetLow.defVoice + " : 50 %", spoken.get(3));
        // TextToSpeech keeps its registered earcons in the private mEarcons map; its keys show the
        // bell sound was added under the uid_earcon_ prefix.
        Map<?, ?> earcons = ReflectionHelpers.getField(tts, "mEarcons");
        assertTrue(earcons.keySet().toString(), earcons.containsKey("uid_earcon_" + R.raw.bell_3));

        // power connected without data: the state is read from the sticky reading, nothing changed
        n = shadowOf(tts).getSpokenTextList().size();
        // The intent carries no extras, so the 50 % comes from the sticky reading posted earlier.
        // The state is recorded with type p, and since nothing changed, no text is spoken.
        send(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals('p', BatteryMonitor.lastState.actionType);
        assertEquals(50, BatteryMonitor.lastState.getCapacityPercent());
        assertEquals(0, spokenSince(tts, n).size());
    }

    @Test
    public void capacityPresetsFollowChargeStatusAndFullReplacesThem() {
        // Starting at 21 makes the step to 20 a crossing into the alert at 20 %.
        TextToSpeech tts = start(app, battery(21, DISCHARGING, 0, GOOD, 250, 3900));
        int n = shadowOf(tts).getSpokenTextList().size();
        // discharging to 20 %: the low-battery alert
        send(app, battery(20, DISCHARGING, 0, GOOD, 250, 3900));
        assertEquals(List.of(BatteryEvent.presetDefault.defVoice + " : 20 %"), spokenSince(tts, n));
        // charging to 80 %: the high preset (plug and status events announced first)
        send(app, battery(79, CHARGING, AC, GOOD, 250, 3900));
        n = shadowOf(tts).getSpokenTextList().size();
        send(app, battery(80, CHARGING, AC, GOOD, 250, 3900));
        assertEquals(List.of(BatteryEvent.presetHigh.defVoice + " : 80 %"), spokenSince(tts, n));
        // full: the status event replaces the preset
        n = shadowOf(tts).getSpokenTextList().size();
        // At 100 % with status full, only the full status event is spoken and no capacity preset.
        send(app, battery(100, FULL, AC, GOOD, 250, 3900));
        assertEquals(List.of(BatteryEvent.getTypeTwoEvent(FULL).defVoice), spokenSince(tts, n));
        // a charge-status choice saved for a preset is used after a restart
        putPrefs(app, "prefBatteryEvent", "1_13_chargeStatus", 1);
        newProcess(app);
        tts = start(app, battery(51, DISCHARGING, 0, GOOD, 250, 3900));
        n = shadowOf(tts).getSpokenTextList().size();
        send(app, battery(50, DISCHARGING, 0, GOOD, 250, 3900));
        assertEquals(List.of(BatteryEvent.presetLow.defVoice + " : 50 %"), spokenSince(tts, n));
    }

    @Test
    public void fullReportOnScreenOnAndOncePerMinuteOnTimeTick() throws Exception {
        // List preferences are stored as strings, hence "1" and "0". With changed events off and
        // all events on screen-on, the report is the type-four event for 0 followed by the
        // discharging status event.
        putPrefs(app, null, "onScreenOnDoAllEvents", "1", "onChangeDoChangedEvents", "0");
        TextToSpeech tts = start(app, battery(50, DISCHARGING, 0, GOOD, 250, 3900));
        List<String> report = List.of(BatteryEvent.getTypeFourEvent(0).defVoice, BatteryEvent.getTypeTwoEvent(DISCHARGING).defVoice);
        int n = shadowOf(tts).getSpokenTextList().size();
        send(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(report, spokenSince(tts, n));
        // a reading change is not announced in this mode
        n = shadowOf(tts).getSpokenTextList().size();
        send(app, battery(49, DISCHARGING, 0, GOOD, 250, 3900));
        assertEquals(0, spokenSince(tts, n).size());

        // time tick every minute instead, taken in as on leaving Settings
        putPrefs(app, null, "onScreenOnDoAllEvents", "0", "onTimeTickDoAllEvents", "1", "onTimeTickDoAllEventsMinutes", "1");
        // initializeUserActions is called directly to take in the new settings, as happens when
        // Settings is left.
        AppMain.initializeUserActions(app, AppMain.appLocale, androidx.preference.PreferenceManager.getDefaultSharedPreferences(app));
        // Both ticks must fall in one minute for the once-per-minute rule to show. At 12:00:59 the
        // second tick could land in 12:01 and be announced too, so near the end of a minute the
        // test first waits three seconds into the next one.
        if (Calendar.getInstance().get(Calendar.SECOND) >= 58) Thread.sleep(3000);
        n = shadowOf(tts).getSpokenTextList().size();
        send(app, new Intent(Intent.ACTION_TIME_TICK));
        send(app, new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(report, spokenSince(tts, n));
    }

    @Test
    public void temperatureAndVoltageAveragesAreKeptAcrossRestarts() {
        // Temperatures 250, 300 and 320 give three values averaging 870 / 3 = 290, with minimum
        // 250; voltages peak at 4100.
        start(app, battery(50, DISCHARGING, 0, GOOD, 250, 3900));
        send(app, battery(50, DISCHARGING, 0, GOOD, 300, 4000));
        send(app, battery(50, DISCHARGING, 0, GOOD, 320, 4100));
        // updateAverage is called before the fields are read, so the figures take in all three
        // values.
        BatteryMonitor.temperatureAverage.updateAverage();
        assertEquals(3, BatteryMonitor.temperatureAverage.sizeValues);
        assertEquals(290, BatteryMonitor.temperatureAverage.avgValue);
        assertEquals(250, BatteryMonitor.temperatureAverage.minValue);
        assertEquals(4100, BatteryMonitor.voltageAverage.maxValue);
        // a plug change starts the plug-scoped averages again
        send(app, battery(50, CHARGING, AC, GOOD, 330, 4200));
        assertEquals(1, BatteryMonitor.plugTemperatureAverage.sizeValues);
        assertEquals(4, BatteryMonitor.temperatureAverage.sizeValues);
        // the long-term data averages continue after a restart of the process
        newProcess(app);
        start(app, battery(50, CHARGING, AC, GOOD, 340, 4200));
        assertEquals(5, BatteryMonitor.temperatureAverageData.sizeValues);
        assertEquals(5, BatteryMonitor.voltageAverageData.sizeValues);
        assertEquals(340, BatteryMonitor.temperatureAverageData.maxValue);
        assertEquals(1, BatteryMonitor.temperatureAverage.sizeValues);
    }

    @Test
    public void bootStartsMonitoringOnlyWhenAutostartIsOn() {
        // The reading is posted before boot, so a monitor started by it has a state to read.
        app.sendStickyBroadcast(battery(50, DISCHARGING, 0, GOOD, 250, 3900));
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Android 15 and later: the boot broadcast is ignored
        send(app, boot);
        assertTrue(BatteryMonitor.receivers.isEmpty());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Android 14 through reflection and restored in finally, since the
        // static field would otherwise keep the faked level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.UPSIDE_DOWN_CAKE);
        try {
            putPrefs(app, null, "appAutostart", false);
            send(app, boot);
            assertTrue(BatteryMonitor.receivers.isEmpty());
            putPrefs(app, null, "appAutostart", true);
            send(app, boot);
            // With autostart on, boot registers ten receivers and starts the service, and the next
            // reading at 40 % reaches the monitor.
            assertEquals(10, BatteryMonitor.receivers.size());
            assertNotNull(shadowOf(app).getNextStartedService());
            send(app, battery(40, DISCHARGING, 0, GOOD, 250, 3900));
            assertEquals(40, BatteryMonitor.lastState.getCapacityPercent());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aStateReadBeforeMonitoringStartsLeavesHistorySeededAndOneReceiverEach() {
        app.sendStickyBroadcast(battery(50, DISCHARGING, 0, GOOD, 250, 3900));
        // Reading the saved state before the screen starts monitoring seeds history with the 50 %
        // reading. The 49 % broadcast then adds a second entry, and the battery action ends up
        // with a single registered receiver rather than one per path.
        BatteryMonitor.getLastSavedState(app);
        Robolectric.buildActivity(BatteryActivity.class).setup();
        send(app, battery(49, DISCHARGING, 0, GOOD, 250, 3900));

        assertEquals(2, BatteryMonitor.history.size());
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
    }
}
