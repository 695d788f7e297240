/*
 * Robolectric tests of app start-up and speech. Each test clears the app's static state and lists
 * a text-to-speech engine service in the shadow package manager. It then drives AppMain.initialize
 * or a BatteryActivity and checks statics, saved preferences and the shadow TextToSpeech.
 * Robolectric never calls onInit on its own, so engineReady has to come after something has
 * created SpeechEngine.tts. Work queued on the main looper runs only when idle or idleFor is
 * called.
 */
package vellavio.battery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import androidx.preference.PreferenceManager;

import app.remote.ViewUtils;
import app.speech.BatteryMonitor;
import app.speech.BatteryState;
import app.speech.SpeechEngine;
import app.speech.SpeechManager;
import app.speech.SpeechProgressListener;
import app.speech.SpeechStateConsumer;
import app.speech.SpeechVoices;
import app.speech.UserActionTracker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    /**
     * Captured when the test object is built, before any test changes the default. The default
     * locale is JVM-wide, so without tearDown restoring it a test's locale would leak into later
     * tests.
     */
    private final Locale savedLocale = Locale.getDefault();
    private Context app;

    /** The app keeps its state in statics that outlive one test: start each test from a fresh process state. */
    static void resetStatics() {
        AppMain.appLocale = null;
        AppMain.debugOn = false;
        SpeechEngine.debugLog = false;
        BatteryMonitor.verbose = false;
        // Dropping the engine makes the next initialize build a new one, so the shadow's last
        // instance is this test's engine.
        SpeechEngine.tts = null;
        SpeechEngine.initStatus = -2;
        SpeechEngine.forcedStatus = -2;
        SpeechEngine.readyTime = 0;
        SpeechEngine.activeParams = null;
        SpeechEngine.appLocale = null;
        SpeechEngine.lastText = null;
        SpeechEngine.onInitCallback = null;
        SpeechEngine.initCallback = null;
        SpeechEngine.onStopSpeaking = SpeechEngine.onStopped = SpeechEngine.onQueueDone = null;
        SpeechManager.current = null;
        UserActionTracker.actionCount = 0;
        // The map is emptied so that counts read from prefsUserAction in one test do not carry
        // into the next.
        UserActionTracker.actionCounts.clear();
        UserActionTracker.lastAdTime = 0;
    }

    /** A speech engine the package manager lists, so onInit takes the success path. */
    static void registerEngine(Context context) throws Exception {
        ComponentName engine = new ComponentName("org.example.tts", "org.example.tts.Engine");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(engine);
        // A query for text-to-speech engines finds this component through the service action and
        // default category on the filter.
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory("android.intent.category.DEFAULT");
        shadowOf(context.getPackageManager()).addIntentFilterForService(engine, filter);
    }

    /** The engine answers: Robolectric never calls onInit by itself. */
    static ShadowTextToSpeech engineReady() {
        // shadowOf needs a non-null SpeechEngine.tts, so this must run after initialize or
        // activity setup.
        ShadowTextToSpeech shadow = shadowOf(SpeechEngine.tts);
        // Calling the stored listener with SUCCESS runs the app's onInit as if the engine had
        // answered.
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadow;
    }

    static void idle() {
        // Runs every main-looper task that is due now, such as posted utterance callbacks; without
        // it, hooks and spoken-text lists stay as they were.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        registerEngine(app);
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    @Test
    public void initializeLoadsLocaleCountersPreferencesVoicesAndStartsSpeech() {
        // With a German default, the assertions expect Locale.GERMANY as appLocale and a comma as
        // the decimal separator.
        Locale.setDefault(Locale.GERMANY);
        // The "BatteryActivity" key fills actionCount (4), and other keys go into actionCounts
        // ("actionSpeak" to 9).
        app.getSharedPreferences("prefsUserAction", Context.MODE_PRIVATE).edit()
                .putInt("BatteryActivity", 4).putInt("actionSpeak", 9).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("keepScreenOn", true).putBoolean("onInitializeDoAllEvents", true).putString("nighMode", "2").commit();
        app.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE).edit().putFloat("speechRate", 1.5f).commit();

        AppMain.initialize(app);

        assertEquals(Locale.GERMANY, AppMain.appLocale);
        assertEquals(4, UserActionTracker.actionCount);
        assertEquals(Integer.valueOf(9), UserActionTracker.actionCounts.get("actionSpeak"));
        assertTrue(AppMain.keepScreenOn);
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).getApplicationNightMode());
        assertTrue(BatteryMonitor.onInitializeDoAllEvents);
        assertEquals(',', ViewUtils.decimalSeparator);
        assertFalse(BatteryState.useFahrenheit);
        String[] names = app.getResources().getStringArray(0x7f030028);
        assertEquals(names.length, SpeechVoices.voiceNames.size());
        // Entries are split at the first '=' only, so "a=b=c" gives key "a" and value "b=c".
        String[] first = names[0].split("=", 2);
        assertEquals(first[1], SpeechVoices.voiceNames.get(first[0]));
        assertEquals(1.5f, SpeechEngine.activeParams.speechRate, 0f);
        assertEquals(app.getResources().getStringArray(0x7f030006)[0], SpeechEngine.activeParams.defaultVoiceMale);
        assertSame(ShadowTextToSpeech.getLastTextToSpeechInstance(), SpeechEngine.tts);
        assertEquals(100, SpeechEngine.initStatus);
        assertTrue(SpeechEngine.onInitCallback instanceof SpeechStateConsumer);
    }

    @Test
    public void unsupportedLanguageFallsBackToUsEnglishAndDebugModeSavesSoundOff() {
        // Swedish is not accepted, so the app falls back to Locale.US with '.' as separator.
        Locale.setDefault(new Locale("sv", "SE"));
        // With debugOn, initialize saves soundOff as true and creates no engine, as the asserts
        // below check.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("debugOn", true).commit();

        AppMain.initialize(app);

        assertEquals(Locale.US, AppMain.appLocale);
        assertEquals('.', ViewUtils.decimalSeparator);
        assertTrue(SpeechEngine.activeParams.soundOff);
        assertTrue(app.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE).getBoolean("soundOff", false));
        assertNull(SpeechEngine.tts);
    }

    @Test
    public void speaksTextThroughTheEngineAndRegistersEarcons() {
        AppMain.initialize(app);
        ShadowTextToSpeech shadow = engineReady();
        assertTrue(shadow.getUtteranceProgressListener() instanceof SpeechProgressListener);
        List<String> hooks = new ArrayList<>();
        // The hooks record their order: the assertion expects onStopSpeaking before onStopped for
        // one utterance.
        SpeechEngine.onStopSpeaking = () -> hooks.add("start");
        SpeechEngine.onStopped = () -> hooks.add("done");

        assertTrue(SpeechEngine.speakText("Battery full"));
        idle();

        assertEquals("Battery full", shadow.getLastSpokenText());
        // The utterance id is the text prefixed with "uid_text_".
        assertEquals("uid_text_Battery full", SpeechEngine.lastText);
        assertEquals(List.of("start", "done"), hooks);
        SpeechEngine.playEarcon(R.raw.beep_1);
        // TextToSpeech has no public getter for its earcons, so the private map is read by
        // reflection; the key is "uid_earcon_" plus the resource id.
        Map<CharSequence, Uri> earcons = ReflectionHelpers.getField(SpeechEngine.tts, "mEarcons");
        assertEquals(Uri.parse("android.resource://vellavio.battery/" + R.raw.beep_1), earcons.get("uid_earcon_" + R.raw.beep_1));
    }

    @Test
    public void errorRightAfterAnUtteranceStartStillReinitialisesAfterAMinute() {
        AppMain.initialize(app);
        ShadowTextToSpeech shadow = engineReady();
        TextToSpeech first = SpeechEngine.tts;
        // Moving readyTime back 61 seconds makes more than a minute pass since the engine
        // answered.
        SpeechEngine.readyTime -= 61_000; // the engine answered a minute ago

        shadow.getUtteranceProgressListener().onStart("uid_text_Hello");
        shadow.getUtteranceProgressListener().onError("uid_text_Hello");

        // After the error the forced status is ERROR and a new TextToSpeech has replaced the
        // first.
        assertEquals(TextToSpeech.ERROR, SpeechEngine.forcedStatus);
        assertNotSame(first, SpeechEngine.tts);
    }

    @Test
    public void soundSwitchIsSavedAndAppliedAtTheNextStart() {
        // Activity setup initializes the app and creates the engine, which engineReady then needs.
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        ShadowTextToSpeech shadow = engineReady();
        SharedPreferences speech = app.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE);

        // Switching sound off shuts the engine down, clears tts and saves soundOff, so speakText
        // then returns false.
        activity.soundButton.performClick();

        assertTrue(shadow.isShutdown());
        assertNull(SpeechEngine.tts);
        assertTrue(speech.getBoolean("soundOff", false));
        assertFalse(SpeechEngine.speakText("Hello"));
        // appLocale is cleared as resetStatics does, to imitate a fresh start; the saved soundOff
        // then keeps initialize from creating an engine.
        AppMain.appLocale = null;
        AppMain.initialize(app);
        assertNull(SpeechEngine.tts);

        // Advancing the looper clock a second runs any delayed tasks from the first click before
        // the switch is turned back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.soundButton.performClick();

        assertNotNull(SpeechEngine.tts);
        assertFalse(speech.getBoolean("soundOff", true));
    }

    @Test
    public void introDialogSpeaksItsStepsInOrderAndASecondLongClickStopsIt() {
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        ShadowTextToSpeech shadow = engineReady();
        List<String> expected = new ArrayList<>();
        for (String line : ViewUtils.readRawLines(app.getResources(), R.raw.speech_demo_en_US)) {
            // Strips any run of leading "@"-tokens, each followed by whitespace, so "@a @b Hello"
            // becomes "Hello".
            expected.add(line.replaceAll("^(@\\S+\\s+)*", ""));
        }

        activity.introButton.performLongClick();
        idle();

        // All steps must be spoken in file order, and playback must have ended.
        assertEquals(expected, shadow.getSpokenTextList());
        assertFalse(SpeechManager.isPlaying());

        // The first long click starts the dialog again and the second stops it, so only one more
        // line is spoken and index ends at -2.
        activity.introButton.performLongClick();
        activity.introButton.performLongClick();
        idle();

        assertEquals(expected.size() + 1, shadow.getSpokenTextList().size());
        assertEquals(-2, SpeechManager.current.index);
    }

    @Test
    public void leavingWhileADialogPlaysAfterSoundWentOffDoesNotCrash() {
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        engineReady();
        activity.introButton.performLongClick();
        // Sound goes off while the dialog is playing; stopCurrent must then still finish and leave
        // index at -2.
        SpeechEngine.changeSoundOn(activity, false);

        SpeechManager.stopCurrent();

        assertEquals(-2, SpeechManager.current.index);
    }
}
