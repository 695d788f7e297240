/*
 * Runs a screen for testing and setting up text-to-speech: the user picks whether to use device
 * defaults or app parameters, then an engine, locale and voice, adjusts rate and pitch, and speaks
 * a test sentence. onCreate picks a tablet or phone layout by screen width, binds the views, fills
 * the parameter spinner and attaches listener objects from app.speech. onResume compares the
 * engine, locale and voice counts reported by the shared SpeechEngine.tts with what the screen
 * holds, and calls initializeLocales to rebuild when they differ. initializeLocales fills the
 * locale spinner and then initTTSViewsData selects the engine, locale and voice of the current TTS
 * voice and rebuilds the voice list through initVoiceSpinner. The label-to-object maps on the
 * activity must iterate in the same order as their spinner items, because a selection is turned
 * into a spinner position by counting entries.
 */
package vellavio.battery;

import app.speech.SpeechScreenCallback;

import app.speech.UserActionTracker;
import app.speech.SpeechVoices;
import app.speech.SelectionListener;
import app.speech.SpeechAdjustLongClickListener;
import app.speech.SpeechClickListener;
import app.speech.SpeechParamsClickListener;
import app.speech.SpeechEngine;
import app.speech.SpeechParams;
import app.speech.SpeechSpinnerListener;
import app.speech.SpeechCallbackListener;
import app.speech.SpeechToggleClickListener;
import app.speech.TtsInitCallback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import app.remote.ViewUtils;

public class SpeechActivity extends AppCompatActivity {
    private static final String LOG_LABEL = "SpeechActivity___";

    /**
     * Refreshed from SpeechEngine.debugLog in onCreate and onResume; when false, onCreate hides
     * the debug-only views and never attaches their listeners.
     */
    public static boolean testMode;
    /**
     * Applied to the parameter spinner in onCreate, which keeps the screen on while that view is
     * shown.
     */
    public static boolean keepScreenOn;

    /**
     * Static, so it is filled only once per process, the first time onCreate finds it empty;
     * onResume appends the keys whose value names no installed engine to the engine spinner.
     */
    public static final LinkedHashMap<String, String> resourceOverrides = new LinkedHashMap<>();

    /**
     * All view fields below are bound in onCreate from whichever layout was inflated and stay null
     * before that.
     */
    public ImageButton btnSpeakB;
    public ImageButton btnSpeakA;
    public ImageButton btnRecognize;
    public ImageButton btnTestPlay;
    public ImageButton btnHelp;
    public ImageButton btnSettings;
    public Spinner spinnerParams;
    public ImageButton btnPlayTest;
    public ImageButton btnAlert;
    public ImageView imgMaleVoice;
    public ImageView imgFemaleVoice;
    public ImageView imgAlert;
    public Spinner spinnerEngine;
    public Spinner spinnerLocale;
    public Spinner spinnerVoice;
    public ImageView imgPitchUp;
    public ImageView imgRateUp;
    public TextView textRate;
    public TextView textPitch;
    public ImageView imgPitchDown;
    public ImageView imgRateDown;
    public ImageView imgPitchReset;
    public ImageView imgRateReset;
    public ImageView imgPrevSentence;
    public ImageView imgNextSentence;
    public TextView textMaleVoice;
    public TextView textFemaleVoice;
    public EditText editSentence;
    public ImageButton btnClearSentence;

    /**
     * Maps a useParams code to its label; insertion order is the spinner order, so setSpinnerParam
     * can turn a code into a position. Codes 0, 2 and 1 are always present, and 3 and 4 are added
     * in test mode.
     */
    public final LinkedHashMap<Integer, String> systemParamLabels = new LinkedHashMap<>();
    /**
     * Keyed by engine label, with a suffix on the default engine; its iteration order is the order
     * of the first items in the engine spinner, with any override keys after them.
     */
    public final LinkedHashMap<String, TextToSpeech.EngineInfo> engineInfoByLabel = new LinkedHashMap<>();
    /**
     * Sorted by display label, and the locale spinner is filled from its keySet, so counting
     * values in iteration order gives the matching spinner position.
     */
    public final TreeMap<String, Locale> localeByLabel = new TreeMap<>();
    /**
     * Filled by initVoiceSpinner in display order: the main voice first, then the rest in the
     * order given by SpeechVoices.copySortedVoices.
     */
    public final LinkedHashMap<String, Voice> voiceByLabel = new LinkedHashMap<>();

    /**
     * Appends the two numbers to the view's existing content description, e.g. a description
     * "Pitch up" with 0.05f and 0.5f becomes "Pitch up 0.05 / 0.5". A view with no description is
     * left unchanged.
     */
    public static void setDescriptionRate(View view, float pitch, float rate) {
        String baseDescription = ViewUtils.getDescription(view);
        if (baseDescription == null) {
            return;
        }
        String pitchValue = "" + pitch;
        String description = pitchValue + " / " + rate;
        view.setContentDescription(baseDescription + " " + description);
    }

    /**
     * Shows the male or female voice set in activeParams, falling back to the params' default name
     * when none is set. The text is cleared when the engine lists no voices or no name is known.
     */
    public static void showVoiceName(TextView textView, boolean isMale) {
        Set<Voice> voices = SpeechEngine.tts.getVoices();
        if (ViewUtils.isNullOrEmpty(voices)) {
            textView.setText(null);
            return;
        }
        SpeechParams params = SpeechEngine.activeParams;
        String voiceName;
        if (isMale) {
            voiceName = params.voiceMaleName;
            if (voiceName == null) {
                voiceName = params.defaultVoiceMale;
            }
        } else {
            voiceName = params.voiceFemaleName;
            if (voiceName == null) {
                voiceName = params.defaultVoiceFemale;
            }
        }
        if (voiceName == null) {
            textView.setText(null);
            return;
        }
        String voiceDescription;
        Voice voice = null;
        // The match is made on the raw engine name, before voiceName may be replaced by its
        // localized form below.
        for (Voice v : voices) {
            if (voiceName.equals(v.getName())) {
                voice = v;
                break;
            }
        }
        String localized = SpeechVoices.voiceNames.get(voiceName);
        if (localized != null) {
            voiceName = localized;
        }
        // The "(+)" or "(-)" install marker is added only when the engine actually offers a voice
        // of that name; otherwise only the name is shown.
        if (voice == null) {
            voiceDescription = voiceName;
        } else {
            voiceDescription = voiceName + ' ' + (SpeechVoices.isInstalled(voice) ? "(+)" : "(-)");
        }
        textView.setText(voiceDescription);
    }

