/*
 * Plays a list of speech steps one at a time through the shared SpeechEngine, and exposes a static
 * current player. prepare saves the engine's voice, rate and pitch, resolves the steps' voice tags
 * into Voice objects, and starts step 0. playStep applies a step's @s commands, speaks its text,
 * and installs engine hooks that SpeechPlayerCallback uses to advance or stop. stop clears those
 * hooks, runs the done action once, and restores the saved settings. index is -1 before playing,
 * the step number while playing, and -2 after stop.
 */
package app.speech;

import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.remote.ViewUtils;
import app.logging.LogUtils;
import task.IndexedTask;
import app.voice.VoiceOption;

public final class SpeechManager {

    public final int sessionId;
    public final int itemIndex;

    /**
     * When no viewUpdater is set, playStep installs this as the engine's stop-speaking hook.
     */
    public BatteryRefreshTask onStartAction;
    /**
     * The mode 0 callback runs this after each finished step, and stop runs it once more before
     * clearing every action.
     */
    public Runnable onDoneAction;
    public BatteryRefreshTask onStopAction;
    /**
     * When set, playStep installs an IndexedTask as the stop-speaking hook in place of
     * onStartAction.
     */
    public SpeechTextUpdater viewUpdater;
    /**
     * Milliseconds of silence played between steps via SpeechEngine.playSilence.
     */
    public final int pauseMs;
    public final VoiceOption[] steps;
    /**
     * Holds the distinct non-null tags of all steps, or null when no step has any; it is built
     * once in the constructor.
     */
    public final String[] voiceNames;
    public HashMap voiceMap;

    /**
     * Holds engine settings saved by prepare; stop restores them and then clears this field.
     */
    public SpeechParams playbackState;
    public int index = -1;

    /**
     * HighlightTextRunnable uses this colour for the piece currently spoken.
     */
    public static int highlightColor = Color.GREEN;

    /**
     * Joins a[1] onward with single spaces, skipping null entries, and returns null when nothing
     * remains. For example, {"T", null, "a", "b"} gives "a b", while {"T"} or an empty array gives
     * null.
     */
    public static String joinAfterFirst(final String[] a) {
        StringBuilder b = null;
        String text = null;
        for (int i = 1, length = a.length - 1; i <= length; ++i) {
            final String part = a[i];
            if (part == null) {
                continue;
            }
            if (b == null) {
                b = new StringBuilder();
            } else {
                b.append(' ');
            }
            b.append(part);
        }
        if (b != null) {
            text = b.toString();
        }
        return text;
    }

    /**
     * This is the player that isPlaying, stopCurrent and reset act on; it is not assigned in this
     * class.
     */
    public static SpeechManager current;

    public SpeechManager(final int sessionId, final int itemIndex,
            final VoiceOption[] steps, final int pauseMs) {
        this.sessionId = sessionId;
        this.itemIndex = itemIndex;
        this.pauseMs = pauseMs;
        this.steps = steps;
        // The set removes duplicate tags; step.tags is cast to String[], so any other type throws.
        Set<String> h = null;
        for (VoiceOption step : steps) {
            if (step == null) {
                continue;
            }
            final String[] arguments = (String[]) step.tags;
            if (arguments != null) {
                for (String argument : arguments) {
                    if (argument == null) {
                        continue;
                    }
                    if (h == null) {
                        h = new HashSet<String>();
                    }
                    h.add(argument);
                }
            }
        }
        // The array's order follows the HashSet, not the order of the steps.
        voiceNames = h == null ? null : h.toArray(new String[0]);
    }

    /**
     * This is true only while a step plays and another follows; during the last step it is false,
     * unlike isActive.
     */
    public static boolean isPlaying() {
        final SpeechManager player = current;
        return player != null && player.hasNext();
    }

    /**
     * Stops the current player only while one of its steps plays, so other speech is left alone.
     */
    public static void stopCurrent() {
        final SpeechManager player = current;
        if (player != null && player.isActive()) {
            player.stop();
        }
    }

    /**
     * True while a step plays, the last one included.
     */
    public final boolean isActive() {
        return this.index >= 0;
    }

    /**
     * With 3 steps, index 0 or 1 gives true, while index 2, -1 or -2 gives false.
     */
    public final boolean hasNext() {
        final int index = this.index;
        return index >= 0 && index < this.steps.length - 1;
    }

