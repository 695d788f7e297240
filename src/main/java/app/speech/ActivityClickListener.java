/*
 * Dispatches clicks from the battery event editor screen. Each listener instance serves one
 * target, picked by caseIndex, and either toggles a check box, steps or resets a capacity field,
 * or starts or stops a preview through SpeechEngine. The three preview cases follow one pattern. A
 * click while anything is speaking only stops it; otherwise the preview starts only when speech is
 * available. Before starting, the preview image is disabled and SpeechEngine's static callback
 * fields are replaced so the new listeners act on that image, which means the most recently
 * started preview owns those shared callbacks.
 */
package app.speech;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.remote.ViewUtils;
import vellavio.battery.BatteryEventActivity;

/**
 * Serves one click target of the editor screen, chosen by caseIndex; 0 to 10 are handled, and any
 * index above 9 falls through to raising the "from" capacity.
 */
public final class ActivityClickListener implements View.OnClickListener {
    // Selects which of the activity's click targets this listener serves.
    public final int caseIndex;
    public final BatteryEventActivity activity;

    public ActivityClickListener(BatteryEventActivity batteryEventActivity, int i) {
        this.caseIndex = i;
        this.activity = batteryEventActivity;
    }

    @Override
    public final void onClick(View view) {
        BatteryEventActivity batteryEventActivity;
        int i = this.caseIndex;
        // z starts true and is cleared when the click only stops speech or speech is unavailable;
        // cases 4 to 6 all read it as the start-preview flag.
        boolean z = true;
        if (i == 0) {
            BatteryEventActivity.setCapacityDefault(this.activity, view);
            return;
        } else if (i == 1) {
            CompoundButton checkBox = this.activity.useSoundCheck;
            // Inverts the current check state; setChecked notifies any attached change listener
            // just as a direct tap on the box would.
            checkBox.setChecked(!checkBox.isChecked());
            return;
        } else if (i == 2) {
            CompoundButton checkBox2 = this.activity.useDefaultVoiceCheck;
            checkBox2.setChecked(!checkBox2.isChecked());
            return;
        } else if (i == 3) {
            CompoundButton checkBox3 = this.activity.useAlternativeVoiceCheck;
            checkBox3.setChecked(!checkBox3.isChecked());
            return;
        } else if (i == 4) {
            batteryEventActivity = this.activity;
            ImageView imageView = batteryEventActivity.defaultVoiceSpeakImage;
            TextView textView = batteryEventActivity.defaultVoiceText;
            // A click while speaking only stops the speech.
            if (SpeechEngine.isSpeaking()) {
                SpeechEngine.stopSpeaking();
                z = false;
            } else {
                // Reached only when nothing is speaking, so a click while speech is unavailable
                // does nothing at all.
                if (!SpeechEngine.isSpeakAvailable() || SpeechEngine.isSpeaking()) {
                    z = false;
                }
            }
            if (z) {
                // Text, else content description, else hint.
                String text = ViewUtils.getTextOrNull(textView);
                if (text == null) {
                    CharSequence contentDescription = textView.getContentDescription();
                    text = contentDescription == null ? null : ViewUtils.toNonEmptyString(contentDescription);
                    if (text == null) {
                        CharSequence hint = textView.getHint();
                        text = hint == null ? null : ViewUtils.toNonEmptyString(hint);
                    }
                }
                // With no text, content description or hint, the image stays enabled and no
                // callbacks are replaced.
                if (text != null) {
                    imageView.setEnabled(false);
                    // Posted on the image's own queue to run 1000 ms later on the UI thread.
                    imageView.postDelayed(new ViewActionRunnable(imageView, 2), 1000);
                    ViewUtils.setBackgroundRes(2131231355, imageView);
                    // Callbacks are assigned before speakText so that an immediate stop or
                    // completion reaches this image's listeners rather than ones left by an
                    // earlier preview.
                    SpeechEngine.onStopSpeaking = new SpeechCallbackListener(2, imageView);
                    // onQueueDone and onStopped share one listener instance, created with code 3.
                    SpeechEngine.onQueueDone = SpeechEngine.onStopped = new SpeechCallbackListener(3, imageView);
                    SpeechEngine.speakText(text);
                }
            }
        } else if (i == 5) {
            batteryEventActivity = this.activity;
            ImageView imageView2 = batteryEventActivity.soundPlayImage;
            AdapterView<?> spinner = batteryEventActivity.soundSpinner;
            if (SpeechEngine.isSpeaking()) {
                SpeechEngine.stopSpeaking();
                z = false;
            } else {
                if (!SpeechEngine.isSpeakAvailable() || SpeechEngine.isSpeaking()) {
                    z = false;
                }
            }
            if (z) {
                // A negative position means the spinner has no selection and maps to null, so no
                // earcon plays; otherwise the position indexes sounds directly, so the array order
                // must match the spinner's items.
                SortedItem[] eventSoundArr = batteryEventActivity.sounds;
                int selectedItemPosition = spinner.getSelectedItemPosition();
                SortedItem eventSound = selectedItemPosition < 0 ? null : eventSoundArr[selectedItemPosition];
                Log.d("BatteryEventActivity___", "cmdPlaySound: " + eventSound);
                if (eventSound != null) {
                    imageView2.setEnabled(false);
                    imageView2.postDelayed(new ViewActionRunnable(imageView2, 2), 1000);
                    ViewUtils.setBackgroundRes(2131231355, imageView2);
                    // The sound preview uses the start, end and error callbacks with codes 0 and
                    // 1, not the stop and queue callbacks used by the two voice previews.
                    SpeechEngine.onSpeechStart = new SpeechCallbackListener(0, imageView2);
                    SpeechEngine.onSpeechError = SpeechEngine.onSpeechEnd = new SpeechCallbackListener(1, imageView2);
                    SpeechEngine.playEarcon(eventSound.soundRes);
                }
            }
        } else if (i == 6) {
            batteryEventActivity = this.activity;
            ImageView imageView3 = batteryEventActivity.alternativeVoiceSpeakImage;
            // Same flow as case 4, but the spoken text comes from the editable alternative voice
            // field.
            EditText editText = batteryEventActivity.alternativeVoiceEdit;
            if (SpeechEngine.isSpeaking()) {
                SpeechEngine.stopSpeaking();
                z = false;
            } else {
                if (!SpeechEngine.isSpeakAvailable() || SpeechEngine.isSpeaking()) {
                    z = false;
                }
            }
            if (z) {
                String text2 = ViewUtils.getTextOrNull(editText);
                if (text2 == null) {
                    CharSequence contentDescription = editText.getContentDescription();
                    text2 = contentDescription == null ? null : ViewUtils.toNonEmptyString(contentDescription);
                    if (text2 == null) {
                        CharSequence hint = editText.getHint();
                        text2 = hint == null ? null : ViewUtils.toNonEmptyString(hint);
                    }
                }
                if (text2 != null) {
                    imageView3.setEnabled(false);
                    imageView3.postDelayed(new ViewActionRunnable(imageView3, 2), 1000);
                    ViewUtils.setBackgroundRes(2131231355, imageView3);
                    SpeechEngine.onStopSpeaking = new SpeechCallbackListener(2, imageView3);
                    SpeechEngine.onQueueDone = SpeechEngine.onStopped = new SpeechCallbackListener(3, imageView3);
                    SpeechEngine.speakText(text2);
                }
            }
        } else if (i == 7) {
            // Cases 7 to 10 step the capacity "to" or "from" value by one in either direction.
            BatteryEventActivity.stepCapacity(this.activity.capacityToText, -1);
            return;
        } else if (i == 8) {
            BatteryEventActivity.stepCapacity(this.activity.capacityToText, 1);
            return;
        } else if (i == 9) {
            BatteryEventActivity.stepCapacity(this.activity.capacityFromText, -1);
            return;
        } else {
            // Reached for 10 and for any index not matched above, negative values included.
            BatteryEventActivity.stepCapacity(this.activity.capacityFromText, 1);
            return;
        }
    }
}
