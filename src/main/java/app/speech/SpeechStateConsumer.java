/*
 * Ignores the TextToSpeech value it receives and calls BatteryMonitor.updateStateChangeEvents with
 * false.
 */
package app.speech;

import android.speech.tts.TextToSpeech;

import androidx.core.util.Consumer;

public final class SpeechStateConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        TextToSpeech textToSpeech = (TextToSpeech) obj;
        BatteryMonitor.updateStateChangeEvents(false);
    }
}
