/*
 * Acts on a received result by kind. Kind 0 casts it to BatteryState and passes it to the list
 * activity's refreshBatteryState, so context must then be a BatteryEventsListActivity. Any other
 * kind ignores the TextToSpeech value and starts SpeechActivity from the stored context.
 */
package app.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import androidx.core.util.Consumer;

import vellavio.battery.BatteryEventsListActivity;
import vellavio.battery.SettingsActivity;
import vellavio.battery.SpeechActivity;

public final class ResultConsumer implements Consumer {
    public final int kind;
    public final Context context;

    public ResultConsumer(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override
    public final void accept(Object obj) {
        if (this.kind != 0) {
            TextToSpeech textToSpeech = (TextToSpeech) obj;
            boolean z = SettingsActivity.keepScreenOn;
            SpeechActivity.startActivity(this.context);
            return;
        }
        ((BatteryEventsListActivity) this.context).refreshBatteryState((BatteryState) obj);
    }
}
