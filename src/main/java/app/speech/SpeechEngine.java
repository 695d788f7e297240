/*
 * Keeps one shared Android TextToSpeech engine and its settings in static fields, and routes all
 * speech, earcons and silences through it. initializeTextToSpeech marks initStatus as 100 and
 * creates the engine with a TtsInitListener. onInitTextToSpeech takes the init status. On success
 * it stores the status, saves the engine's starting voice in savedParams, applies app or user
 * settings according to activeParams.useParams, then falls back to a default or first available
 * locale, attaches a SpeechProgressListener and runs initCallback and the one-shot onInitCallback.
 * Each speak path first asks isSpeakAvailable, which requires activeParams, sound not off,
 * initStatus SUCCESS and a non-null engine. changeSoundOn and destroy switch the engine on and
 * off, and soundOff is persisted in the "prefsSpeech" preferences.
 */
package app.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import androidx.core.util.Consumer;
import vellavio.battery.AppMain;
import vellavio.battery.BatteryService;
import app.remote.ViewUtils;

/**
 * Every member is static, so callers use the class directly and never need an instance.
 */
public abstract class SpeechEngine {
    private static final String TAG = "SpeechEngine___";

    /**
     * Run at the end of both the success and the failure branch of onInitTextToSpeech, after
     * readyTime is set.
     */
    public static BatteryRefreshTask initCallback;
    /**
     * Voice the engine reported right after a successful init, before any app or user settings
     * were applied.
     */
    public static Voice savedVoice;
    /**
     * Snapshot of the engine's starting locale, engine name and voice name; it is only replaced
     * when the engine reported a voice at init.
     */
    public static SpeechParams savedParams;
    /**
     * Last known system default engine name; null until isDefaultEngineChanged first stores one.
     */
    public static String defaultEngine;
    /**
     * Number of voices the engine listed at the last successful init; 0 when the list is null.
     */
    public static int voiceCount;
    public static long lastTimeMillis;
    /**
     * Read by getSpeakingText as a full utterance id that still carries its "uid_text_" or
     * "uid_earcon_" prefix.
     */
    public static String lastText;

    /**
     * startPulseEffect sets this hook to a listener tied to the clicked icon.
     */
    public static Runnable onStopSpeaking;
    /**
     * stopSpeaking runs this hook only after it actually stopped an ongoing utterance.
     */
    public static Runnable onStopped;
    /**
     * startPulseEffect makes this the same listener instance as onStopped.
     */
    public static Runnable onQueueDone;
    public static SpeechCallbackListener onSpeechStart;
    public static SpeechCallbackListener onSpeechEnd;
    /**
     * Error hook; nothing in this class invokes it.
     */
    public static SpeechCallbackListener onSpeechError;

    /**
     * When true, a successful init also dumps engine, voice and locale details to the log and
     * plays a test earcon and text.
     */
    public static boolean debugLog;
    /** package name passed to addEarcon */
    public static String earconPackage;

    /**
     * Localized texts below stay null until loadStrings fills them from resources.
     */
    public static String[] hourUnit;
    public static String noneText;
    public static String dateText;
    public static String runAtText;
    public static String nextManyText;
    public static String lastEventText;
    public static String lastEventFewDaysText;
    public static String dateAgoText;
    public static String periodText;
    public static String hour24Text;
    public static String hourLabelText;

    /**
     * Must be set before changeSoundOn, clearPreferences, initializeDefaultDialogVoices or a
     * successful init run, because those read it without a null check. isSpeakAvailable and
     * isSoundOn treat null as sound off.
     */
    public static SpeechParams activeParams;
    /**
     * Null before the first initializeTextToSpeech and again after destroy.
     */
    public static TextToSpeech tts;
    /** set using setLanguage */
    public static Locale appLocale;
    /** time of the last onInit result */
    public static long readyTime;

    /**
     * Spoken by speakVoiceTest, each followed by a 500 ms silence.
     */
    public static final String[] testNumbers = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
    /**
     * English fallbacks used until loadStrings replaces them with resource texts.
     */
    public static String hourText = "Hour";
    public static String successText = "Success";
    public static String failureText = "Failure";
    public static String soundSettingsText = "Sound Settings";
    public static String onText = "On";
    public static String offText = "Off";
    public static String defaultText = "default";

    /** -2: not initialized, 100: initializing, otherwise the onInit status */
    public static int initStatus = -2;
    /**
     * A value of -1 makes updateSoundIcon show the -1 state whatever initStatus holds; destroy
     * resets it to -2.
     */
    public static int forcedStatus = -2;
    /**
     * One-shot hook: a successful init passes it the engine and then clears it. A failed init
     * neither runs nor clears it, so it waits for the next successful init.
     */
    public static Consumer onInitCallback = null;

