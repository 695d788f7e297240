/*
 * Receives the TextToSpeech instance through accept and posts a mode 2 SpeechStepRunnable with it,
 * the locale and the settings to the locale spinner. View.post runs that next step on the UI
 * thread.
 */
package app.speech;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import androidx.core.util.Consumer;

import vellavio.battery.SpeechActivity;

public final class TtsInitCallback implements Consumer
{

	public final SpeechActivity activity;
	public final Locale locale;
	public final SpeechParams settings;

	public TtsInitCallback(SpeechActivity target, Locale locale, SpeechParams settings)
	{
		this.activity = target;
		this.locale = locale;
		this.settings = settings;
	}

	@Override
	public void accept(Object value)
	{
		// The raw Consumer accepts any Object, so a value that is not a TextToSpeech makes this
		// cast throw.
		TextToSpeech tts = (TextToSpeech) value;

		final SpeechActivity activity = this.activity;
        activity.spinnerLocale.post(new SpeechStepRunnable(activity, tts, locale, settings, 2));
	}

}