    /**
     * Acts as a start/stop gate for the speak buttons: it returns true only when speaking is
     * possible and nothing is being spoken. If speech is in progress, it stops the queue, runs the
     * onStopped and onSpeechEnd callbacks when they are set, and returns false, so the press stops
     * speech instead of starting new speech.
     */
    public static boolean isTtsReady() {
        if (!SpeechEngine.isSpeakAvailable()) {
            return false;
        }
        if (SpeechEngine.isSpeaking()) {
            SpeechEngine.stopQueue(SpeechEngine.tts);
            Runnable onSpeakStopped = SpeechEngine.onStopped;
            if (onSpeakStopped != null) {
                onSpeakStopped.run();
            }
            SpeechCallbackListener stopTask = SpeechEngine.onSpeechEnd;
            if (stopTask != null) {
                stopTask.run();
            }
            return false;
        }
        return true;
    }

    /**
     * Spinner items follow the collection's iteration order, which every position lookup in this
     * class depends on.
     */
    public static void setSpinnerItems(Spinner spinner, Collection<String> labels) {
        final Context context = spinner.getContext();
        final String[] items = labels.toArray(new String[0]);
        spinner.setAdapter(new ArrayAdapter<>(context, 2131493002, items));
    }

    /**
     * Turns a useParams code into a spinner position by counting keys, e.g. keys in order 0, 2, 1
     * with useParams 1 give position 2. When the code is absent, the current selection is kept.
     */
    public static void setSpinnerParam(Spinner spinner, LinkedHashMap<Integer, String> params, int useParams) {
        Log.d(LOG_LABEL, "setSpinnerUseParams: " + useParams);
        int position = -1;
        int index = 0;
        for (Integer i : params.keySet()) {
            if (i == useParams) {
                position = index;
                break;
            }
            index++;
        }
        if (position >= 0) {
            spinner.setSelection(position);
        }
    }

    public static void startActivity(Context context) {
        Log.d(LOG_LABEL, "startActivity");
        // The tracker is told about the start before the activity is launched.
        UserActionTracker.onActivityStart(SpeechActivity.class);
        final Intent intent = new Intent(context, SpeechActivity.class);
        context.startActivity(intent);
    }

    /**
     * Saves the sentence from the text box into activeParams and returns the text. The shared
     * preference is written, synchronously through commit, only when the text differs from the
     * stored testSentence; onPause calls this so edits survive leaving the screen.
     */
    public static String changeTestSentence(SpeechActivity activity, TextView textView) {
        String text = ViewUtils.getText(textView);
        Log.d(LOG_LABEL, "changeTestSentence: " + text);
        final SpeechParams params = SpeechEngine.activeParams;
        String value = params.testSentence;
        if (!Objects.equals(value, text)) {
            final SharedPreferences.Editor editor = activity.getSharedPreferences("prefsSpeech", MODE_PRIVATE).edit();
            editor.putString("testSentence", text);
            editor.commit();
            value = text;
        }
        params.testSentence = value;
        return text;
    }

    /**
     * Speaks the test sentence with the configured male or female voice, or with the params'
     * default voice of that kind when none is set, and then switches back to the voice that was
     * active. It does nothing while the engine is busy or unavailable, when the engine has no
     * current voice to restore, or when the name matches no voice.
     */
    public static void doTestSpeakVoice(boolean isMale) {
        Log.d(LOG_LABEL, "doTestSpeakVoice");
        if (!SpeechActivity.isTtsReady()) {
            return;
        }
        TextToSpeech tts = SpeechEngine.tts;
        Voice voiceCurrent = tts == null ? null : tts.getVoice();
        if (voiceCurrent == null) {
            return;
        }
        final SpeechParams params = SpeechEngine.activeParams;
        String voiceName = isMale ? params.voiceMaleName : params.voiceFemaleName;
        if (voiceName == null) {
            voiceName = isMale ? params.defaultVoiceMale : params.defaultVoiceFemale;
        }
        if (voiceName == null) {
            return;
        }
        final Voice toSpeak = SpeechEngine.findVoice(voiceName);
        if (toSpeak == null) {
            return;
        }
        // Switch, speak, then restore: the restore is requested as soon as speakVoiceTest returns,
        // so the engine keeps its previous voice for later speech.
        SpeechEngine.setVoiceIfChanged(toSpeak);
        SpeechEngine.speakVoiceTest();
        SpeechEngine.setVoiceIfChanged(voiceCurrent);
    }

    /**
     * Turns the spinner's selected label back into a Locale; null when nothing is selected or the
     * label is not a key of the map.
     */
    public static Locale getSelectedLocale(TreeMap<String, Locale> locales, AdapterView<?> localeSpinner) {
        final Object selectedLocale = localeSpinner.getSelectedItem();
        Log.d(LOG_LABEL, "getSelectedLocale: " + selectedLocale);
        if (selectedLocale == null) {
            return null;
        }
        return locales.get(selectedLocale.toString());
    }

    /**
     * Same lookup for the voice spinner; null when nothing is selected or the label is not in the
     * map.
     */
    public static Voice getSelectedVoice(LinkedHashMap<String, Voice> voices, AdapterView<?> voiceSpinner) {
        final Object selectedVoice = voiceSpinner.getSelectedItem();
        Log.d(LOG_LABEL, "getSelectedVoice: " + selectedVoice);
        if (selectedVoice == null) {
            return null;
        }
        return voices.get(selectedVoice.toString());
    }