    /**
     * Both arrays are only used for logLocaleInfo output when debugLog is on.
     */
    public static final Locale[] debugLanguages;
    public static final Locale[] debugLocales;

    static {
        Locale polish = new Locale("pl");
        new Locale("es");
        new Locale("pt");
        new Locale("ru");
        new Locale("uk");
        new Locale("ar");
        new Locale("tr");
        new Locale("id");
        new Locale("th");
        Locale polishPoland = new Locale("pl", "PL");
        // Language-only locales match voices of any country in logLocaleInfo, while debugLocales
        // below also require the country.
        debugLanguages = new Locale[] { Locale.ENGLISH, polish, Locale.GERMAN };
        debugLocales = new Locale[] { Locale.US, Locale.UK, polishPoland, Locale.GERMANY };
    }

    /**
     * Chooses the sound icon and its accessibility text from the effective init status and pushes
     * the current sound on/off state to BatteryService.
     */
    public static void updateSoundIcon(ImageView imageView) {
        int status = (forcedStatus == -1) ? -1 : initStatus;

        // Four image ids: one for -2 (not initialized), one for -1, one for 0 (SUCCESS) and one
        // for any other value, such as 100 while initializing.
        int imageId = status != -2 ? status != -1 ? status != 0 ? 2131231361 : 2131231358 : 2131231220 : 2131231362;

        Context context = imageView.getContext();
        // A successful engine without a BatteryService monitor gets a separate image id.
        if (status == 0 && BatteryService.monitor == null) imageId = 2131231360;

        BatteryService.updateSoundState(context, isSoundOn());

        ViewUtils.setImage(imageId, imageView);
        // The description says the on text only for status 0, so an initializing engine (100)
        // reads as off.
        imageView.setContentDescription(soundSettingsText + " : " + (status == 0 ? onText : offText));
    }

    /**
     * Applies the user's saved locale, voice, rate and pitch in that order, so a named voice is
     * chosen after the locale that could have replaced it.
     */
    public static void setTTSUserParams(SpeechParams params, TextToSpeech textToSpeech) {
        Log.d(TAG, "setTTSUserParams: " + params);
        Locale locale = params.locale;
        if (locale != null) {
            setTTSLocale(textToSpeech, locale);
        }
        String s = params.voiceName;
        if (s != null) {
            Log.d(TAG, "setTTSVoiceIfNeeded: " + s);
            Voice voice = textToSpeech.getVoice();
            // Skips the lookup when the current voice already has this name, compared ignoring
            // case.
            if (voice == null || !s.equalsIgnoreCase(voice.getName())) {
                changeVoice(textToSpeech, s);
            }
        }
        float f = params.speechRate;
        // Rate and pitch of 0 or less mean not set, so the engine keeps its current value.
        if (f > 0f) textToSpeech.setSpeechRate(f);
        f = params.speechPitch;
        if (f > 0f) textToSpeech.setPitch(f);
    }

    /**
     * Looks up the voice by name, ignoring case, and keeps the first match. An empty voice list or
     * no match leaves the current voice unchanged.
     */
    public static void changeVoice(TextToSpeech textToSpeech, String voiceName) {
        Log.d(TAG, "changeVoice: " + voiceName);
        Collection<Voice> voices = textToSpeech.getVoices();
        if (ViewUtils.isEmpty(voices)) return;
        LinkedHashMap voiceNames = SpeechVoices.voiceNames;
        Voice voice = null;
        for (Voice aVoice : voices) {
            if (aVoice != null) {
                String name = aVoice.getName();
                if (voiceName.equalsIgnoreCase(name)) {
                    voice = aVoice;
                    break;
                }
            }
        }
        if (voice == null) {
            return;
        }
        setTTSVoice(textToSpeech, voice);
    }

    /**
     * Returns false without touching the engine unless initStatus is SUCCESS; otherwise it reports
     * whether setVoice returned SUCCESS.
     */
    public static boolean setTTSVoice(TextToSpeech tts, Voice voice) {
        if (!isTTSInitializedWithSuccess()) return false;
        int setVoice = tts.setVoice(voice);
        Log.d(TAG, "setTTSVoice: " + voice + "___" + statusName(setVoice));
        if (setVoice == TextToSpeech.SUCCESS) return true;
        return false;
    }

