/*
 * Bridges TextToSpeech progress callbacks to the static hooks in SpeechEngine, telling text
 * utterances from earcons by the prefix of the utterance id. Each callback updates shared engine
 * state before running the matching hook, and a failed text utterance may restart the engine with
 * the stored context.
 */
package app.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import vellavio.battery.AppMain;

public final class SpeechProgressListener extends UtteranceProgressListener {
  public final Context context;

  public SpeechProgressListener(final Context c) {
    context = c;
  }

  @Override
  public final void onDone(String utteranceId) {
    Log.d("SpeechEngine.UPL:", "onDone: " + utteranceId);
    if (utteranceId.startsWith("uid_text_")) {
      final int status = SpeechEngine.forcedStatus;
      // Only a change is written, so a finished text utterance always leaves forcedStatus at
      // SUCCESS.
      if (status != TextToSpeech.SUCCESS) {
        SpeechEngine.forcedStatus = TextToSpeech.SUCCESS;
      }
      if (SpeechEngine.onStopped != null) SpeechEngine.onStopped.run();
    } else if (utteranceId.startsWith("uid_earcon_")) {
      if (SpeechEngine.onSpeechEnd != null) SpeechEngine.onSpeechEnd.run();
    }
  }

  @Override
  public final void onError(String utteranceId) {
    Log.e("SpeechEngine.UPL:", "onError: " + utteranceId);
    if (utteranceId.startsWith("uid_text_")) {
      final int status = SpeechEngine.forcedStatus;
      // initCallback runs once per move into ERROR, not again for repeated errors.
      if (status != TextToSpeech.ERROR) {
        SpeechEngine.forcedStatus = TextToSpeech.ERROR;
        if (SpeechEngine.initCallback != null) SpeechEngine.initCallback.run();
      }
      if (SpeechEngine.onQueueDone != null) SpeechEngine.onQueueDone.run();
      // re-initialise the engine once at least a minute has passed since the last init
      final long st = SpeechEngine.readyTime;
      // A readyTime of zero skips the restart; for example readyTime 10_000 and a current time of
      // 75_000 give 65_000 ms, enough to reinitialise.
      if (st > 0 && (System.currentTimeMillis() - st >= 60_000))
        SpeechEngine.tryInitializeTextToSpeech(context, AppMain.appLocale, SpeechEngine.activeParams);
    } else if (utteranceId.startsWith("uid_earcon_")) {
      if (SpeechEngine.onSpeechError != null) SpeechEngine.onSpeechError.run();
    }
  }

  @Override
  public final void onStart(String utteranceId) {
    Log.d("SpeechEngine.UPL:", "onStart: " + utteranceId);
    // Time and id are stored for every utterance, whatever its prefix, before any hook runs.
    SpeechEngine.lastTimeMillis = System.currentTimeMillis();
    SpeechEngine.lastText = utteranceId;
    if (utteranceId.startsWith("uid_text_")) {
      if (SpeechEngine.onStopSpeaking != null) SpeechEngine.onStopSpeaking.run();
    } else if (utteranceId.startsWith("uid_earcon_")) {
      if (SpeechEngine.onSpeechStart != null) SpeechEngine.onSpeechStart.run();
    }
  }
}