    /**
     * Rebuilds the voice map and spinner for one locale and then selects a voice by its engine
     * name. The map is cleared first, so a null locale, or an engine with no voices for it, leaves
     * an empty spinner. The useParams argument is only logged.
     */
    public static void initVoiceSpinner(boolean useParams, Spinner spinner, LinkedHashMap<String, Voice> voices, Locale locale, String selectedVoiceName) {
        Log.d(LOG_LABEL, "initializeSpinnerAdapterVoices: " + ViewUtils.joinWith("___", useParams, locale, selectedVoiceName));
        voices.clear();
        if (locale != null) {
            final Set<Voice> voicesSet = SpeechEngine.tts.getVoices();
            if (!ViewUtils.isNullOrEmpty(voicesSet)) {
                final ArrayList<Voice> matched = new ArrayList<>(10);
                for (final Voice v : voicesSet) {
                    if (SpeechEngine.isLocaleMatch(locale, v.getLocale())) {
                        Log.d("SpeechEngine___", "getVoicesFiltered: " + v);
                        matched.add(v);
                    }
                }
                if (!matched.isEmpty()) {
                    // In normal mode labels come from SpeechVoices.buildVoiceDisplayName; in debug
                    // mode they are the raw name plus an install marker.
                    if (!SpeechEngine.debugLog) {
                        final LinkedHashMap<String, String> voiceNames = SpeechVoices.voiceNames;
                        Voice voiceMain = null;
                        final String firstKey;
                        // The first key of SpeechVoices.voiceNames picks the voice that is put
                        // first in the list, ahead of the sorted rest.
                        if (voiceNames != null && !voiceNames.isEmpty() && voiceNames.keySet().iterator().hasNext()) {
                            firstKey = voiceNames.keySet().iterator().next();
                        } else {
                            firstKey = null;
                        }
                        if (firstKey != null) {
                            for (final Voice v : matched) {
                                if (firstKey.equals(v.getName())) {
                                    voiceMain = v;
                                    break;
                                }
                            }
                        }
                        if (voiceMain != null) {
                            // Removed from matched so the main voice does not appear a second time
                            // in the sorted part.
                            matched.remove(voiceMain);
                            voices.put(SpeechVoices.buildVoiceDisplayName(voiceMain, voiceNames), voiceMain);
                        }
                        // Keyed by display label, so two voices with the same label keep only the
                        // one added last; copySortedVoices appends them to voices after the main
                        // voice.
                        final HashMap<String, Voice> sorted = new HashMap<>();
                        for (final Voice v : matched) {
                            sorted.put(SpeechVoices.buildVoiceDisplayName(v, voiceNames), v);
                        }
                        SpeechVoices.copySortedVoices(sorted, voices);
                    } else {
                        final LinkedHashMap<String, String> voiceNames = SpeechVoices.voiceNames;
                        final HashMap<String, Voice> sorted = new HashMap<>();
                        for (final Voice v : matched) {
                            final String voiceDescription = v.getName() + ' ' + (SpeechVoices.isInstalled(v) ? "(+)" : "(-)");
                            sorted.put(voiceDescription, v);
                        }
                        SpeechVoices.copySortedVoices(sorted, voices);
                    }
                }
            }
        }
        setSpinnerItems(spinner, voices.keySet());
        // The selection is found by raw voice name, counting positions in the map's order, which
        // matches the spinner items just set; with no match the adapter's initial selection stays.
        if (selectedVoiceName != null) {
            final Collection<Voice> values = voices.values();
            final LinkedHashMap<String, String> voiceNames = SpeechVoices.voiceNames;
            int selected = -1;
            int index = 0;
            for (final Voice v : values) {
                if (selectedVoiceName.equals(v.getName())) {
                    selected = index;
                    break;
                }
                index++;
            }
            Log.d(LOG_LABEL, "setSpinnerVoiceSelection: " + selected + "___" + selectedVoiceName);
            if (selected >= 0) {
                spinner.setSelection(selected);
            }
        }
    }

    /**
     * Makes the engine, locale and voice spinners show the state of the given TTS and fills the
     * rate and pitch fields. Rate and pitch show the params' values only when isUseParams is true,
     * and 1.0 formatted otherwise. With a null TTS, the engine and locale selections are left
     * alone, but the voice list is still rebuilt for the locale the spinner shows.
     */
    public final void initTTSViewsData(TextToSpeech textToSpeech) {
        Locale localeSelected = null;
        String voiceNameSelected = null;
        String engineNameSelected = null;
        if (textToSpeech != null) {
            engineNameSelected = SpeechEngine.getEngineName(SpeechEngine.activeParams, textToSpeech);
            Voice currVoice = textToSpeech.getVoice();
            localeSelected = currVoice == null ? null : currVoice.getLocale();
            currVoice = textToSpeech.getVoice();
            voiceNameSelected = currVoice == null ? null : currVoice.getName();
        }
        final String rate = ViewUtils.formatFloat(SpeechEngine.activeParams.isUseParams() ? SpeechEngine.activeParams.speechRate : 1.0f);
        final String pitch = ViewUtils.formatFloat(SpeechEngine.activeParams.isUseParams() ? SpeechEngine.activeParams.speechPitch : 1.0f);
        Log.d(LOG_LABEL, "initializeTTSViewsData: " + ViewUtils.joinWith("___", localeSelected, voiceNameSelected, rate, pitch));
        if (engineNameSelected != null) {
            int selected = -1;
            int index = 0;
            // Positions are counted over engineInfoByLabel, whose entries are the first items of
            // the engine spinner, so the index is valid even when override keys are appended after
            // them.
            for (final TextToSpeech.EngineInfo ei : engineInfoByLabel.values()) {
                if (ei != null && engineNameSelected.equalsIgnoreCase(ei.name)) {
                    selected = index;
                    break;
                }
                index++;
            }
            if (selected >= 0) {
                spinnerEngine.setSelection(selected);
            }
        }
        final TreeMap<String, Locale> locales = localeByLabel;
        if (localeSelected != null) {
            Spinner spinner = spinnerLocale;
            final Collection<Locale> values = locales.values();
            final boolean debugLog = SpeechEngine.debugLog;
            int selected = -1;
            int index = 0;
            // The first pass accepts the same Locale object, or one with equal language and
            // country.
            for (final Locale locale : values) {
                if (localeSelected == locale) {
                    selected = index;
                    break;
                }
                if (locale != null && Objects.equals(localeSelected.getLanguage(), locale.getLanguage()) && Objects.equals(localeSelected.getCountry(), locale.getCountry())) {
                    selected = index;
                    break;
                }
                index++;
            }
            // Looser fallbacks: first SpeechEngine.isLocaleMatch, then the first locale with the
            // same language in label order. For example, a voice locale en_IN with only en_GB and
            // en_US listed fails the first pass and, unless isLocaleMatch accepts one, ends on
            // whichever English entry sorts first.
            if (selected < 0) {
                index = 0;
                for (final Locale locale : values) {
                    if (SpeechEngine.isLocaleMatch(localeSelected, locale)) {
                        selected = index;
                        break;
                    }
                    index++;
                }
                if (selected < 0) {
                    final String languageSelected = localeSelected.getLanguage();
                    index = 0;
                    for (final Locale locale : values) {
                        if (languageSelected.equals(locale.getLanguage())) {
                            selected = index;
                            break;
                        }
                        index++;
                    }
                }
            }
            Log.d(LOG_LABEL, "setSpinnerLocaleSelection: " + selected + "___" + localeSelected);
            if (selected >= 0) {
                spinner.setSelection(selected);
            }
        }
        // Reads back what the spinner actually shows rather than using localeSelected, so the
        // voice list follows the visible locale even when no match was found.
        final Locale localeSelectedFinally = getSelectedLocale(locales, spinnerLocale);
        initVoiceSpinner(false, spinnerVoice, voiceByLabel, localeSelectedFinally, voiceNameSelected);
        textRate.setText(rate);
        textPitch.setText(pitch);
    }