    /**
     * Requires a non-null engine. The voice is skipped when it is the same object as the current
     * one or has the same name ignoring case.
     */
    public static void setVoiceIfChanged(Voice voice) {
        TextToSpeech textToSpeech = tts;
        Voice current = textToSpeech.getVoice();
        if (current != null && (current == voice || voice.getName().equalsIgnoreCase(current.getName()))) {
            return;
        }
        setTTSVoice(textToSpeech, voice);
    }

    /**
     * A 500 ms silence follows every entry, even a null or empty one that is not spoken, so the
     * gaps stay even. The eleven test numbers queue eleven texts and eleven silences.
     */
    public static void speakTexts(String[] texts) {
        for (String text : texts) {
            if (text != null && !text.isEmpty()) speakText(text);
            playSilence(500);
        }
    }

    /**
     * QUEUE_ADD appends behind queued utterances. The id is "uid_text_" plus the text, so
     * getSpeakingText can recover the text, and two identical texts share one id.
     */
    public static boolean speakText(String text) {
        if (!isSpeakAvailable()) return false;

        String ttsID = "uid_text_" + text;
        int speak = tts.speak(text, TextToSpeech.QUEUE_ADD, null, ttsID);
        Log.d(TAG, "speakText: " + ttsID + "___" + statusName(speak));
        if (speak == TextToSpeech.SUCCESS) return true;
        return false;
    }

    /**
     * Speaks the current voice's language and country, each named in that voice's own locale, then
     * counts from 0 to 10. Nothing is spoken when no voice is set.
     */
    public static void speakVoiceTest() {
        Voice voice = tts.getVoice();
        Log.d(TAG, "speakVoiceTest" + voice);
        if (voice == null) return;

        Locale locale = voice.getLocale();
        String language = locale.getDisplayLanguage(locale);
        String country = locale.getDisplayCountry(locale);

        speakText(language);

        // A language-only voice has an empty country name, so only the language is spoken.
        if (!ViewUtils.isEmptyText(country)) {
            speakText(country);
        }

        speakTexts(testNumbers);
    }

    public static void startActivitySpeechRecognizer(Activity context) {
        Log.d(TAG, "startActivitySpeechRecognizer");
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Yeah here");
        // Request code 30000 is what the activity receives in onActivityResult for this
        // recognition.
        context.startActivityForResult(intent, 30000, null);
    }

    public static void stopSpeaking() {
        Log.d(TAG, "stopQueue:  ");
        // Returns early when the engine is not ready or nothing is playing, so the stop hooks only
        // fire for speech that was interrupted.
        if (!isTTSInitializedWithSuccess() || !tts.isSpeaking()) return;

        stopQueue(tts);
        if (onStopped != null) {
            onStopped.run();
        }
        if (onSpeechEnd != null) {
            onSpeechEnd.run();
        }
    }

    public static void stopQueue(TextToSpeech tts1) {
        int result = tts1.stop();
        Log.d(TAG, "stopQueue: " + statusName(result));
    }

    /**
     * Returns true only when an animation was running. In that case the view gets a fixed image
     * before the animation is cleared.
     */
    public static boolean stopIconAnimation(ImageView imageView) {
        if (ViewUtils.hasAnimation(imageView)) {
            ViewUtils.setImageRes(2131231354, imageView);
            imageView.clearAnimation();
            return true;
        }
        return false;
    }

    /**
     * Turning sound on starts a new engine on the application context, and any start error is
     * shown to the user. Turning it off shuts the engine down.
     */
    public static void changeSoundOn(Context context, boolean on) {
        Log.d(TAG, "changeSoundOn: " + on);
        Context context1 = context.getApplicationContext();
        if (on) {
            String errorMessage = tryInitializeTextToSpeech(context1, AppMain.appLocale, activeParams);
            if (errorMessage != null) {
                ViewUtils.showMessage(context, errorMessage);
            }
        } else {
            destroy();
        }
        SpeechParams params = activeParams;
        boolean soundOff = !on;

        // Writes the preference only when the value changes; commit writes synchronously before
        // the in-memory flag is updated.
        if (params.soundOff != soundOff) {
            SharedPreferences preferences = context1.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("soundOff", soundOff);
            editor.commit();
        }

        params.soundOff = soundOff;

        BatteryService.updateSoundState(context1, on);
    }