    /**
     * Drops the cached voices so the next prepare resolves them again, and forgets the current
     * player without stopping it.
     */
    public static void reset() {
        final SpeechManager player0 = current;
        if (player0 != null) {
            player0.voiceMap = null;
        }
        current = null;
    }

    public final void playStep() {
        // Pre-increment takes index from -1 to 0 when called from prepare, or to the next step
        // from the callback; there is no bounds check, so callers test for a next step first.
        final int index = ++this.index;
        LogUtils.logNumber(index, "play: ", "SpeechDialogPlayer___");
        if (this.viewUpdater != null) {
            // With a view updater, the hook is an IndexedTask built from this step's index, mode 2
            // and this player.
            SpeechEngine.onStopSpeaking = new IndexedTask(index, 2, this);
        } else {
            SpeechEngine.onStopSpeaking = this.onStartAction;
        }
        // Both hooks are reinstalled every step. onStopped uses mode 0, which advances or stops.
        // onQueueDone uses mode 1, which runs onStopAction and stops.
        SpeechEngine.onStopped = new SpeechPlayerCallback(this, 0);
        SpeechEngine.onQueueDone = new SpeechPlayerCallback(this, 1);
        final VoiceOption step = this.steps[index];
        final Map voiceMap = this.voiceMap;
        final LinkedHashMap x = SpeechVoices.voiceNames;
        Log.d("SpeechVoice___", "speakVoiceDialog: " + step);
        final String[] tags = (String[]) step.tags;
        // Tags are filtered by the "@s" prefix before being read as commands; steps without tags
        // skip straight to speaking.
        final String[] a = tags == null ? null : VoiceOption.filterPrefix("@s", tags);
        String utterance = null;
        if (a != null) {
            for (int i = 0, count = a.length; i < count; ++i) {
                final String command = a[i];
                if (command == null) {
                    continue;
                }
                // Commands are matched by substring in this order: @sr sets rate, @sp sets pitch,
                // and @sv picks a voice. A value of 0 or less from extractFloat is ignored. The
                // settings stay in effect for later steps until stop restores them.
                if (command.contains("@sr")) {
                    final float speechRate = ViewUtils.extractFloat(command);
                    if (speechRate > 0.0f) {
                        Log.d("SpeechEngine___", "setTTSSpeechRate: " + speechRate);
                        SpeechEngine.tts.setSpeechRate(speechRate);
                    }
                } else if (command.contains("@sp")) {
                    final float speechPitch = ViewUtils.extractFloat(command);
                    if (speechPitch > 0.0f) {
                        Log.d("SpeechEngine___", "setTTSSpeechPitch: " + speechPitch);
                        SpeechEngine.tts.setPitch(speechPitch);
                    }
                } else if (voiceMap != null && command.contains("@sv")) {
                    final Voice voice = (Voice) voiceMap.get(command);
                    if (voice != null) {
                        SpeechEngine.setVoiceIfChanged(voice);
                    }
                }
            }
        }
        // A step with null text still applies its settings but speaks nothing.
        utterance = (String) step.text;
        if (utterance != null) {
            SpeechEngine.speakText(utterance);
        }
    }

    /**
     * Runs onDoneAction once, then drops every action and hook, so later engine callbacks cannot
     * reach this player.
     */
    public final void stop() {
        Log.d("SpeechDialogPlayer___", "stop: " + this.index);
        // The hooks are cleared before stopSpeaking is called, so stopping the speech does not run
        // this player's callbacks.
        SpeechEngine.onStopSpeaking = null;
        SpeechEngine.onStopped = null;
        SpeechEngine.onQueueDone = null;
        if (this.onDoneAction != null) {
            this.onDoneAction.run();
        }
        this.onStartAction = null;
        this.viewUpdater = null;
        this.onDoneAction = null;
        this.onStopAction = null;
        // -2 makes isActive and hasNext false, so stopCurrent and isPlaying ignore this player
        // from now on.
        this.index = -2;
        SpeechEngine.stopSpeaking();
        // The saved settings are restored only if prepare ran and the engine exists; clearing
        // playbackState makes a second stop skip this block.
        if (this.playbackState != null && SpeechEngine.tts != null) {
            final LinkedHashMap x = SpeechVoices.voiceNames;
            final String defaultVoice = this.playbackState.voiceName;
            if (defaultVoice != null) {
                SpeechEngine.changeVoice(SpeechEngine.tts, defaultVoice);
            }
            final float speechRate = this.playbackState.speechRate;
            Log.d("SpeechEngine___", "setTTSSpeechRate: " + speechRate);
            SpeechEngine.tts.setSpeechRate(speechRate);
            final float speechPitch = this.playbackState.speechPitch;
            Log.d("SpeechEngine___", "setTTSSpeechPitch: " + speechPitch);
            SpeechEngine.tts.setPitch(speechPitch);
            this.playbackState = null;
        }
    }