    /**
     * The engine flag drives the engine spinner and the imgMaleVoice icon; the voice flag drives
     * the locale and voice spinners, the rate and pitch controls and their icons.
     * initializeLocales always passes the same value for both flags.
     */
    public final void setVoiceControlsEnabled(boolean engineEnabled, boolean voiceEnabled) {
        spinnerEngine.setEnabled(engineEnabled);
        spinnerLocale.setEnabled(voiceEnabled);
        spinnerVoice.setEnabled(voiceEnabled);
        ViewUtils.setViewsEnabled(voiceEnabled, textRate, textPitch);
        ViewUtils.setViewsEnabled(voiceEnabled, imgPitchUp, imgRateUp, imgPitchDown, imgRateDown, imgPitchReset, imgRateReset);
        if (engineEnabled) {
            ViewUtils.setImageResource(R.drawable.icons_alert, imgMaleVoice);
        } else {
            ViewUtils.setImageResource(R.drawable.icons_check, imgMaleVoice);
        }
        if (voiceEnabled) {
            ViewUtils.setImageResource(R.drawable.prev, imgAlert);
            ViewUtils.setImageResource(R.drawable.female, imgFemaleVoice);
            ViewUtils.setImageResource(2131231245, imgPitchUp);
            ViewUtils.setImageResource(R.drawable.up, imgRateUp);
            ViewUtils.setImageResource(2131231234, imgPitchDown);
            ViewUtils.setImageResource(R.drawable.down, imgRateDown);
            ViewUtils.setImageResource(2131231234, imgPitchReset);
            ViewUtils.setImageResource(R.drawable.down, imgRateReset);
        } else {
            ViewUtils.setImageResource(R.drawable.prev1, imgAlert);
            ViewUtils.setImageResource(R.drawable.male, imgFemaleVoice);
            ViewUtils.setImageResource(R.drawable.up2, imgPitchUp);
            ViewUtils.setImageResource(R.drawable.up1, imgRateUp);
            ViewUtils.setImageResource(R.drawable.down2, imgPitchDown);
            ViewUtils.setImageResource(R.drawable.down1, imgRateDown);
            ViewUtils.setImageResource(R.drawable.down2, imgPitchReset);
            ViewUtils.setImageResource(R.drawable.down1, imgRateReset);
        }
    }