    /**
     * Records the current system default engine and reports whether it differs from the stored
     * name. The first call, with nothing stored, counts as a change. A stored "a" against a
     * current "A" counts as unchanged because the comparison ignores case.
     */
    public static boolean isDefaultEngineChanged(TextToSpeech tts) {
        String engineName1 = tts.getDefaultEngine();
        String engine = defaultEngine;
        if (engine == null) {
            Log.d(TAG, "checkDefaultEngineChange.change.new: " + engineName1);
            defaultEngine = engineName1;
            return true;
        }
        boolean equals = engine.equalsIgnoreCase(engineName1);
        if (equals) {
            Log.d(TAG, "checkDefaultEngineChange.equal: " + engineName1);
            return false;
        }

        Log.d(TAG, "checkDefaultEngineChange.change.update: " + defaultEngine + " -> " + engineName1);
        defaultEngine = engineName1;
        return true;
    }

    public static void checkVoiceInstalled(Context context, Voice var) {
        boolean b = SpeechVoices.isInstalled(var);
        Log.d(TAG, "checkVoiceInstalled: " + b);
        // The missing-voice message is shown only offline; online the engine can fetch the voice.
        if (!b && !AppMain.isActiveNetworkAvailable(context)) {
            ViewUtils.showMessage(context, context.getString(2131755421));
        }
    }

    /**
     * Empties every key in "prefsSpeech", then reloads activeParams so the in-memory settings
     * match the cleared store.
     */
    public static void clearPreferences(Context context) {
        Log.d(TAG, "clearPreferences.old: " + SpeechEngine.activeParams);

        SpeechParams params = SpeechEngine.activeParams;
        SharedPreferences.Editor editor = context.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        params.load(context);

        Log.d(TAG, "clearPreferences.new: " + SpeechEngine.activeParams);
    }

    /**
     * Stops the queue before shutdown. Resetting both statuses to -2 makes
     * isTTSInitializedWithSuccess false. A second call finds tts null and only resets the
     * statuses.
     */
    public static void destroy() {
        Log.d(TAG, "destroy");
        if (tts != null) {
            stopQueue(tts);
            tts.shutdown();
            tts = null;
        }
        initStatus = -2;
        forcedStatus = -2;
    }

    /**
     * Requires a non-null engine. Returns the first voice whose name matches ignoring case, or
     * null when there are no voices or no match.
     */
    public static Voice findVoice(String name) {
        Collection<Voice> voices = tts.getVoices();
        if (ViewUtils.isEmpty(voices)) return null;

        LinkedHashMap voiceNames = SpeechVoices.voiceNames;
        for (Voice voice : voices) {
            if (voice != null && name.equalsIgnoreCase(voice.getName())) return voice;
        }
        return null;
    }

    /**
     * Builds a log label of the form value:NAME, e.g. 1 gives "1:LANG_COUNTRY_AVAILABLE". Unknown
     * codes get LANG_UNKNOWN.
     */
    public static String languageStatusName(int status) {
        String name;
        switch (status) {
        case TextToSpeech.LANG_AVAILABLE:
            name = "LANG_AVAILABLE";
            break;
        case TextToSpeech.LANG_COUNTRY_AVAILABLE:
            name = "LANG_COUNTRY_AVAILABLE";
            break;
        case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
            name = "LANG_COUNTRY_VAR_AVAILABLE";
            break;
        case TextToSpeech.LANG_MISSING_DATA:
            name = "LANG_MISSING_DATA";
            break;
        case TextToSpeech.LANG_NOT_SUPPORTED:
            name = "LANG_NOT_SUPPORTED";
            break;
        default:
            name = "LANG_UNKNOWN";
            break;
        }
        return status + ":" + name;
    }

    /**
     * Precedence: the user's engine when params are in use and it is named, then the cached
     * default engine, then the engine's own default query.
     */
    public static String getEngineName(SpeechParams params, TextToSpeech tts) {
        if (params.isUseParams()) {
            String name = params.engineName;
            if (name != null) return name;
        }
        String name = defaultEngine;
        if (name != null) return name;
        name = tts.getDefaultEngine();
        return name;
    }

    /**
     * Returns null when none of the sources below gives a locale.
     */
    public static Locale getCurrentLocale() {
        // Locale precedence: the last locale that was set successfully, then the current voice's
        // locale, then the user's locale for useParams 1.
        if (appLocale != null) return appLocale;

        if (tts != null) {
            Voice voice = tts.getVoice();
            Locale locale = (voice == null) ? null : voice.getLocale();
            if (locale != null) return locale;
        }

        // useParams 1: the user's locale from the params
        if (activeParams != null && activeParams.isUseParams() && activeParams.useParams == 1) return
                activeParams.locale;

        return null;
    }