    /**
     * Stops any speech, then records the engine's current voice name as the state that stop
     * restores. Rate and pitch come from activeParams when they are in use, and are 1.0 each
     * otherwise.
     */
    public final void prepare() {
        SpeechEngine.stopSpeaking();
        final TextToSpeech tts = SpeechEngine.tts;
        final String defaultVoice = (tts == null) ? null : tts.getVoice() == null ? null : tts.getVoice().getName();
        float speechRate = SpeechEngine.activeParams.isUseParams() ? SpeechEngine.activeParams.speechRate : 1.0f;
        final float speechPitch = SpeechEngine.activeParams.isUseParams() ? SpeechEngine.activeParams.speechPitch : 1.0f;
        final SpeechParams playbackState = new SpeechParams();
        playbackState.voiceName = defaultVoice;
        playbackState.speechRate = speechRate;
        playbackState.speechPitch = speechPitch;
        this.playbackState = playbackState;
        final String[] voiceNames = this.voiceNames;
        // Voices are resolved once per player; later prepare calls reuse voiceMap until reset
        // clears it.
        if (voiceNames != null && this.voiceMap == null) {
            final LinkedHashMap x = SpeechVoices.voiceNames;
            final String[] abbreviations = VoiceOption.collectPrefix("@s", voiceNames);
            HashMap voiceMap = null;
            if (abbreviations != null) {
                for (String abbreviation : abbreviations) {
                    Voice voice = null;
                    // A voice that is not found falls through to the next kind, ending at the male voice
                    switch (abbreviation) {
                        // Each case tries the user-chosen name and then the default name. For
                        // example, when no voice is found for @svjf, control tries the @svjm
                        // names, then @svf, then the default case.
                        case "@svjf": {
                            String name = SpeechEngine.activeParams.voiceJungFemaleName;
                            if (name == null) {
                                name = SpeechEngine.activeParams.defaultVoiceJungFemale;
                            }
                            voice = name == null ? null : SpeechEngine.findVoice(name);
                            if (voice != null) {
                                break;
                            }
                        }
                        case "@svjm": {
                            String name = SpeechEngine.activeParams.voiceJungMaleName;
                            if (name == null) {
                                name = SpeechEngine.activeParams.defaultVoiceJungMale;
                            }
                            voice = name == null ? null : SpeechEngine.findVoice(name);
                            if (voice != null) {
                                break;
                            }
                        }
                        case "@svf": {
                            String name = SpeechEngine.activeParams.voiceFemaleName;
                            if (name == null) {
                                name = SpeechEngine.activeParams.defaultVoiceFemale;
                            }
                            voice = name == null ? null : SpeechEngine.findVoice(name);
                            if (voice != null) {
                                break;
                            }
                        }
                        // Any tag not matched above ends here, which is also where every
                        // fall-through finishes.
                        default: {
                            String name = SpeechEngine.activeParams.voiceMaleName;
                            if (name == null) {
                                name = SpeechEngine.activeParams.defaultVoiceMale;
                            }
                            voice = name == null ? null : SpeechEngine.findVoice(name);
                            break;
                        }
                    }
                    // Unresolved tags get no entry, and voiceMap stays null if none resolve.
                    if (voice != null) {
                        if (voiceMap == null) {
                            voiceMap = new HashMap();
                        }
                        voiceMap.put(abbreviation, voice);
                    }
                }
            }
            this.voiceMap = voiceMap;
        }
        // Resetting to -1 makes playStep start at step 0, even after an earlier stop set -2.
        this.index = -1;
        this.playStep();
    }
}
