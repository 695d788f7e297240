/*
 * Routes spinner selections by caseIndex to one of three owners held as an untyped object. Kind 0
 * updates the editor's charge status image, kind 1 applies a chosen voice in SpeechActivity, and
 * kind 2 pushes a choice into a DropDownPreference. The object passed to the constructor must
 * match the kind, or the cast in onItemSelected throws. For a voice found in voiceByLabel, the
 * voice path saves and applies it only when it differs from the engine's current voice or the
 * saved name, then asks SpeechEngine to check that the spinner's selected voice is installed.
 */
package app.speech;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.preference.DropDownPreference;

import java.util.LinkedHashMap;
import java.util.Objects;

import app.remote.ViewUtils;
import vellavio.battery.BatteryEventActivity;
import vellavio.battery.SpeechActivity;

public final class SelectionListener implements AdapterView.OnItemSelectedListener {
    public final int caseIndex;
    public final Object activity;

    public SelectionListener(Object obj, int i) {
        this.caseIndex = i;
        this.activity = obj;
    }

    private final void nothingSelectedForMode(AdapterView<?> adapterView) {
    }

    private final void nothingSelectedForPreference(AdapterView<?> adapterView) {
    }

    private final void nothingSelectedForPopup(AdapterView<?> adapterView) {
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        int i = this.caseIndex;
        // Only the voice spinner logs an empty selection; the other kinds ignore it.
        if (i == 1) {
            Log.d("SpeechActivity___", "voice.onNothingSelected: ");
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        int i2 = this.caseIndex;
        Object obj2 = this.activity;
        int i3 = 0;
        if (i2 == 0) {
            // Position 0 maps to mode 2 and position 1 to mode 3; any other position, 2 included,
            // keeps mode 1, and each mode picks its own image.
            int mode = 1;
            if (i == 0) {
                mode = 2;
            } else if (i == 1) {
                mode = 3;
            }
            ((BatteryEventActivity) obj2).chargeStatusImage.setImageResource(mode == 2 ? 2131231345 : mode == 3 ? 2131231344 : 2131231351);
            return;
        } else if (i2 == 1) {
            Log.d("SpeechActivity___", "voice.onItemSelected: " + ViewUtils.join("___", adapterView, view, Integer.valueOf(i), Long.valueOf(j)));
            SpeechActivity speechActivity = (SpeechActivity) obj2;
            LinkedHashMap map = speechActivity.voiceByLabel;
            Object itemAtPosition = adapterView.getItemAtPosition(i);
            Log.d("SpeechActivity___", "getSelectedVoice: " + i + "___" + itemAtPosition);
            // Spinner labels are keys into voiceByLabel; a label with no entry leaves voice null,
            // and nothing else happens.
            Voice voice = itemAtPosition == null ? null : (Voice) map.get(itemAtPosition.toString());
            if (voice != null) {
                Context context = adapterView.getContext();
                Log.d("SpeechActivity___", "changeVoiceSelected: " + voice);
                String name = voice.getName();
                TextToSpeech textToSpeech = SpeechEngine.tts;
                Voice voice2 = textToSpeech == null ? null : textToSpeech.getVoice();
                String name2 = voice2 == null ? null : voice2.getName();
                String str = SpeechEngine.activeParams.voiceName;
                // i3 becomes 1 only when the name matches both the engine's voice and the saved
                // name; a null tts makes name2 null, so the voice is applied again.
                if (name.equals(name2) && name.equals(str)) {
                    i3 = 1;
                }
                Log.d("SpeechEngine___", "isVoiceAlreadySet: " + (i3 != 0) + "_" + name + "_" + name2 + "_" + str);
                if (i3 == 0) {
                    Log.d("SpeechEngine___", "changeVoice: " + voice);
                    SpeechParams ttsSettings = SpeechEngine.activeParams;
                    String name3 = voice.getName();
                    // The voice name is persisted only when it changes.
                    if (!Objects.equals(ttsSettings.voiceName, name3)) {
                        ttsSettings.voiceName = name3;
                        SharedPreferences.Editor edit = context.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE).edit();
                        edit.putString("voiceName", name3);
                        edit.commit();
                    }
                    SpeechEngine.setTTSVoice(SpeechEngine.tts, voice);
                }
                Voice selectedVoice = SpeechActivity.getSelectedVoice(speechActivity.voiceByLabel, speechActivity.spinnerVoice);
                if (selectedVoice != null) {
                    SpeechEngine.checkVoiceInstalled(context, selectedVoice);
                }
            }
        } else if (i2 == 2) {
            // A negative position means nothing is selected, so nothing is stored.
            if (i < 0) {
                return;
            }
            DropDownPreference dropDownPreference = (DropDownPreference) obj2;
            String charSequence = dropDownPreference.getEntryValues()[i].toString();
            // Reselecting the current value returns early, so the change listener is not called
            // again.
            if (charSequence.equals(dropDownPreference.getValue())) {
                return;
            }
            // callChangeListener lets the preference's listener veto the value, and setValue runs
            // only when it returns true.
            if (dropDownPreference.callChangeListener(charSequence)) {
                dropDownPreference.setValue(charSequence);
            }
        }
    }
}
