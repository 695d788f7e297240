/*
 * Opens speech-related system screens or shows speech diagnostics, according to kind. Kinds 0 and
 * 3 start the accessibility and voice-input settings. Kind 1 starts the TTS data installer and
 * kind 2 tries a list of voice-search settings activities. Kind 4 gathers engine, locale and voice
 * counts into an ordered map, logs them and shows them as lines. Any other kind starts the speech
 * recognizer.
 */
package app.speech;

import android.content.ComponentName;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.View;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.remote.ViewUtils;
import vellavio.battery.AppMain;
import vellavio.battery.R;
import vellavio.battery.SpeechActivity;

/** SpeechActivity */
@SuppressWarnings({"UnnecessaryInterfaceModifier", "UnnecessaryCallToStringValueOf", "ConstantConditions", "UnnecessaryUnboxing"})
public final class SpeechClickListener implements View.OnClickListener {

    /* 0 - accesibilitySettings
     * 1 - voiceInstall
     * 2 - voiceSettings
     * 3 - voiceSettings2
     * 4 - debugClick
     * 5 - startSpeechRecognizer */
    public final int kind;
    // The screen used to start activities and to show messages.
    public final SpeechActivity activity;

    public SpeechClickListener(final SpeechActivity context, final int kind) {
        this.kind = kind;
        this.activity = context;
    }