    /**
     * Log label such as "-1:ERROR"; any code other than STOPPED, ERROR or SUCCESS is shown as
     * UNKNOWN.
     */
    public static String statusName(int status) {
        String name;
        switch (status) {
        case TextToSpeech.STOPPED:
            name = "STOPPED";
            break;
        case TextToSpeech.ERROR:
            name = "ERROR";
            break;
        case TextToSpeech.SUCCESS:
            name = "SUCCESS";
            break;
        default:
            name = "UNKNOWN";
            break;
        }
        return status + ":" + name;
    }

    /**
     * appLocale1 must be non-null. A default locale with the same language replaces it, so "de"
     * with default "de_AT" loads the de_AT voices, while "en" with "pl_PL" keeps "en".
     */
    public static void initializeDefaultDialogVoices(Resources er, Locale appLocale1, Locale appLocalDefault) {
        Log.d(TAG, "initializeDefaultDialogVoices1: " + appLocale1 + "___" + appLocalDefault);
        Locale locale = appLocale1;
        if (appLocalDefault != null && appLocale1.getLanguage().equalsIgnoreCase(appLocalDefault.getLanguage())) {
            locale = appLocalDefault;
        }
        Log.d(TAG, "initializeDefaultDialogVoices2: " + locale);

        activeParams.loadDefaultVoices(er, locale);
        // The four default voice names are collected only for the log line below.
        String[] a = new String[4];
        SpeechParams params = activeParams;
        a[0] = params.defaultVoiceMale;
        a[1] = params.defaultVoiceFemale;
        a[2] = params.defaultVoiceJungMale;
        a[3] = params.defaultVoiceJungFemale;

        Log.d(TAG, "initializeDefaultDialogVoices3: "
                + ViewUtils.join(';', a));
    }

    /**
     * Replaces the English fallbacks and fills the remaining text fields; call it before any of
     * those texts are spoken or shown.
     */
    public static void loadStrings(Resources res) {
        successText = res.getString(2131755461);
        failureText = res.getString(2131755460);
        res.getString(2131755472);
        hourText = res.getString(2131755416);
        res.getString(2131755414);
        soundSettingsText = res.getString(2131755466);
        onText = res.getString(2131755353);
        offText = res.getString(2131755352);
        hourUnit = ViewUtils.getStringArray(res, 2130903079);
        noneText = res.getString(2131755472);
        dateText = res.getString(2131755420);
        runAtText = res.getString(2131755181);
        nextManyText = res.getString(2131755178);
        lastEventText = res.getString(2131755415);
        lastEventFewDaysText = res.getString(2131755167);
        dateAgoText = res.getString(2131755342);
        periodText = res.getString(2131755188);
        hour24Text = res.getString(2131755191);
        hourLabelText = res.getString(2131755190);
        defaultText = res.getString(2131755387);
    }

    /**
     * Resets readyTime and sets initStatus to 100, so speak calls refuse until the init result
     * arrives. The listener keeps the start time so the wait can be measured.
     */
    public static void initializeTextToSpeech(Context context, Locale appLocaleT, SpeechParams paramsT) {
        Log.d(TAG, "initializeTextToSpeech.appLocale: " + appLocaleT + ".params:" + paramsT);

        readyTime = 0;
        initStatus = 100;

        long startTime = System.currentTimeMillis();
        TtsInitListener listener1 = new TtsInitListener(context, appLocaleT, startTime);

        // bind to the chosen engine only when its name has a non-whitespace character
        String text1 = paramsT.engineName;
        // trim() removes only characters up to the space character, so a name made of other
        // whitespace passes this check. The code-point loop then finds no non-whitespace and falls
        // through to the default engine.
        if (paramsT.isUseParams() && text1 != null && !text1.trim().isEmpty()) {
            int h = text1.length();

            int i;
            // Stepping by charCount keeps surrogate pairs together. The engine name is passed as
            // given, without trimming.
            for (int i1 = 0; i1 < h; i1 += Character.charCount(i)) {
                i = text1.codePointAt(i1);
                if (!Character.isWhitespace(i)) {
                    tts = new TextToSpeech(context, listener1, text1);
                    return;
                }
            }
        }

        tts = new TextToSpeech(context, listener1);
    }

    /**
     * Returns null when the engine was created. Otherwise it returns the exception's localized
     * message, which can itself be null.
     */
    public static String tryInitializeTextToSpeech(Context context, Locale appLocaleT, SpeechParams paramsT) {
        try {
            initializeTextToSpeech(context, appLocaleT, paramsT);
            return null;
        } catch (Exception ers1) {
            Log.e(TAG, "initializeTextToSpeechExce: ", ers1);
            return ers1.getLocalizedMessage();
        }
    }

