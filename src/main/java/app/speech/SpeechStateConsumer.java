package app.speech;

import android.speech.tts.TextToSpeech;

/**
 * Ignores the engine it receives and refreshes events without the true flag.
 */
public final class SpeechStateConsumer implements N.a_2 {
    @Override
    public final void accept(Object obj) {
        TextToSpeech textToSpeech = (TextToSpeech) obj;
        BatteryMonitor.updateEvents(false);
    }
}