    // Kind is fixed to 4, and only the second argument is kept as the activity.
    public SpeechClickListener(final SpeechActivity context, final SpeechActivity activity) {
        this.kind = 4;
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final Intent intent;
        final SpeechActivity activity = this.activity;
        switch (kind) {
        case 0:
            intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
            activity.startActivity(intent);
            break;
        case 1:
            // Offline, the user is warned, but the installer is still started.
            if (!AppMain.isActiveNetworkAvailable(activity)) {
                ViewUtils.showMessage(activity, String.valueOf(activity.getString(R.string.textVoiceInstallOffline)));
            }
            intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            activity.startActivity(intent);
            break;
        case 2:
            // Tried in this order; the first component that starts ends the loop.
            final ComponentName componentNames[] = {
                new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.settingsui.VoiceSearchPreferences"),
                new ComponentName("com.google.android.voicesearch", "com.google.android.voicesearch.VoiceSearchPreferences"),
                new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.VoiceSearchPreferences"),
                new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.velvet.ui.settings.VoiceSearchPreferences")
            };
            for (final ComponentName componentName : componentNames) {
                final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boolean started = false;
                try {
                    mainIntent.setComponent(componentName);
                    activity.startActivity(mainIntent);
                    // Set only when startActivity returned without throwing. A missing component
                    // throws, and the next candidate is tried.
                    started = true;
                    Log.d("SpeechEngine___", "startActivity: " + componentName);
                } catch (Exception e) {
                    Log.e("SpeechEngine___", "startActivity: ", e);
                }
                // If no candidate starts, the only trace is the logged exceptions.
                if (started) break;
            }
            break;
        case 3:
            intent = new Intent(android.provider.Settings.ACTION_VOICE_INPUT_SETTINGS);
            activity.startActivity(intent);
            break;
        case 4:
            // LinkedHashMap keeps insertion order, so the log and the shown lines follow the order
            // of the put calls below.
            final Map<String, Object> map = new LinkedHashMap<>();

            map.put("TTS start status", SpeechEngine.statusName(SpeechEngine.initStatus));
            map.put("TTS start time", ViewUtils.formatSeconds(SpeechEngine.readyTime) + "s");
            map.put("TTS text status", SpeechEngine.statusName(SpeechEngine.forcedStatus));
            map.put("TTS text time", ViewUtils.formatSeconds(SpeechEngine.lastTimeMillis) + "s");
            map.put("TTS last text", SpeechEngine.lastText);
            // Engine, locale and voice entries are added only when a TTS instance exists;
            // otherwise the five status lines above are all that is shown.
            if (SpeechEngine.tts != null) {
                final Collection<TextToSpeech.EngineInfo> engines = SpeechEngine.tts.getEngines();
                final int enginesCount = ViewUtils.sizeOf(engines);

                final String defaultName = SpeechEngine.tts.getDefaultEngine();
                TextToSpeech.EngineInfo activeEngine = null;
                if (defaultName != null) {
                    for (final TextToSpeech.EngineInfo engine : engines) {
                        // Names are compared ignoring case, and null entries are skipped.
                        if (engine != null && defaultName.equalsIgnoreCase(engine.name)) {
                            activeEngine = engine;
                            break;
                        }
                    }
                }
                // no engine matches the default name: take the first one
                if (activeEngine == null) {
                    activeEngine = ViewUtils.firstOf(engines);
                }

                final Collection<Locale> locales = SpeechEngine.tts.getAvailableLanguages();
                final int localesCount = ViewUtils.sizeOf(locales);

                final Collection<Voice> voices = SpeechEngine.tts.getVoices();
                final int voicesCount = ViewUtils.sizeOf(voices);

                int voicesLocal = 0;
                int voicesInstalled = 0;
                // Voices are counted only when the size is positive. Local means no network
                // connection is needed, and installed is decided by SpeechVoices.isInstalled.
                if (voicesCount > 0) {
                    for (final Voice voice : voices) {
                        if (!voice.isNetworkConnectionRequired())
                            voicesLocal++;
                    }
                    for (final Voice voice : voices) {
                        if (SpeechVoices.isInstalled(voice))
                            voicesInstalled++;
                    }
                }

                map.put("TTS Engines size", enginesCount);

                map.put("defaultName", defaultName);
                if (defaultName != null) {
                    // A second pass finds the default engine's position in the list; it stays -1
                    // when the list is empty or no name matches.
                    final List<TextToSpeech.EngineInfo> engineList = SpeechEngine.tts.getEngines();
                    int defaultIdx = -1;
                    if (!ViewUtils.isNullOrEmpty(engineList)) {
                        final int size = engineList.size();
                        for (int idx = 0; idx < size; idx++) {
                            final TextToSpeech.EngineInfo info = engineList.get(idx);
                            if (info != null && defaultName.equalsIgnoreCase(info.name)) {
                                defaultIdx = idx;
                                break;
                            }
                        }
                    }
                    // Present only when a default name exists.
                    map.put("defaultIdx", defaultIdx);
                }
                if (activeEngine != null) {
                    // Taken from the engine matched above or, failing that, from the first engine.
                    map.put("icon", Integer.valueOf(activeEngine.icon));
                    map.put("name", activeEngine.name);
                    map.put("label", activeEngine.label);
                }

                map.put("locales all", localesCount);
                map.put("voices all", voicesCount);
                map.put("voices installed", voicesInstalled);
                map.put("voices local", voicesLocal);
            }
            String joined = null;
            // Joins entries as key=value separated by ';', e.g. "voices all=3;voices local=1".
            if (!map.isEmpty()) {
                StringBuilder builder = null;
                for (final Map.Entry<String, Object> e : map.entrySet()) {
                    if (builder == null) {
                        builder = new StringBuilder();
                    } else {
                        builder.append(';');
                    }
                    builder.append(e.getKey() + "=" + e.getValue());
                }
                if (builder != null) {
                    joined = builder.toString();
                }
            }
            Log.d("SpeechEngine___", "getEngineDebugInfo: " + joined);
            // Each entry becomes "key:value", one per shown line, in map order.
            final String values[] = new String[map.size()];
            int i = 0;
            for (final Map.Entry<String, Object> e : map.entrySet()) {
                values[i] = e.getKey() + ":" + e.getValue();
                i++;
            }

            ViewUtils.showLines(activity, values);
            break;
        // startSpeechRecognizer
        default:
            // Covers kind 5 and any other value not listed above.
            SpeechEngine.startActivitySpeechRecognizer(activity);
        }
    }

}