    /**
     * Requires matching languages. After that, a source without a country matches any target, e.g.
     * "pl" matches "pl_PL". A source with a country matches a target with no country or the same
     * country, so "en_US" matches "en" but not "en_GB".
     */
    public static boolean isLocaleMatch(Locale source, Locale target) {

        boolean languageCompare = AppMain.isSameLanguage(source, target);
        if (!languageCompare) return false;

        boolean c = TextUtils.isEmpty(source.getCountry());
        if (c) return true;

        c = TextUtils.isEmpty(target.getCountry())
                || source.getCountry().equals(target.getCountry());
        return c;
    }

    /**
     * Logs a warning only when speaking is not possible.
     */
    public static boolean isSpeakAvailable() {
        boolean checkAvailable = activeParams != null && !activeParams.soundOff && isTTSInitializedWithSuccess();
        if (!checkAvailable) {
            Log.w(TAG, "isSpeakAvailable: " + checkAvailable);
        }
        return checkAvailable;
    }

    public static boolean isSoundOn() {
        SpeechParams params = activeParams;
        return params != null && !params.soundOff;
    }

    /**
     * Also false while sound is off or the engine is not ready, without asking the engine.
     */
    public static boolean isSpeaking() {
        if (!isSpeakAvailable()) return false;

        boolean speaking = tts.isSpeaking();
        if (speaking) {
            Log.d(TAG, "isSpeaking: " + speaking);
        }
        return speaking;
    }

    /** the icon startPulseEffect last attached the text hooks to */
    public static View speakingView;

    /**
     * Also guards getSpeakingText, which needs lastText to be non-null.
     */
    public static boolean hasSpeakingText() {
        return isSpeaking() && lastText != null;
    }

    /**
     * The last utterance id without its prefix: the spoken text, or the raw id of an earcon.
     */
    public static String getSpeakingText() {
        String text = lastText;
        if (text.startsWith("uid_text_")) return text.substring("uid_text_".length());
        if (text.startsWith("uid_earcon_")) return text.substring("uid_earcon_".length());
        return text;
    }

    /** Attaches the text hooks to the icon, as a click on a speak icon does. */
    public static void startPulseEffect(ImageView view) {
        speakingView = view;
        onStopSpeaking = new SpeechCallbackListener(2, view);
        // onQueueDone and onStopped share one listener instance, so a finished queue and a stop
        // reach the same hook.
        onQueueDone = onStopped = new SpeechCallbackListener(3, view);
    }

    /**
     * Compares by reference, so only the view last passed to startPulseEffect matches.
     */
    public static boolean isSpeakingTextView(View view) {
        return speakingView == view;
    }

    /**
     * False while initStatus is -2 (not initialized), 100 (initializing) or a failure code, and
     * also after the engine reference is cleared.
     */
    public static boolean isTTSInitializedWithSuccess() {
        boolean success = (initStatus == TextToSpeech.SUCCESS && tts != null);
        if (!success) {
            Log.w(TAG, "isTTSInitializedWthSuccess: " + success);
        }
        return success;
    }

    /**
     * voices must be non-null. The locale under test is the match source, so a language-only
     * locale counts voices of every country in that language.
     */
    public static void logLocaleInfo(TextToSpeech tts, Set<Voice> voices, Locale var) {
        int isAvailable = tts.isLanguageAvailable(var);
        String available = languageStatusName(isAvailable);

        int voicesCount = 0;
        for (Voice vari : voices) {
            boolean languageCompare = isLocaleMatch(var, vari.getLocale());
            if (languageCompare) {
                voicesCount++;
            }
        }
        Log.d(TAG, "TTS_INFO.locale:" + var + ".available:" + available + ".voices:" + voicesCount);
    }