    // метод для отладки - сравнивает значения в TTS с настройками в SpeechParams
    public final void testWithTTS() {
        final Locale locale = getSelectedLocale(localeByLabel, spinnerLocale);
        final Voice voice = getSelectedVoice(voiceByLabel, spinnerVoice);
        final String speechRate = ViewUtils.getText(textRate);
        // A comma is turned into a dot so text shown as "1,5" parses as 1.5; missing text counts
        // as 0, and other non-numeric text makes Float.parseFloat throw NumberFormatException.
        final float rate = speechRate == null ? 0 : Float.parseFloat(speechRate.contains(",") ? speechRate.replace(',', '.') : speechRate);
        final String speechPitch = ViewUtils.getText(textPitch);
        final float pitch = speechPitch == null ? 0 : Float.parseFloat(speechPitch.contains(",") ? speechPitch.replace(',', '.') : speechPitch);
        final boolean logging = SpeechEngine.debugLog;
        Log.d("SpeechEngine___", "testWithTTS: " + ViewUtils.joinWith("___", locale, voice, rate, pitch));
        final TextToSpeech tts = SpeechEngine.tts;
        Voice voiceTts = tts == null ? null : tts.getVoice();
        Locale localeTts = voiceTts == null ? null : voiceTts.getLocale();
        // Expected values are derived the same way initTTSViewsData chooses what to display, so a
        // mismatch means the screen and the engine state differ.
        final float rateTts = SpeechEngine.activeParams.isUseParams() ? SpeechEngine.activeParams.speechRate : 1.0f;
        final float pitchTts = SpeechEngine.activeParams.isUseParams() ? SpeechEngine.activeParams.speechPitch : 1.0f;
        final boolean checkLocale = AppMain.isSameLanguage(locale, localeTts);
        if (!checkLocale) {
            Log.e("SpeechEngine___", "testWithTTS: locale" + locale + "___" + localeTts);
        }
        final LinkedHashMap<String, String> voiceNames = SpeechVoices.voiceNames;
        final boolean checkVoice;
        // Voices are compared by identity first, then by engine name; one side null and the other
        // not counts as a mismatch. Every mismatch is only logged, and nothing is changed.
        if (voice == voiceTts) {
            checkVoice = true;
        } else if (voice == null || voiceTts == null) {
            checkVoice = false;
        } else {
            checkVoice = Objects.equals(voice.getName(), voiceTts.getName());
        }
        if (!checkVoice) {
            Log.e("SpeechEngine___", "testWithTTS: voice" + voice + "___" + voiceTts);
        }
        if (rate != rateTts) {
            Log.e("SpeechEngine___", "testWithTTS: speechRate" + rate + "___" + rateTts);
        }
        if (pitch != pitchTts) {
            Log.e("SpeechEngine___", "testWithTTS: pitch" + pitch + "___" + pitchTts);
        }
    }
    // end testWithTTS метод для отладки - сравнивает значения в TTS с настройками в SpeechParams

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_LABEL, "onActivityResult: " + requestCode + "___" + resultCode + "___" + data);

        // The request code is not checked, so any result returned to this activity is treated as a
        // speech-recognition result.
        if (resultCode == RESULT_OK && data != null) {
            final TextView textView = editSentence;
            final boolean testMode = SpeechEngine.debugLog;
            final List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results == null || results.isEmpty()) {
                Log.d("SpeechEngine___", "onSpeechRecognizerActivityResult: null");
                // An OK result with no text starts the recognizer again, which keeps asking until
                // text arrives or the user cancels.
                SpeechEngine.startActivitySpeechRecognizer(this);
            } else {
                final int resultsCount = results.size();
                // All candidate results are joined with newlines and appended to the sentence box
                // on a new line, then shown in a toast.
                final String resultFirst = ViewUtils.joinLines('\n', results);
                Log.d("SpeechEngine___", "onSpeechRecognizerActivityResult: (" + resultsCount + ")___" + resultFirst);
                textView.append("\n" + resultFirst);
                if (resultFirst != null) {
                    ViewUtils.showToast(this, resultFirst);
                }
            }
        } else {
            // A cancelled result, or one without data, only shows a failure toast and leaves the
            // sentence untouched.
            ViewUtils.showToast(this, getString(R.string.text_speak_start_failed));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Resources resources = getResources();
        // The width is read before super.onCreate so the layout can be chosen: 600dp or more gets
        // the tablet layout, anything narrower the phone layout.
        final int width = resources.getConfiguration().screenWidthDp;
        Log.d(LOG_LABEL, "activity onCreate: " + width + "___" + savedInstanceState);
        super.onCreate(savedInstanceState);
        if(width >= 600){
            setContentView(R.layout.activity_speech_tab);
        }else {
            setContentView(R.layout.activity_speech_phone);
        }
        testMode = SpeechEngine.debugLog;
        UserActionTracker.onActivityCreate(this);
        ViewUtils.applyWindowDefaults(this);
        // Keeps the soft keyboard hidden on entry even though the screen contains an editable
        // sentence.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final Locale locale = AppMain.appLocale;
        final SpeechParams params = SpeechEngine.activeParams;
        Log.d(LOG_LABEL, "onCreate: " + locale + "___" + params + "___" + savedInstanceState);
        Map<String, String> overrides = SpeechActivity.resourceOverrides;
        // Each array entry is split at its first '=', e.g. "a=b=c" gives key "a" and value "b=c";
        // entries without '=' or starting with it are skipped.
        if (overrides.isEmpty()) {
            String[] spl = ViewUtils.getStringArray(resources, R.array.speech_resources_install_links);
            if (spl != null && spl.length != 0) {
                int p;
                for (String s : spl) {
                    p = s.indexOf('=');
                    if (p > 0) {
                        overrides.put(s.substring(0, p), s.substring(p + 1));
                    }
                }
            }
        }
        AppMain.setupWindowInsets(findViewById(R.id.container_speech));
        spinnerParams = findViewById(R.id.spinner_speech_use_params);
        spinnerParams.setKeepScreenOn(keepScreenOn);
        btnSpeakA = findViewById(R.id.btn_speech_speak_a);
        btnSpeakB = findViewById(R.id.btn_speech_speak_b);
        btnRecognize = findViewById(R.id.btn_speech_recognize);
        btnTestPlay = findViewById(R.id.btn_speech_test_play);
        btnHelp = findViewById(R.id.btn_speech_test_info);
        btnSettings = findViewById(R.id.btn_speech_settings);
        btnPlayTest = findViewById(R.id.btn_play);
        imgMaleVoice = findViewById(R.id.img_speech_test_voice_male);
        imgFemaleVoice = findViewById(R.id.img_speech_test_voice_female);
        imgAlert = findViewById(R.id.img_alert);
        spinnerEngine = findViewById(R.id.spinner_speech_engines);
        spinnerLocale = findViewById(R.id.spinner_speech_locales);
        spinnerVoice = findViewById(R.id.spinner_speech_voices);
        imgPitchUp = findViewById(R.id.img_speech_test_pitch_up);
        imgRateUp = findViewById(R.id.img_speech_test_rate_up);
        imgPitchDown = findViewById(R.id.img_speech_test_pitch_down);
        imgRateDown = findViewById(R.id.img_speech_test_rate_down);
        imgPitchReset = findViewById(R.id.img_speech_test_pitch_reset);
        imgRateReset = findViewById(R.id.img_speech_test_rate_reset);
        textRate = findViewById(R.id.spinner_speech_test_rate);
        textPitch = findViewById(R.id.spinner_speech_test_pitch);
        editSentence = findViewById(R.id.edittext_speech_test_sentence);
        btnAlert = findViewById(2131296369);
        imgPrevSentence = findViewById(R.id.img_speech_test_sentence_prev);
        imgNextSentence = findViewById(R.id.img_speech_test_sentence_next);
        textMaleVoice = findViewById(R.id.text_speech_test_voice_male);
        textFemaleVoice = findViewById(R.id.text_speech_test_voice_female);
        btnClearSentence = findViewById(R.id.btn_clear_sentence);
        // The help button is always hidden; outside test mode the settings, extra speak, recognize
        // and test-play buttons, the sentence arrows and the voice name texts are hidden too.
        ViewUtils.setVisibility(View.INVISIBLE, btnHelp);
        if (!testMode) {
            ViewUtils.setVisibility(View.INVISIBLE, btnSettings);
            ViewUtils.setVisibility(View.INVISIBLE, btnSpeakA, btnRecognize, btnTestPlay);
            ViewUtils.setVisibility(View.GONE, imgPrevSentence, imgNextSentence, textMaleVoice, textFemaleVoice);
        }
        // The clear button starts hidden in both modes, although test mode gives it a listener
        // below.
        ViewUtils.setVisibility(View.GONE, btnClearSentence);
        final int[] paramIds = {
                R.string.speech_setting_use_device_default_values,
                R.string.speech_setting_system_default_for,
                R.string.speech_setting_app_locale};
        final String[] paramValues = new String[paramIds.length];
        for (int index = 0; index < paramIds.length; index++) {
            paramValues[index] = resources.getString(paramIds[index]);
        }
        // Codes are paired with labels by index, so the labels appear in code order 0, 2, 1. Code
        // 2's label gets the app locale's own name appended, e.g. de_DE adds ": Deutsch
        // (Deutschland)".
        final int[] useParamsValues = {0, 2, 1};
        systemParamLabels.clear();
        for (int index = 0; index < useParamsValues.length; index++) {
            int useParam = useParamsValues[index];
            String value = paramValues[index];
            if (useParam == 2) {
                value += ": " + locale.getDisplayName(locale);
            }
            systemParamLabels.put(useParam, value);
        }
        // Test mode adds two extra entries, 3 and 4, labelled with the JVM default locale and the
        // engine's default voice locale.
        if (testMode) {
            systemParamLabels.put(3, "SYSTEM_DEFAULT " + Locale.getDefault());
            final TextToSpeech tts = SpeechEngine.tts;
            final Voice voice = tts == null ? null : tts.getDefaultVoice();
            final Locale localeTest = voice == null ? null : voice.getLocale();
            systemParamLabels.put(4, "ENGINE_DEFAULT " + localeTest);
        }
        // The items must be set before setSpinnerParam, because it selects by position in the same
        // order.
        setSpinnerItems(spinnerParams, systemParamLabels.values());
        setSpinnerParam(spinnerParams, systemParamLabels, params.useParams);
        editSentence.setText(params.testSentence);
        if (testMode) {
            showVoiceName(textMaleVoice, true);
            showVoiceName(textFemaleVoice, false);
        }
        // One clickable-value label is shared by the parameter, locale and voice spinners.
        final String valueClickable = getString(2131755427);
        ViewUtils.setAccessibilityLabel(spinnerParams, valueClickable);
        ViewUtils.setAccessibilityLabel(spinnerLocale, valueClickable);
        ViewUtils.setAccessibilityLabel(spinnerVoice, valueClickable);
        final String textRateDescription = ViewUtils.getDescription(textRate);
        final String textPitchDescription = ViewUtils.getDescription(textPitch);
        // Each image view keeps its layout description with the two numbers appended by
        // setDescriptionRate.
        setDescriptionRate(imgPitchUp, +0.05f, +0.5f);
        setDescriptionRate(imgRateUp, +0.05f, +0.5f);
        setDescriptionRate(imgPitchDown, -0.05f, -0.5f);
        setDescriptionRate(imgRateDown, +0.05f, +0.5f);
        setDescriptionRate(imgPitchReset, -0.05f, -0.5f);
        setDescriptionRate(imgRateReset, +0.05f, +0.5f);
        ViewUtils.setAccessibilityLabel(imgPitchDown, textRateDescription);
        ViewUtils.setAccessibilityLabel(imgRateDown, textRateDescription);
        ViewUtils.setAccessibilityLabel(imgPitchReset, textPitchDescription);
        ViewUtils.setAccessibilityLabel(imgRateReset, textPitchDescription);
        // Tooltips are only set from Android O on, where View.setTooltipText exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ViewUtils.setTooltips(spinnerParams, btnPlayTest, btnSettings);
            ViewUtils.setTooltips(imgMaleVoice, imgAlert, imgFemaleVoice);
            ViewUtils.setTooltips(spinnerEngine, spinnerLocale, spinnerVoice);
            ViewUtils.setTooltips(imgPitchUp, imgRateUp);
            ViewUtils.setTooltips(textRate, textPitch);
            ViewUtils.setTooltips(imgPitchDown, imgRateDown, imgPitchReset, imgRateReset);
            // This view is looked up only here and may be missing from a layout, hence the null
            // checks before copying its description into a tooltip.
            View view = findViewById(R.id.img_speech_test_speak);
            if (view != null) {
                CharSequence description = view.getContentDescription();
                if (description != null) {
                    view.setTooltipText(description);
                }
            }
            ViewUtils.setTooltips(editSentence, btnAlert);
            ViewUtils.setTooltips(imgPrevSentence, imgNextSentence, textMaleVoice, textFemaleVoice, btnClearSentence);
        }
        final String textHour = SpeechEngine.hourLabelText;
        editSentence.setHint(textHour);
        // The integer given to each listener tells that shared listener class which action to run
        // for its view.
        btnSpeakA.setOnClickListener(new SpeechClickListener(this, 0));
        btnSpeakB.setOnClickListener(new SpeechClickListener(this, 1));
        // Listeners for debug-only views are attached only in test mode, matching the views that
        // were left visible.
        if (testMode) {
            btnRecognize.setOnClickListener(new SpeechClickListener(this, 2));
            btnTestPlay.setOnClickListener(new SpeechClickListener(this, 3));
        }
        spinnerParams.setOnItemSelectedListener(new SpeechSpinnerListener(this, locale, 0));
        btnPlayTest.setOnClickListener(new SpeechParamsClickListener(this, this, 2));
        btnAlert.setOnClickListener(new SpeechParamsClickListener(this, this, 3));
        if (testMode) {
            imgMaleVoice.setOnClickListener(new SpeechClickListener(this, this));
            imgFemaleVoice.setOnClickListener(new SpeechParamsClickListener(this, this, 5));
            btnSettings.setOnClickListener(new SpeechParamsClickListener(this, this, 6));
            textMaleVoice.setOnClickListener(new SpeechParamsClickListener(this, this, 7));
            textFemaleVoice.setOnClickListener(new SpeechParamsClickListener(this, this, 4));
            imgPrevSentence.setOnClickListener(new SpeechToggleClickListener(this, 0));
            imgNextSentence.setOnClickListener(new SpeechToggleClickListener(this, 1));
            btnClearSentence.setOnClickListener(new SpeechClickListener(this, 5));
        }
        if (testMode) {
            textRate.setOnClickListener(new SpeechParamsClickListener(this, this, 8));
            textPitch.setOnClickListener(new SpeechParamsClickListener(this, this, 9));
        }
        // The pitch and rate controls get click and long-click listeners in every mode;
        // setVoiceControlsEnabled decides whether they are enabled.
        imgPitchDown.setOnClickListener(new SpeechParamsClickListener(this, this, 10));
        imgRateDown.setOnClickListener(new SpeechParamsClickListener(this, this, 11));
        imgPitchDown.setOnLongClickListener(new SpeechAdjustLongClickListener(this, this, 3));
        imgRateDown.setOnLongClickListener(new SpeechAdjustLongClickListener(this, this, 0));
        imgPitchReset.setOnClickListener(new SpeechParamsClickListener(this, this, 0));
        imgRateReset.setOnClickListener(new SpeechParamsClickListener(this, this, 1));
        imgPitchReset.setOnLongClickListener(new SpeechAdjustLongClickListener(this, this, 1));
        imgRateReset.setOnLongClickListener(new SpeechAdjustLongClickListener(this, this, 2));
    }

    @Override
    public final void onDestroy() {
        Log.d(LOG_LABEL, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Log.d(LOG_LABEL, "onOptionsItemSelected: ");
        // Any menu item, including the up arrow, closes the screen as back does before the
        // superclass handles the item.
        super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        Log.d(LOG_LABEL, "onPause");
        UserActionTracker.onActivityPause(this);
        // The sentence is saved here so edits persist however the screen is left.
        SpeechActivity.changeTestSentence(this, editSentence);
        // Cleared so the engine no longer calls back into a paused screen; onResume installs a new
        // callback.
        SpeechEngine.onQueueDone = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        Log.d(LOG_LABEL, "onResume: ");
        testMode = SpeechEngine.debugLog;
        UserActionTracker.onActivityResume(this);
        // Installed before any refresh below, so the empty-locale branch further down can run it.
        SpeechEngine.onQueueDone = new SpeechScreenCallback(this, 1);
        TextToSpeech tts = SpeechEngine.tts;
        Map<String, Locale> locales = localeByLabel;
        if (tts != null) {
            final LinkedHashMap<String, TextToSpeech.EngineInfo> enginesInfo = engineInfoByLabel;
            final int engineTabs = enginesInfo.size();
            final int engines = ViewUtils.sizeOf(tts.getEngines());
            // The engine list is rebuilt when the default engine changed or the installed engine
            // count differs from the labels held; in both cases locales and voices are rebuilt
            // too.
            if (SpeechEngine.isDefaultEngineChanged(tts) || engineTabs != engines) {
                Log.d(LOG_LABEL, "refreshTTSIfNeeded.engines:" + engines);
                List<TextToSpeech.EngineInfo> enginesInfoAvailable = tts.getEngines();
                final String enginesDefault = tts.getDefaultEngine();
                final int count = ViewUtils.sizeOf(enginesInfoAvailable);
                Log.d("SpeechEngine___", "addEnginesInfoAvailable: " + count + "___" + enginesDefault);
                if (enginesInfoAvailable != null) {
                    // Cleared only when the engine returned a list, so a null list keeps the
                    // previous labels.
                    enginesInfo.clear();
                    String label, name;
                    for (final TextToSpeech.EngineInfo ei : enginesInfoAvailable) {
                        if (ei == null) {
                            continue;
                        }
                        label = ei.label;
                        name = ei.name;
                        // The default engine's label gets a localized suffix; two engines with the
                        // same final label keep only the later one in the map.
                        if (enginesDefault != null && enginesDefault.equalsIgnoreCase(name)) {
                            label += ' ' + ViewUtils.localize(SpeechEngine.defaultText);
                        }
                        Log.d("SpeechEngine___", "buildEnginesInfo: " + label + "___" + ei);
                        enginesInfo.put(label, ei);
                    }
                }
                final Map<String, String> overrides = SpeechActivity.resourceOverrides;
                String[] engineNames = enginesInfo.keySet().toArray(new String[0]);
                String[] enginesListValues = engineNames;
                // Keys whose value names no installed engine (compared ignoring case) are appended
                // after the installed ones. For example, installed names "p.one" and "p.two" with
                // overrides {"Get X"="p.three", "Get One"="P.ONE"} give items L1, L2, "Get X".
                if (!overrides.isEmpty()) {
                    final Collection<TextToSpeech.EngineInfo> enginesInfoList = enginesInfo.values();
                    final int len = engineNames.length;
                    Set<String> overridesFull = null;
                    // keys of configured engines that are not installed
                    entries:
                    for (final Map.Entry<String, String> entry : overrides.entrySet()) {
                        final String engineName = entry.getValue();
                        for (final TextToSpeech.EngineInfo ei : enginesInfoList) {
                            if (engineName.equalsIgnoreCase(ei.name)) {
                                continue entries;
                            }
                        }
                        if (overridesFull == null) {
                            overridesFull = new LinkedHashSet<>();
                        }
                        overridesFull.add(entry.getKey());
                    }
                    if (overridesFull != null) {
                        final String[] enginesFull = overridesFull.toArray(new String[0]);
                        enginesListValues = Arrays.copyOf(enginesListValues, len + enginesFull.length);
                        int index = len;
                        for (final String key : enginesFull) {
                            enginesListValues[index++] = key;
                        }
                    }
                }
                final Spinner spinner = spinnerEngine;
                spinner.setAdapter(new ArrayAdapter<>(spinner.getContext(), 2131493002, enginesListValues));
                initializeLocales(tts, AppMain.appLocale, SpeechEngine.activeParams);
            } else {
                // Without an engine change, the locale count is compared next, then the engine's
                // voice count against SpeechEngine.voiceCount; a rebuild runs only when one of
                // them differs.
                final int localesTabs = locales.size();
                final int localesTts = ViewUtils.sizeOf(tts.getAvailableLanguages());
                if (localesTabs != localesTts) {
                    Log.d(LOG_LABEL, "refreshTTSIfNeeded.locales:" + localesTts);
                    initializeLocales(tts, AppMain.appLocale, SpeechEngine.activeParams);
                } else {
                    int voicesTabs = SpeechEngine.voiceCount;
                    int voicesTts = ViewUtils.sizeOf(tts.getVoices());
                    if (voicesTabs == voicesTts) {
                        Log.d(LOG_LABEL, "refreshTTSIfNeeded.noNeed");
                    } else {
                        Log.d(LOG_LABEL, "refreshTTSIfNeeded.voices:" + voicesTabs + " -> " + voicesTts);
                        initializeLocales(tts, AppMain.appLocale, SpeechEngine.activeParams);
                    }
                }
            }
        }
        // With no locales, because the TTS is missing or reported none, the queue-done callback
        // installed above is run at once.
        if (locales.isEmpty()) {
            final Runnable onQueueDone = SpeechEngine.onQueueDone;
            if (onQueueDone != null) {
                onQueueDone.run();
            }
        }
        // Checks the voice that ends up selected after any refresh: a toast warns when its
        // language differs from the app's and is unsupported, and then SpeechEngine checks whether
        // it is installed.
        final Voice selectedVoice = getSelectedVoice(voiceByLabel, spinnerVoice);
        if (selectedVoice != null) {
            final Locale appLocale = AppMain.appLocale;
            final Locale voiceLocale = selectedVoice.getLocale();
            if (!AppMain.isSameLanguage(appLocale, voiceLocale) && !AppMain.isSupportedLocale(voiceLocale)) {
                ViewUtils.showToast(this, getString(R.string.speech_makes_english_voice_from_other_language));
            }
            SpeechEngine.checkVoiceInstalled(this, selectedVoice);
        }
        super.onResume();
    }

    /**
     * Rebuilds the locale map and spinner from the engine's available languages and then refreshes
     * the rest of the views. Labels are display names in the app locale plus a support marker,
     * e.g. Locale.FRANCE with an English app locale gives "French (France)(+)" when supported. A
     * null language list keeps the previous map, and locales with the same label keep only the
     * last.
     */
    public final void initializeLocales(TextToSpeech tts, Locale localeApp, SpeechParams params) {
        Log.d(LOG_LABEL, "initializeLocales: " + localeApp + "___" + params);
        Map<String, Locale> locales = localeByLabel;
        boolean debugMode = SpeechEngine.debugLog;
        Collection<Locale> localesAvailable = tts.getAvailableLanguages();
        if (localesAvailable != null) {
            locales.clear();
            Log.d("SpeechEngine___", "localeToDisplayString_: " + localesAvailable.size());
            boolean localeSupported;
            for (Locale locale : localesAvailable) {
                String text = locale.getDisplayName(localeApp);
                localeSupported = AppMain.isSupportedLocale(locale);
                text += (localeSupported ? "(+)" : "(-)");
                locales.put(text, locale);
            }
        }
        setSpinnerItems(spinnerLocale, locales.keySet());
        final boolean useParams = params.isUseParams();
        // An empty list shows a failure toast naming the engine by its label when it is known, by
        // its name otherwise, and "?" when no name is available.
        if (locales.isEmpty()) {
            Spinner spinner = spinnerLocale;
            Context context = spinner.getContext();
            final Collection<TextToSpeech.EngineInfo> engines = engineInfoByLabel.values();
            String engine = SpeechEngine.getEngineName(params, tts);
            if (engine != null) {
                TextToSpeech.EngineInfo engineInfo = null;
                for (TextToSpeech.EngineInfo i : engines) {
                    if (i != null && engine.equalsIgnoreCase(i.name)) {
                        engineInfo = i;
                        break;
                    }
                }
                if (engineInfo != null) {
                    String label = engineInfo.label;
                    if (label != null) {
                        engine = label;
                    }
                }
            }
            if (engine == null) {
                engine = "?";
            }
            String text = context.getString(R.string.text_speak_failed) + ": " + engine + "\n";
            text += context.getString(R.string.err_tts_initialize);
            text += "\n" + context.getString(R.string.try_again);
            ViewUtils.showToast(context, text);
        }
        Log.d(LOG_LABEL, "initializeTTSViews: " + localeApp + "___" + useParams);
        // With app parameters, the views are filled first and then listeners are attached and
        // controls enabled; otherwise controls are disabled and listeners removed before the views
        // are filled, so the spinners only show the engine state.
        if (useParams) {
            SpeechActivity.this.initTTSViewsData(tts);
            spinnerEngine.setOnItemSelectedListener(new SpeechSpinnerListener(SpeechActivity.this, localeApp, 1));
            spinnerLocale.setOnItemSelectedListener(new SpeechSpinnerListener(SpeechActivity.this, localeApp, 2));
            spinnerVoice.setOnItemSelectedListener(new SelectionListener(SpeechActivity.this, 1));
            setVoiceControlsEnabled(true, true);
        } else {
            setVoiceControlsEnabled(false, false);
            spinnerEngine.setOnItemSelectedListener(null);
            spinnerLocale.setOnItemSelectedListener(null);
            spinnerVoice.setOnItemSelectedListener(null);
            SpeechActivity.this.initTTSViewsData(tts);
        }
    }

    /**
     * Stores the voice selected in the spinner as the male or female choice. A voice equal to the
     * params' default of that kind is stored as null, so showVoiceName falls back to the default.
     * Preferences are written only when the stored value changes, e.g. default male "v1" selected
     * while voiceMaleName is "v2" writes null.
     */
    public final void changeVoiceSelected(SpeechActivity activity, TextView textView, boolean isMaleVoice) {
        Voice voice = getSelectedVoice(voiceByLabel, spinnerVoice);
        if (voice == null) {
            return;
        }
        final SpeechParams params = SpeechEngine.activeParams;
        String name = voice.getName();
        String value;
        if (isMaleVoice) {
            final String defaultVoiceMale = params.defaultVoiceMale;
            if (defaultVoiceMale != null && defaultVoiceMale.equals(name)) {
                name = null;
            }
            value = params.voiceMaleName;
            if (!Objects.equals(value, name)) {
                value = name;
                final SharedPreferences.Editor editor = activity.getSharedPreferences("prefsSpeech", MODE_PRIVATE).edit();
                editor.putString("voiceMaleName", name);
                editor.commit();
            }
            params.voiceMaleName = name;
        } else {
            final String defaultVoiceFemale = params.defaultVoiceFemale;
            if (defaultVoiceFemale != null && defaultVoiceFemale.equals(name)) {
                name = null;
            }
            value = params.voiceFemaleName;
            if (!Objects.equals(value, name)) {
                value = name;
                final SharedPreferences.Editor editor = activity.getSharedPreferences("prefsSpeech", MODE_PRIVATE).edit();
                editor.putString("voiceFemaleName", name);
                editor.commit();
            }
            params.voiceFemaleName = name;
        }
        // The label is refreshed from the updated params, so it shows the default name when null
        // was stored.
        showVoiceName(textView, isMaleVoice);
    }

    public final void changeEngineSelected(Context context, Locale locale, SpeechParams useParams) {
        Log.d(LOG_LABEL, "changeEngineSelected: " + useParams);
        // The init callback is set before initialization starts, so it is in place whenever the
        // new engine reports completion.
        SpeechEngine.onInitCallback = new TtsInitCallback(this, locale, useParams);
        SpeechEngine.tryInitializeTextToSpeech(context, locale, useParams);
    }
}
