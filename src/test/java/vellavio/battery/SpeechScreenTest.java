/*
 * Exercises SpeechActivity through its own views and listeners, using a shadow TextToSpeech that
 * reports two languages and a fixed default voice. setUp registers a second speech service with
 * the package manager, adds three voices and two languages, and opens the prefsSpeech file the
 * screen saves to. engineAnswers, idle and select stand in for the real engine and the main loop:
 * they answer each engine start with success, advance the looper past delayed posts, and deliver
 * spinner choices to their listeners right away. Each test then checks the saved preference values
 * against what the engine was given.
 */
package vellavio.battery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import app.speech.SpeechEngine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The speech settings screen, driven through its own views and listeners with a fake engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechScreenTest.ShadowEngine.class)
public class SpeechScreenTest {
    /**
     * There are two US voices with different names and one German voice; US is also what the
     * shadow reports as the default.
     */
    static final Voice US = new Voice("en-us-x-a", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet());
    static final Voice US2 = new Voice("en-us-x-b", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet());
    static final Voice DE = new Voice("de-de-x-a", Locale.GERMANY, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet());

    /** Robolectric's engine plus what a real engine reports: its languages, its default voice, used until one is set. */
    @Implements(TextToSpeech.class)
    public static class ShadowEngine extends ShadowTextToSpeech {
        @Implementation
        protected Voice getVoice() {
            // The parent returns null until a voice is set, so US plays the engine's default.
            Voice voice = super.getVoice();
            return voice == null ? US : voice;
        }

        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            // LinkedHashSet keeps US ahead of Germany, which fixes the order of the language list.
            return new LinkedHashSet<>(Arrays.asList(Locale.US, Locale.GERMANY));
        }

