/*
 * Robolectric tests that drive BatteryActivity by clicking its views, then check its texts, the
 * activities it starts, stored preferences and the static state of BatteryMonitor, BatteryService,
 * SpeechEngine and SpeechManager. Before each test, newProcess resets those statics. A sticky
 * discharging broadcast at 50 % is then sent before the activity is built, so the screen reads it
 * as soon as it registers. A fake speech engine is then reported ready. Battery data reaches the
 * views through sticky broadcasts, and the main looper must be idled before the views change,
 * which is why send and the tests call idle after each action.
 */
package vellavio.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.speech.BatteryEvent;
import app.speech.BatteryMonitor;
import app.speech.BatteryRefreshTask;
import app.speech.BatteryState;
import app.speech.SpeechEngine;
import app.speech.SpeechManager;
import app.speech.UserActionTracker;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher screen: what it shows from battery broadcasts and what its controls do. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Short aliases of the BatteryManager constants, used both to build battery intents and to
     * look up the event texts the screen should show.
     */
    static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    static final int FULL = BatteryManager.BATTERY_STATUS_FULL;
    static final int GOOD = BatteryManager.BATTERY_HEALTH_GOOD;

    /**
     * Set anew in setUp for each test; main is the screen already created, started and resumed.
     */
    Application app;
    BatteryActivity main;

    /** App statics outlive a test in Robolectric's sandbox: each test starts as a new process. */
    static void newProcess() {
        // Each line puts one static back to its starting value. Without this, a value left by an
        // earlier test would appear in the next test's first reading, for example a lastState from
        // a 53 % charging broadcast.
        AppMain.appLocale = null;
        BatteryMonitor.lastState = null;
        BatteryMonitor.firstChargeState = null;
        BatteryMonitor.history.clear();
        BatteryMonitor.receivers.clear();
        BatteryService.removeCurrentState();
        BatteryService.monitor = null;
        BatteryService.useService = true;
        SpeechManager.current = null;
        SpeechEngine.tts = null;
        UserActionTracker.resumed = false;
    }

    /**
     * Temperature is in tenths of a degree Celsius and voltage in millivolts: 250 is shown as 25.0
     * °C and 3900 as 3.900 V.
     */
    static Intent battery(int level, int status, int plugged, int temperature, int voltage) {
        return StartTest.battery(level, status, plugged, temperature, voltage);
    }

    void send(Intent intent) {
        // A sticky broadcast is delivered through the main looper, so the receivers have not run
        // until idle is called.
        app.sendStickyBroadcast(intent);
        idle();
    }

    static void idle() {
        // Runs every task that is due now on the main looper; tasks posted with a delay stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        // Clears the statics before the first broadcast, so the screen built below sees only this
        // test's battery state.
        newProcess();
        app = RuntimeEnvironment.getApplication();
        // Sent before the activity exists so that its registration gets this state at once: 50 %,
        // discharging, unplugged, 25.0 °C and 3.900 V, the values the tests compare against.
        app.sendStickyBroadcast(battery(50, DISCHARGING, 0, 250, 3900));
        // setup() runs create, start and resume, so the receivers are registered and the views are
        // filled.
        main = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        // A fake engine is installed and the TextToSpeech the app created reports a good init.
        SpeechTest.registerEngine(app);
        // Makes the TextToSpeech that the screen created report a successful init. Clicks that
        // speak need this.
        SpeechTest.engineReady();
        idle();
    }

    @After
    public void tearDown() {
        newProcess();
    }

    @Test
    public void showsTheBatteryStateAndUpdatesOnABroadcast() {
        assertEquals("50", text(main.percentText));
        assertEquals(BatteryEvent.getTypeTwoEvent(DISCHARGING).getDisplayText(), text(main.statusText));
        assertEquals(BatteryEvent.getTypeFourEvent(0).getDisplayText(), text(main.plugText));
        assertEquals("3.900 V", text(main.voltageView));

        send(battery(53, CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 305, 4200));

        assertEquals("53", text(main.percentText));
        // The level drawable gets percent × 100, so 53 % becomes 5300 on the drawable's 0 to 10000
        // scale.
        assertEquals(5300, main.levelView.getDrawable().getLevel());
        assertEquals("53% " + BatteryEvent.getTypeTwoEvent(CHARGING).getDisplayText(), text(main.titleView));
        assertEquals(BatteryEvent.getTypeThreeEvent(GOOD).getDisplayText(), text(main.healthText));
        assertEquals(BatteryEvent.getTypeFourEvent(BatteryManager.BATTERY_PLUGGED_USB).getDisplayText(), text(main.plugText));
        // 305 tenths is 30.5 °C; in Fahrenheit that is 30.5 × 9 / 5 + 32 = 86.9 °F. The expected
        // text follows whichever unit is current.
        assertEquals(BatteryState.useFahrenheit ? "86.9 °F" : "30.5 °C", text(main.batteryTemperatureElementValue));
        assertEquals(text(main.batteryTemperatureElementValue), text(main.temperatureDetailElementValue));
        assertEquals("4.200 V", text(main.voltageView));
    }

    @Test
    public void temperatureUnitToggleRedrawsAndIsKept() {
        // The test starts from the current unit. The setup reading of 250 is 25.0 °C, which is 25
        // × 9 / 5 + 32 = 77.0 °F, so one click must show the other unit.
        boolean fahrenheit = BatteryState.useFahrenheit;
        main.batteryTemperatureElement.performClick();
        assertEquals(fahrenheit ? "25.0 °C" : "77.0 °F", text(main.batteryTemperatureElementValue));
        assertEquals(text(main.batteryTemperatureElementValue), text(main.temperatureDetailElementValue));
        // The current value is passed as the default, so a key that was never written fails the
        // check.
        assertEquals(!fahrenheit, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("temperatureFahrenheit", fahrenheit));
    }

    @Test
    public void speaksTheStateAndTheIntroductionStartsAndStops() {
        // Keeps the engine instance so later checks read its shadow even if the static is
        // replaced.
        TextToSpeech tts = SpeechEngine.tts;
        main.findViewById(R.id.main_speak_button).performClick();
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertTrue(spoken.toString(), spoken.contains(BatteryEvent.getTypeTwoEvent(DISCHARGING).getDisplayText()));

        // Counts what has been spoken so far, so the check below sees only what the intro adds.
        int n = spoken.size();
        main.introButton.performClick();
        assertTrue(main.isSpeechDialogRunning());
        // The intro runs as session 2; the long-press demo below runs as session 1.
        assertEquals(2, SpeechManager.current.sessionId);
        // Starting the intro queues exactly one more utterance.
        assertEquals(n + 1, shadowOf(tts).getSpokenTextList().size());

        main.introButton.performClick();
        // The stop posts work to the main looper; idle lets that work run before the dialog state
        // is checked.
        idle();
        assertFalse(main.isSpeechDialogRunning());
        assertNull(main.speechDialog);
        assertTrue(SpeechManager.current.index < 0);
    }

    @Test
    public void demoShowsAFullBatteryWithItsLevelAnimationThenTheStateAgain() throws Exception {
        // A long press starts the demo. The demo first shows a full battery at 100 %, not the real
        // 50 %.
        main.introButton.performLongClick();
        assertEquals(1, main.speechDialog.sessionId);
        assertEquals("100", text(main.percentText));
        assertEquals(BatteryEvent.getTypeTwoEvent(FULL).getDisplayText(), text(main.statusText));
        // the level climbs from 20 % in a worker thread that posts each step
        Thread.sleep(200);
        // Runs the posted tasks one at a time until the percent leaves 100, for at most 20 tasks,
        // so the test catches a middle step of the climb.
        for (int i = 0; i < 20 && text(main.percentText).equals("100"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        int step = Integer.parseInt(text(main.percentText));
        // Any step from 20 up to 99 shows that the animation is running and has not finished.
        assertTrue("" + step, step >= 20 && step < 100);
        // stopped during the animation: once its time has passed, the real state is still shown
        assertTrue(main.isSpeechDialogRunning());
        main.introButton.performLongClick();
        idle();
        assertNull(main.speechDialog);
        // After the demo is stopped, the manager's index is -2.
        assertEquals(-2, SpeechManager.current.index);
        // Waits past the animation's own run time. Stopping the demo must bring back the real
        // reading (50 %, discharging), not leave the demo's values on screen.
        Thread.sleep(5500);
        idle();
        assertEquals("50", text(main.percentText));
        assertEquals(BatteryEvent.getTypeTwoEvent(DISCHARGING).getDisplayText(), text(main.statusText));
    }

    @Test
    public void soundTurnsOffAndOn() {
        TextToSpeech tts = SpeechEngine.tts;
        main.soundButton.performClick();
        assertFalse(SpeechEngine.isSoundOn());
        assertTrue(shadowOf(tts).isShutdown());
        assertTrue(app.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE).getBoolean("soundOff", false));

        // Moves the looper clock forward one second, so delayed work from the shutdown runs before
        // sound is turned on again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.soundButton.performClick();
        assertTrue(SpeechEngine.isSoundOn());
        // Turning sound back on creates a new engine in SpeechEngine.tts.
        assertNotNull(SpeechEngine.tts);
        assertFalse(app.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE).getBoolean("soundOff", true));
    }

    @Test
    public void notificationServiceTurnsOnAndOffAndItsLongPressTestsOrAsks() {
        // With the permission granted, the long press below posts its notification instead of
        // asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The service may start out on, depending on defaults. One click brings it to off, and
        // clearing the recorded starts means the next check sees only the start from the click at
        // 208.
        if (BatteryService.monitor != null) main.serviceButton.performClick();
        assertNull(BatteryService.monitor);
        shadowOf(app).clearStartedServices();

        main.serviceButton.performClick();
        assertNotNull(BatteryService.monitor);
        assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        main.serviceButton.performClick();
        assertNull(BatteryService.monitor);

        main.serviceButton.performLongClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A long press with the permission granted posts a notification under id 2.
        assertNotNull(shadowOf(nm).getNotification(2));

        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.serviceButton.performLongClick();
        // Once the permission is denied, the same long press requests POST_NOTIFICATIONS instead.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void monitoringDisplayModeFullScreenAndKeepScreenOnToggle() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The monitoring button unregisters every receiver, and a second click registers them
        // again.
        assertFalse(BatteryMonitor.receivers.isEmpty());
        main.monitoringButton.performClick();
        assertTrue(BatteryMonitor.receivers.isEmpty());
        main.monitoringButton.performClick();
        assertFalse(BatteryMonitor.receivers.isEmpty());

        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED};
        for (int i = 0; i < 3; i++) {
            main.displayModeButton.performClick();
            assertEquals(orientations[i], main.getRequestedOrientation());
            // The stored value for clicks 0, 1 and 2 is i minus 3 only on the last one: 0, 1 and
            // -1. The fallback of -9 makes a missing key fail.
            assertEquals(i - (i == 2 ? 3 : 0), prefs.getInt("displayMode", -9));
        }

        main.fullScreenToggle.performClick();
        assertEquals(View.GONE, main.fullScreenToggle.getVisibility());
        assertFalse(main.getSupportActionBar().isShowing());
        assertTrue(prefs.getBoolean("fullScreen", false));
        // Tapping the battery view leaves full screen: the toggle shows again and the preference
        // goes back to false.
        main.batteryView.performClick();
        assertEquals(View.VISIBLE, main.fullScreenToggle.getVisibility());
        assertFalse(prefs.getBoolean("fullScreen", true));

        main.keepScreenOnView.performClick();
        assertTrue(main.mainView.getKeepScreenOn());
        assertTrue(prefs.getBoolean("keepScreenOn", false));
        // Opening settings passes the keep-screen-on choice through the static
        // SettingsActivity.keepScreenOn.
        main.findViewById(R.id.main_settings_button).performClick();
        assertTrue(SettingsActivity.keepScreenOn);
        main.keepScreenOnView.performClick();
        assertFalse(main.mainView.getKeepScreenOn());
    }

    @Test
    public void opensEachScreen() {
        BatteryState s = main.batteryState;
        // Each row holds the view to click, the activity that should open, and up to two expected
        // extras. For the list screen these are eventTypeId and eventId; for the event screen, the
        // event id parsed from the intent; for help, TAG_MODE. A null means no check.
        Object[][] cases = {
                {R.id.main_status_layout, BatteryEventsListActivity.class, 2, BatteryEvent.getTypeTwoEvent(s.status).eventId},
                {R.id.main_health_layout, BatteryEventsListActivity.class, 3, BatteryEvent.getTypeThreeEvent(s.health).eventId},
                {R.id.main_plug_layout, BatteryEventsListActivity.class, 4, BatteryEvent.getTypeFourEvent(s.plugged).eventId},
                {R.id.main_presets_button, BatteryEventsListActivity.class, 1, -2},
                {R.id.main_percent_text, BatteryEventsListActivity.class, 1, -2},
                {R.id.main_events_button, BatteryEventsListActivity.class, -2, -2},
                {R.id.main_summary_text, BatteryEventsListActivity.class, -2, -2},
                {R.id.main_preset_high_button, BatteryEventActivity.class, BatteryEvent.presetHigh.eventId, null},
                {R.id.main_preset_low_button, BatteryEventActivity.class, BatteryEvent.presetDefault.eventId, null},
                {R.id.main_settings_button, SettingsActivity.class, null, null},
                {R.id.main_speech_settings_button, SpeechActivity.class, null, null},
                {R.id.main_tips_button, HelpActivity.class, 4, null}};
        for (Object[] c : cases) {
            main.findViewById((Integer) c[0]).performClick();
            // Each call takes one started activity off the queue, so every row sees only the
            // intent from its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            // The view's resource name is used as the assertion message, so a failure names the
            // row.
            String view = app.getResources().getResourceEntryName((Integer) c[0]);
            assertEquals(view, ((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            if (c[1] == BatteryEventsListActivity.class) {
                assertEquals(view, c[2], next.getIntExtra("eventTypeId", -2));
                // eventId falls back to -3, a value no row expects, so this check fails when the
                // extra is missing.
                assertEquals(view, c[3], next.getIntExtra("eventId", -3));
            } else if (c[1] == BatteryEventActivity.class) {
                assertEquals(view, c[2], new BatteryEvent(next).eventId);
            } else if (c[1] == HelpActivity.class) {
                assertEquals(c[2], next.getIntExtra("TAG_MODE", 0));
            }
        }

        main.findViewById(R.id.main_power_usage_button).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.main_app_details_button).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The expected data is "package:" followed by two string resources joined with a dot.
        assertEquals("package:" + app.getString(0x7f10002c) + "." + app.getString(0x7f10002d), details.getDataString());
    }

    /**
     * Volatile because checkExit writes it on the thread that calls System.exit, while the test
     * thread polls it.
     */
    static volatile Integer exitStatus;

    @Test
    public void exitAsksThenTheAppEnds() throws Exception {
        main.findViewById(R.id.main_exit_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The exit button first shows a confirmation dialog. Its message must match that string
        // resource.
        assertEquals(app.getString(0x7f100095), shadowOf(dialog).getMessage().toString());
        // System.exit of the ending app is caught, so the test run goes on.
        SecurityManager before = System.getSecurityManager();
        // Once installed, this manager is asked about every permission. The empty checkPermission
        // lets all of them through; checkExit records the status and throws, so the JVM keeps
        // running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exitStatus = null;
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // The exit may come from another thread, so the test polls for up to 100 × 100 ms = 10
            // s.
            for (int i = 0; i < 100 && exitStatus == null; i++) Thread.sleep(100);
        } finally {
            // Puts the previous manager back even if the click or the wait throws, so later tests
            // can exit normally.
            System.setSecurityManager(before);
        }
        assertEquals(Integer.valueOf(0), exitStatus);
        // Confirming the dialog also finishes the screen, unregisters every receiver and clears
        // the speech engine.
        assertTrue(main.isFinishing());
        assertTrue(BatteryMonitor.receivers.isEmpty());
        assertNull(SpeechEngine.tts);
    }

    @Test
    public void refreshLoopEndsWithItsScreen() throws Exception {
        // A second screen is built next to main. The pause lets its refresh thread start before
        // the thread stacks are read.
        ActivityController<BatteryActivity> second = Robolectric.buildActivity(BatteryActivity.class).setup();
        Thread.sleep(200);
        Set<Thread> loops = new HashSet<>();
        // Collects every live thread with a BatteryRefreshTask frame on its stack. This can
        // include the loop of main as well as the second screen's loop.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) if (frame.getClassName().equals(BatteryRefreshTask.class.getName())) loops.add(thread);
        });
        // Takes only the second screen through its ending lifecycle; main stays alive.
        second.pause().stop().destroy();
        boolean ended = false;
        for (int i = 0; i < 50 && !ended; i++) {
            Thread.sleep(100);
            // removeIf returns true once at least one collected thread has ended. The loop polls
            // for up to 50 × 100 ms = 5 s.
            ended = loops.removeIf(thread -> !thread.isAlive());
        }
        assertTrue(ended);
    }
}
