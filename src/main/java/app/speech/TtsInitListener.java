/*
 * Passes the TextToSpeech init status to SpeechEngine.onInitTextToSpeech, along with the context,
 * locale and start time captured at construction. If that setup throws, the exception is logged.
 * The engine's queue-done hook, if one is installed, then runs as though the queue had ended.
 */
package app.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener
{
    public final Context context;
    public final Locale locale;
    public final long startTime;

    public TtsInitListener(Context context, Locale locale, long startTime)
    {
        this.context = context;
        this.locale = locale;
        this.startTime = startTime;
    }

    @Override
    public final void onInit(final int arg)
    {
        final Context context = this.context;
        final Locale locale = this.locale;
        final long currentTimeMillis = this.startTime;
        try
        {
            SpeechEngine.onInitTextToSpeech(context, currentTimeMillis, arg, locale);
        }
        catch (Exception ex)
        {
            Log.e("SpeechEngine___", "onInitTextToSpeechWithTry: ", ex);
            // The hook is read at the time of failure, so a player that has already been stopped
            // left null here and nothing runs.
            final Runnable onQueueDone = SpeechEngine.onQueueDone;
            if (onQueueDone != null)
            {
                onQueueDone.run();
            }
        }
    }
}