    public static void onInitTextToSpeech(Context context, long startTime, int status, Locale appLocaleT) {
        // Measures the time from engine creation to this init result for the log.
        long wait = System.currentTimeMillis() - startTime;
        String msg = statusName(status);
        Log.d(TAG, "onInitTextToSpeech.status: " + msg + ".startTime:" + wait + "ms" + ".appLocale:" + appLocaleT + ".params:" + activeParams);
        // Success also needs a live engine and at least one installed engine. Otherwise the code
        // takes the failure branch, which stores the given status.
        if (status == TextToSpeech.SUCCESS && tts != null
                && !ViewUtils.isEmpty(tts.getEngines())) {
            TextToSpeech tts = SpeechEngine.tts;
            // The real status is stored before the voice is configured, as setTTSVoice needs it;
            // initCallback and onInitCallback still run after the setup below.
            SpeechEngine.initStatus = status;

            // Called first for its effect of updating defaultEngine, which getEngineName then
            // reads.
            SpeechEngine.isDefaultEngineChanged(tts);
            String engineName = getEngineName(activeParams, tts);

            voiceCount = ViewUtils.size(tts.getVoices());

            // remember the parameters the engine started with
            Voice vc = null;
            // If reading the voice fails, only the saved snapshot is skipped and setup continues.
            try {
                vc = tts.getVoice();
                SpeechEngine.savedVoice = vc;
            } catch (Exception e) {
                Log.e(TAG, "rememberTTSInitParams: ", e);
            }
            if (vc != null) {
                Locale locale = vc.getLocale();
                SpeechEngine.appLocale = locale;
                String name = SpeechEngine.savedVoice.getName();

                SpeechParams params = new SpeechParams();
                params.locale = locale;
                params.engineName = engineName;
                params.voiceName = name;

                savedParams = params;

                Log.d(TAG, "rememberTTSInitParams: " + SpeechEngine.savedParams);
            }

            // useParams 2: follow the app locale
            if (activeParams.useParams == 2) {
                setTTSAppParams(SpeechEngine.tts, appLocaleT);
            } else if (activeParams.isUseParams()) {
                setTTSUserParams(SpeechEngine.activeParams, SpeechEngine.tts);
            }

            // First fallback when no voice is set: the engine's default voice. If that is missing
            // or rejected, the device locale is used, but only when the engine supports it.
            if (SpeechEngine.tts.getVoice() == null) {
                TextToSpeech tts2 = SpeechEngine.tts;
                Log.d(TAG, "setTTSEngineDefaultParams");
                Voice defaultVoice = tts2.getDefaultVoice();
                boolean setLocale = true;
                if (defaultVoice != null) setLocale = !setTTSVoice(tts2, defaultVoice);
                if (setLocale) setTTSLocaleIfAvailable(tts2, Locale.getDefault());
            }
            if (SpeechEngine.tts.getVoice() == null) {
                // set first available
                TextToSpeech tts2 = SpeechEngine.tts;
                Log.d(TAG, "setTTSFirstParams: ");
                // Last resort: the first locale in the engine's available-language set.
                Locale locale = ViewUtils.first(tts2.getAvailableLanguages());
                if (locale != null) setTTSLocale(tts2, locale);
            }

            Log.d(TAG, "newUtteranceProgressListener");
            // The progress listener is attached after voice setup, before the callbacks run.
            SpeechEngine.tts.setOnUtteranceProgressListener(new SpeechProgressListener(context));

            SpeechEngine.readyTime = System.currentTimeMillis();
            if (SpeechEngine.initCallback != null) {
                SpeechEngine.initCallback.run();
            }

            // Reloads the local variable in case the voice setup steps replaced the shared engine.
            tts = SpeechEngine.tts;
            Consumer callback = SpeechEngine.onInitCallback;
            if (callback != null) {
                callback.accept(tts);
            }
            // Cleared after running, so each onInitCallback serves a single successful init.
            SpeechEngine.onInitCallback = null;

            BatteryService.updateSoundState(context, isSoundOn());

            // Everything below runs only in debug mode.
            if (!debugLog) return;

            TextToSpeech tts3 = SpeechEngine.tts;
            Locale appParamsLocale = activeParams.locale;
            // engines
            Log.d(TAG, "TTS_INFO.getDefaultEngine" + ":" + tts3.getDefaultEngine());
            for (TextToSpeech.EngineInfo engine : tts3.getEngines()) {
                Log.d(TAG, "TTS_INFO.getEngines" + ":" + engine);
            }

            // langs
            Log.d(TAG, "TTS_INFO.localesSize" + ":" + ViewUtils.size(tts3.getAvailableLanguages()));

            // voices
            Locale locale = Locale.getDefault();
            Log.d(TAG, "TTS_INFO.locale.default:" + locale);
            Set<Voice> voices3 = tts3.getVoices();
            int voicesSize = ViewUtils.size(voices3);
            Log.d(TAG, "TTS_INFO.voicesSize.all" + ":" + voicesSize);
            Log.d(TAG, "TTS_INFO.getDefaultVoice" + ":" + tts3.getDefaultVoice());
            Log.d(TAG, "TTS_INFO.getVoice" + ":" + tts3.getVoice());
            Log.d(TAG, "TTS_INFO.getMaxSpeechInputLength" + ":" + TextToSpeech.getMaxSpeechInputLength());

            // Locale counts are logged only when the engine lists at least one voice.
            if (voicesSize > 0) {
                if (locale != null) {
                    logLocaleInfo(tts3, voices3, locale);
                }
                if (appLocaleT != null) {
                    logLocaleInfo(tts3, voices3, appLocaleT);
                }
                if (appParamsLocale != null) {
                    logLocaleInfo(tts3, voices3, appParamsLocale);
                }

                for (Locale var : debugLanguages) {
                    logLocaleInfo(tts3, voices3, var);
                }

                for (Locale var : debugLocales) {
                    logLocaleInfo(tts3, voices3, var);
                }
            }

            // play the earcon of the first item with sound id 11
            SortedItem sound = null;
            SortedItem[] items = SortedItem.items;
            if (items != null) {
                for (SortedItem item : items) {
                    if (11 == item.soundId) {
                        sound = item;
                        break;
                    }
                }
            }
            // A value of 0 means no sound id 11 item was found; playEarcon returns false for 0 without
            // queuing anything.
            SpeechEngine.playEarcon(sound != null ? sound.soundRes : 0);
            // Queued behind the earcon and, like it, skipped when speaking is not available, e.g.
            // with sound off.
            speakText(SpeechEngine.successText);
            return;
        }

        Log.e(TAG, "onInitTextToSpeech.status: " + msg);
        // On failure only the status, readyTime and initCallback are updated; the engine reference
        // is kept.
        SpeechEngine.initStatus = status;
        SpeechEngine.readyTime = System.currentTimeMillis();
        if (SpeechEngine.initCallback != null) {
            SpeechEngine.initCallback.run();
        }
    }