        @Implementation
        protected Voice getDefaultVoice() {
            return US;
        }
    }

    private Context app;
    private SharedPreferences speech;

    @Before
    public void setUp() throws Exception {
        SpeechTest.resetStatics();
        // A fixed locale makes display names such as "English", "United States" and Germany's name
        // match the assertions.
        Locale.setDefault(Locale.US);
        app = RuntimeEnvironment.getApplication();
        SpeechTest.registerEngine(app);
        // The second component is registered with the TTS service action and the default category,
        // so the engine list finds two engines, as the engine test checks.
        ComponentName second = new ComponentName("org.example.tts2", "org.example.tts2.Engine");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(second);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(second, filter);
        for (Voice v : new Voice[] {US, US2, DE}) ShadowTextToSpeech.addVoice(v);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        // The screen saves its choices here.
        speech = app.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE);
    }

    /** Answers every pending engine start, as the engine's onInit would, and runs what it posts. */
    static void engineAnswers() {
        // Capped at five rounds, so a start that never reaches SUCCESS ends the loop instead of
        // hanging. Each round answers whatever engine object is current at that moment.
        for (int i = 0; i < 5 && SpeechEngine.initStatus != TextToSpeech.SUCCESS; i++) {
            shadowOf(SpeechEngine.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            idle();
        }
    }

    static void idle() {
        // 1100 ms lets delayed posts run, such as the speak button enabling itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        engineAnswersIfRestarted();
    }

    private static void engineAnswersIfRestarted() {
        // Answers again only while an engine exists and initStatus reads 100; any other status is
        // left alone.
        if (SpeechEngine.tts != null && SpeechEngine.initStatus == 100) engineAnswers();
    }

    SpeechActivity open() {
        // Initializing first means an engine object exists for engineAnswers to answer before the
        // activity is built.
        AppMain.initialize(app);
        engineAnswers();
        ActivityController<SpeechActivity> c = Robolectric.buildActivity(SpeechActivity.class).setup();
        idle();
        return c.get();
    }

    static void select(Spinner spinner, int position) {
        // The listener is called directly, so the choice is handled now rather than whenever the
        // spinner would report it.
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
        idle();
    }

    static int indexOf(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Labels are matched by prefix, so an entry carrying extra text after the name still
            // matches; an AssertionError naming the label is thrown when nothing matches.
            if (spinner.getItemAtPosition(i).toString().startsWith(label)) return i;
        }
        throw new AssertionError(label);
    }

    @Test
    public void parameterSourceIsSavedAndApplied() {
        SpeechActivity a = open();
        // With no stored useParams, the language list starts disabled.
        assertFalse(a.spinnerLocale.isEnabled());

        // Spinner position and stored value differ: position 2 stores 1, position 1 stores 2, and
        // position 0 stores 0. The language list is enabled only for stored 1.
        select(a.spinnerParams, 2);
        assertEquals(1, speech.getInt("useParams", -1));
        assertTrue(a.spinnerLocale.isEnabled());
        assertTrue(a.spinnerVoice.getCount() > 0);

        TextToSpeech engine = SpeechEngine.tts;
        select(a.spinnerParams, 1);
        assertEquals(2, speech.getInt("useParams", -1));
        // Stored 2 gives the engine AppMain.appLocale.
        assertEquals(AppMain.appLocale, shadowOf(engine).getCurrentLanguage());
        assertFalse(a.spinnerLocale.isEnabled());

        // Read again, because the current engine object is what gets checked after the next
        // choice.
        engine = SpeechEngine.tts;
        engine.setVoice(DE);
        select(a.spinnerParams, 0);
        assertEquals(0, speech.getInt("useParams", -1));
        // Stored 0 restores the default US voice over the DE voice set just before.
        assertEquals(US, engine.getVoice());
    }

    @Test
    public void engineLanguageAndVoiceChoicesAreSavedAndApplied() {
        // The stored voice name is applied on opening, so the engine holds US2.
        speech.edit().putInt("useParams", 1).putString("voiceName", "en-us-x-b").commit();
        SpeechActivity a = open();
        assertEquals(US2, SpeechEngine.tts.getVoice());
        assertEquals(2, a.engineInfoByLabel.size());

        select(a.spinnerEngine, 1);
        // This is the second engine in the map's iteration order, matching spinner position 1.
        String engine = a.engineInfoByLabel.values().toArray(new TextToSpeech.EngineInfo[0])[1].name;
        assertEquals(engine, speech.getString("engineName", null));
        // Robolectric keeps the requested engine name in this field of TextToSpeech, which is read
        // reflectively here.
        assertEquals(engine, ReflectionHelpers.getField(SpeechEngine.tts, "mRequestedEngine"));

        select(a.spinnerLocale, indexOf(a.spinnerLocale, Locale.GERMANY.getDisplayName(Locale.US)));
        assertEquals("de-DE", speech.getString("localeName", null));
        assertEquals(Locale.GERMANY, shadowOf(SpeechEngine.tts).getCurrentLanguage());
        // DE is the only German voice registered.
        assertEquals(1, a.spinnerVoice.getCount());

        select(a.spinnerVoice, 0);
        assertEquals("de-de-x-a", speech.getString("voiceName", null));
        assertEquals(DE, SpeechEngine.tts.getVoice());
    }

    @Test
    public void rateAndPitchStepWithinBoundsAndAreSaved() {
        speech.edit().putInt("useParams", 1).commit();
        SpeechActivity a = open();
        // This sequence of rate and pitch steps ends at a rate of 1.55 and a pitch of 1.45, which
        // are shown with two decimals.
        a.imgRateDown.performClick();
        a.imgRateDown.performLongClick();
        a.imgRateReset.performLongClick();
        a.imgPitchReset.performClick();
        assertEquals(1.55f, speech.getFloat("speechRate", 0), 1e-4);
        assertEquals(1.45f, speech.getFloat("speechPitch", 0), 1e-4);
        assertEquals("1.55", a.textRate.getText().toString());
        assertEquals("1.45", a.textPitch.getText().toString());
        Bundle applied = ReflectionHelpers.getField(SpeechEngine.tts, "mParams");
        // The engine parameters hold value times 100 as an int. The expected value is computed
        // with the same float expression, so truncation matches: 1.55f gives the same int on both
        // sides.
        assertEquals((int) (1.55f * 100), applied.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals((int) (1.45f * 100), applied.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        // Repeated steps run past the ends of the range: the rate stops at 0.1 and the pitch at
        // 10, rather than going beyond them.
        for (int i = 0; i < 4; i++) a.imgPitchDown.performLongClick();
        a.imgPitchDown.performClick();
        for (int i = 0; i < 25; i++) a.imgRateReset.performLongClick();
        a.imgRateReset.performClick();
        assertEquals(0.1f, SpeechEngine.activeParams.speechRate, 1e-4);
        assertEquals(10f, speech.getFloat("speechPitch", 0), 1e-4);
        assertEquals("0.1", a.textRate.getText().toString());
    }

    @Test
    public void typedSentenceIsSpokenAndSavedAndTheSpeakButtonShowsIt() {
        SpeechActivity a = open();
        a.editSentence.setText("Charger connected");

        // The click speaks and saves the sentence, then disables the speak button until the delay
        // has passed, while the settings button stays usable.
        a.btnAlert.performClick();

        assertEquals("Charger connected", shadowOf(SpeechEngine.tts).getLastSpokenText());
        assertEquals("Charger connected", speech.getString("testSentence", null));
        assertFalse(a.btnAlert.isEnabled());
        assertTrue(a.btnSettings.isEnabled());
        idle();
        assertTrue(a.btnAlert.isEnabled());
        // After the delay, the button shows the alert icon on the charger background.
        assertEquals(R.drawable.icons_alert, shadowOf(a.btnAlert.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.battery_charger, shadowOf(a.btnAlert.getBackground()).getCreatedFromResId());

        // With an empty sentence, SpeechEngine.hourLabelText is spoken instead.
        a.editSentence.setText("");
        a.btnAlert.performClick();
        assertEquals(SpeechEngine.hourLabelText, shadowOf(SpeechEngine.tts).getLastSpokenText());
    }

    @Test
    public void voiceTestSpeaksLanguageCountryAndNumbers() {
        SpeechActivity a = open();

        // The test speaks the language name, then the country name in the US locale, then each of
        // SpeechEngine.testNumbers, each as its own utterance and in that order.
        a.btnPlayTest.performClick();

        ArrayList<String> expected = new ArrayList<>(Arrays.asList("English", "United States"));
        expected.addAll(Arrays.asList(SpeechEngine.testNumbers));
        assertEquals(expected, shadowOf(SpeechEngine.tts).getSpokenTextList());
        assertFalse(a.btnPlayTest.isEnabled());
    }

    @Test
    public void installButtonOpensTheVoiceDataInstaller() {
        SpeechActivity a = open();

        // Outside test mode, this button opens the voice data installer while the other speak
        // button stays invisible.
        a.btnSpeakB.performClick();

        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(View.INVISIBLE, a.btnSpeakA.getVisibility());
    }

    @Test
    public void testModeShowsItsControlsAndAppendsRecognizedText() {
        // debugOn is stored and then AppMain is initialized again, so test mode is on. Test mode
        // shows the extra controls and five entries in the parameter list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("debugOn", true).commit();
        AppMain.initialize(app);
        SpeechEngine.changeSoundOn(app, true);
        SpeechActivity a = open();
        assertEquals(View.VISIBLE, a.btnSpeakA.getVisibility());
        assertEquals(View.VISIBLE, a.textMaleVoice.getVisibility());
        assertEquals(5, a.spinnerParams.getCount());

        // The image opens a dialog, while the text saves the current voice's name, US, as the male
        // voice.
        a.imgMaleVoice.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        a.textMaleVoice.performClick();
        assertEquals(US.getName(), speech.getString("voiceMaleName", null));

        a.editSentence.setText("Hello");
        // The clear button starts speech recognition. Recognized lines are added below the
        // existing text, one per line, and shown in a toast.
        a.btnClearSentence.performClick();
        Intent recognizer = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("battery", "full")));
        shadowOf(a).receiveResult(recognizer, Activity.RESULT_OK, result);
        assertEquals("Hello\nbattery\nfull", a.editSentence.getText().toString());
        assertEquals("battery\nfull", ShadowToast.getTextOfLatestToast());

        a.btnClearSentence.performClick();
        // An OK answer without results leads to a second request: the first pop discards the
        // request from the click, and the second is the new recognizer request.
        shadowOf(a).receiveResult(recognizer, Activity.RESULT_OK, new Intent());
        shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        // A cancelled answer shows the start-failed message.
        shadowOf(a).receiveResult(recognizer, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.text_speak_start_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenOpensSpeechSettingsWhenAnEngineExists() {
        BatteryActivity main = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        // Answered after the main screen is built, so the engine it started is ready before the
        // button is pressed.
        engineAnswers();

        main.findViewById(R.id.main_speech_settings_button).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SpeechActivity.class.getName(), next.getComponent().getClassName());
    }
}