    /**
     * Each call registers the resource under earconPackage with the id "uid_earcon_" plus the
     * resource id, then queues it behind pending speech. The same id goes into the bundle and the
     * utterance argument.
     */
    public static boolean playEarcon(int earconId) {
        if (earconId == 0) return false;

        if (!isSpeakAvailable()) return false;

        String earconID = "uid_earcon_" + earconId;
        int addEarcon = tts.addEarcon(earconID, earconPackage, earconId);
        Log.d(TAG, "addEarcon: " + earconID + "___" + statusName(addEarcon));

        final Bundle returnBundle = new Bundle();
        returnBundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, earconID);

        int playEarcon = tts.playEarcon(earconID, TextToSpeech.QUEUE_ADD, returnBundle, earconID);
        Log.d(TAG, "playEarcon: " + earconID + "___" + statusName(playEarcon));
        return playEarcon == TextToSpeech.SUCCESS;
    }

    /**
     * The id carries the delay, so every 500 ms silence shares "uid_silence_500".
     */
    public static boolean playSilence(int delay) {
        if (!isSpeakAvailable()) return false;

        String ttsID = "uid_silence_" + delay;
        int playSilence = tts.playSilentUtterance(delay, TextToSpeech.QUEUE_ADD, ttsID);
        Log.d(TAG, "playSilence: " + ttsID + "___" + statusName(playSilence));
        if (playSilence == TextToSpeech.SUCCESS) return true;
        return false;
    }

    /**
     * Tries the app locale, then en_US, then English. Rate and pitch are reset to 1.0 only when
     * one of them was set, e.g. an unsupported "pl" falls to en_US.
     */
    public static void setTTSAppParams(TextToSpeech tts, Locale appLocale1) {
        Log.d(TAG, "setTTSAppParams: " + appLocale1);
        // fall back to US English, then English
        if (!setTTSLocaleIfAvailable(tts, appLocale1)
                && !setTTSLocaleIfAvailable(tts, Locale.US)
                && !setTTSLocaleIfAvailable(tts, Locale.ENGLISH)) {
            return;
        }

        tts.setSpeechRate(1.0f);
        tts.setPitch(1.0f);
    }

    public static boolean setTTSLocale(TextToSpeech tts, Locale var) {
        int setLanguage = tts.setLanguage(var);
        Log.d(TAG, "setTTSLocale: " + var + "___" + languageStatusName(setLanguage));
        // Results of LANG_AVAILABLE (0) or above mean success, covering language, country and
        // variant matches. Negative results for missing data or no support leave appLocale
        // unchanged.
        if (setLanguage < TextToSpeech.LANG_AVAILABLE) return false;
        appLocale = var;
        return true;
    }

    /**
     * Checks availability first, so setLanguage is only called for locales the engine reports as
     * usable.
     */
    public static boolean setTTSLocaleIfAvailable(TextToSpeech tts, Locale var) {
        int isAvailable = tts.isLanguageAvailable(var);
        Log.d(TAG, "isLanguageAvailable: " + var + "___" + languageStatusName(isAvailable));
        if (isAvailable >= TextToSpeech.LANG_AVAILABLE) {
            return setTTSLocale(tts, var);
        }
        return false;
    }
}
