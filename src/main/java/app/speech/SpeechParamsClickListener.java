/*
 * Handles the speech settings buttons, running one action chosen by the mode set at construction.
 * The actions step rate or pitch by 0.05, reset either one to 1.0, pick a male or female voice,
 * list the selected voice's details, speak the typed or built-in test text, or ask to reset
 * everything. Rate and pitch actions share one sequence. Each reads the value from
 * SpeechEngine.activeParams and clamps it to 0.1 to 10.0. It writes the value to prefsSpeech only
 * if it changed, then stores it back, applies it to SpeechEngine.tts and shows it formatted.
 */
package app.speech;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Set;

import app.remote.ViewUtils;
import vellavio.battery.AppMain;
import vellavio.battery.SpeechActivity;

public final class SpeechParamsClickListener implements View.OnClickListener
{

	public final int mode;
	public final SpeechActivity activity;
	/**
	 * The activity supplies the views to update, while target serves as the Context for
	 * preferences, dialogs and speech tracking.
	 */
	public final SpeechActivity target;

	public SpeechParamsClickListener(SpeechActivity activity, SpeechActivity target, int mode)
	{
		this.mode = mode;
		this.activity = activity;
		this.target = target;
	}


	@Override
	public void onClick(final View view)
	{
		// Modes are not listed in numeric order: 10 steps the rate down, 8 and 9 reset rate and
		// pitch, and any value outside 0 to 10 steps the rate up.
		switch(mode)
		{
			case 0: speechPitchDown(activity, target); break;
			case 1: speechPitchUp(activity, target); break;
			case 2: cmdSpeakText2(activity, target); break;
			case 3: cmdSpeakText1(activity, target); break;
			// Modes 4 and 7 cast the clicked view, so they must be attached to a TextView.
			case 4: speechVoiceMale(activity, target, (TextView)view); break;
			case 5: speechVoiceLabel(activity, target); break;
			case 6: speechReset(activity, target); break;
			case 7: speechVoiceFemale(activity, target, (TextView)view); break;

			case 10: speechRateDown(activity, target); break;
			case 8: speechRateReset(activity, target); break;
			case 9: speechPitchReset(activity, target); break;

			default: speechRateUp(activity, target); break;
		}
	}


	private static void speechRateUp(final SpeechActivity activity, final SpeechActivity target)
	{
		final float delta = 0.05f;

        SpeechParams params = SpeechEngine.activeParams;
        // Despite its name, speechPitch holds the speech rate in this method and in
        // speechRateDown.
        float speechPitch = params.speechRate;
        float value = speechPitch + delta;
        // Example: a rate of 9.98 plus 0.05 gives 10.03, which is clamped to 10.0. At 10.0 a
        // further press clamps back to 10.0, so nothing is written.
        if(value < 0.1f)
        {
            value = 0.1f;
        }
        else if(value > 10.0f)
        {
            value = 10.0f;
        }

        // Preferences are written only when clamping leaves a new value, but activeParams, the
        // engine and the label are refreshed on every press.
        if(speechPitch != value)
        {
            SharedPreferences prefs = target.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE);
            // commit writes synchronously, so the new value is on disk before the engine is
            // updated.
            prefs.edit()//
                .putFloat("speechRate", value)//
                .commit()//
            ;
            speechPitch = value;
        }

        params.speechRate = speechPitch;
        SpeechEngine.tts.setSpeechRate(speechPitch);
        final String pitchNumberAsText = ViewUtils.formatNumber(speechPitch);

        activity.textRate.setText(pitchNumberAsText);
	}

	private static void speechRateDown(final SpeechActivity activity, final SpeechActivity target)
	{
		final float delta = -0.05f;

		SpeechParams params = SpeechEngine.activeParams;
		float speechPitch = params.speechRate;
		float value = speechPitch + delta;
		// Example: 0.12 minus 0.05 gives 0.07, which is raised to 0.1. Repeated float steps need
		// not land exactly on multiples of 0.05.
		if(value < 0.1f)
		{
			value = 0.1f;
		}
		else if(value > 10.0f)
		{
			value = 10.0f;
		}

		if(speechPitch != value)
		{
			SharedPreferences prefs = target.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE);
			prefs.edit()//
				.putFloat("speechRate", value)//
				.commit()//
			;
			speechPitch = value;
		}

		params.speechRate = speechPitch;
		SpeechEngine.tts.setSpeechRate(speechPitch);
		final String pitchNumberAsText = ViewUtils.formatNumber(speechPitch);

		activity.textRate.setText(pitchNumberAsText);
	}

	private static void speechPitchUp(final SpeechActivity activity, final SpeechActivity target)
	{
		final float delta = 0.05f;

		SpeechParams params = SpeechEngine.activeParams;
		// Pitch follows the same clamp and save rule as rate, but uses the speechPitch key,
		// tts.setPitch and the textPitch label.
		float speechPitch = params.speechPitch;
		float value = speechPitch + delta;
		if(value < 0.1f)
		{
			value = 0.1f;
		}
		else if(value > 10.0f)
		{
			value = 10.0f;
		}

		if(speechPitch != value)
		{
			SharedPreferences prefs = target.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE);
			prefs.edit()//
				.putFloat("speechPitch", value)//
				.commit()//
			;
			speechPitch = value;
		}

		params.speechPitch = speechPitch;
		SpeechEngine.tts.setPitch(speechPitch);
		final String pitchNumberAsText = ViewUtils.formatNumber(speechPitch);

		activity.textPitch.setText(pitchNumberAsText);
	}

	private static void speechPitchDown(final SpeechActivity activity, final SpeechActivity target)
	{
		float delta = -0.05f;

		SpeechParams params = SpeechEngine.activeParams;
		float speechPitch = params.speechPitch;
		float value = speechPitch + delta;
		if(value < 0.1f)
		{
			value = 0.1f;
		}
		else if(value > 10.0f)
		{
			value = 10.0f;
		}

		if(speechPitch != value)
		{
			SharedPreferences prefs = target.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE);
			prefs.edit()//
				.putFloat("speechPitch", value)//
				.commit()//
			;
			speechPitch = value;
		}

		params.speechPitch = speechPitch;
		SpeechEngine.tts.setPitch(speechPitch);
		final String pitchNumberAsText = ViewUtils.formatNumber(speechPitch);

		activity.textPitch.setText(pitchNumberAsText);
	}


	private static void speechVoiceMale(final SpeechActivity activity, final SpeechActivity target, final TextView textBtn)
	{
		// Male and female differ only in the flag passed to changeVoiceSelected: false here, true
		// for female.
		activity.changeVoiceSelected(target, textBtn, false);
	}

	private static void speechVoiceFemale(final SpeechActivity activity, final SpeechActivity target, final TextView textBtn)
	{
		activity.changeVoiceSelected(target, textBtn, true);
	}

	private static void speechVoiceLabel(final SpeechActivity activity, final SpeechActivity target)
	{
		// The voice comes from the voice spinner's selection through voiceByLabel; when it is
		// null, no dialog appears.
		final Voice voice = SpeechActivity.getSelectedVoice(activity.voiceByLabel, activity.spinnerVoice);
		if(voice != null)
		{
			final String voiceName = voice.getName();
			final Set<String> features = voice.getFeatures();
			// When ViewUtils.isEmpty reports the feature set empty, featuresText stays null and
			// the line reads features:null.
			final String featuresText = !ViewUtils.isEmpty(features) ? ViewUtils.join(';', features) : null;
			// When SpeechVoices.voiceNames has no entry for the voice, displayName falls back to
			// the raw voice name.
			final String displayName = SpeechVoices.voiceNames.get(voiceName);

			final int voiceQuality = voice.getQuality();
			final int latency = voice.getLatency();

			// Quality and latency print the number followed by the matching Voice constant name,
			// for example quality:400:HIGH. Values that match no constant get UNKNOWN.
			final String[] voiceInfoLines = new String[] {
				"name:" + voiceName,
				"displayName:" + (displayName != null ? displayName : voiceName),
				"locale:" + voice.getLocale(),
				"networkRequired:" + voice.isNetworkConnectionRequired(),
				"quality:" + voiceQuality + ':'//
					+ (voiceQuality == Voice.QUALITY_VERY_HIGH ? "VERY_HIGH"//
						: voiceQuality == Voice.QUALITY_HIGH ? "HIGH"//
						: voiceQuality == Voice.QUALITY_NORMAL ? "NORMAL"//
						: voiceQuality == Voice.QUALITY_LOW ? "LOW"//
						: voiceQuality == Voice.QUALITY_VERY_LOW ? "VERY_LOW"//
						: "UNKNOWN"//
					),
				"latency:" + latency + ':'//
					+ (latency == Voice.LATENCY_VERY_HIGH ? "VERY_HIGH"//
						: latency == Voice.LATENCY_HIGH ? "HIGH"//
						: latency == Voice.LATENCY_NORMAL ? "NORMAL"//
						: latency == Voice.LATENCY_LOW ? "LOW"//
						: latency == Voice.LATENCY_VERY_LOW ? "VERY_LOW"//
						: "UNKNOWN"//
					),
				"features:" + featuresText,
			};

			ViewUtils.showInfoDialog(target, voiceInfoLines);
		}

	}


	private static void cmdSpeakText1(final SpeechActivity activity, final SpeechActivity target)
	{
		final EditText textEditField = activity.editSentence;
		final ImageButton button = activity.btnAlert;

		Log.d("SpeechActivity___", "cmdSpeakText1");

		// The speak action is registered before any check, so it is counted even if nothing is
		// spoken.
		UserActionTracker.registerSpeakAction(target);

		// Text is taken from changeTestSentence first, then from the field's content description,
		// then from its hint. When all three are null, nothing is spoken.
		String text = SpeechActivity.changeTestSentence(target, textEditField);
		if(text == null)
		{
			CharSequence text1 = textEditField.getContentDescription();
			text = text1 == null ? null : ViewUtils.textOf(text1);
		}
		if(text == null)
		{
			CharSequence text1 = textEditField.getHint();
			text = text1 == null ? null : ViewUtils.textOf(text1);
		}
		Log.d("SpeechActivity___", "doTestSpeak: " + text);

		if(text != null && SpeechActivity.isTtsReady())
		{
			activity.testWithTTS();

			button.setEnabled(false);

			// The button is disabled at once, and ViewActionRunnable in mode 2 is posted to run on
			// it one second later.
			button.postDelayed(new ViewActionRunnable(button, 2), 1000);
			ViewUtils.setBackgroundRes(2131231355, button);

			// These static hooks are overwritten on each speak, so only the most recent button
			// receives them. onQueueDone and onStopped share one listener instance, and all are
			// set before speakText is called.
			SpeechEngine.onStopSpeaking = new SpeechCallbackListener(2, button);
			SpeechEngine.onQueueDone = SpeechEngine.onStopped = new SpeechCallbackListener(3, button);

			SpeechEngine.speakText(text);
		}
	}

	/**
	 * Same flow as cmdSpeakText1, but speaks the built-in voice test text and drives the play
	 * button.
	 */
	private static void cmdSpeakText2(final SpeechActivity activity, final SpeechActivity target)
	{
		final ImageButton button = activity.btnPlayTest;

		Log.d("SpeechActivity___", "cmdSpeakText2");

		UserActionTracker.registerSpeakAction(target);

		// No text lookup is done here; only TTS readiness decides whether the built-in test is
		// spoken.
		if (SpeechActivity.isTtsReady())
		{
			activity.testWithTTS();

			button.setEnabled(false);

			button.postDelayed(new ViewActionRunnable(button, 2), 1000);
			ViewUtils.setBackgroundRes(2131231355, button);

			SpeechEngine.onStopSpeaking = new SpeechCallbackListener(2, button);
			SpeechEngine.onQueueDone = SpeechEngine.onStopped = new SpeechCallbackListener(3, button);

			SpeechEngine.speakVoiceTest();
		}
	}


	private static void speechPitchReset(final SpeechActivity activity, final SpeechActivity target)
	{
		SpeechParams params = SpeechEngine.activeParams;
		float pitch = params.speechPitch;
		float defaultPitch = 1.0f;
		// Both branches yield 1.0, so value is always the default; the comparison only decides
		// whether preferences need writing. For example, a pitch of 1.35 is stored as 1.0.
		float value = pitch == defaultPitch ? pitch : defaultPitch;
		if(value != pitch)
		{
			SharedPreferences prefs = target.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE);
			prefs.edit()//
				.putFloat("speechPitch", value)//
				.commit()//
			;
		}

		params.speechPitch = value;
		// The engine and label are updated even when pitch was already 1.0.
		SpeechEngine.tts.setPitch(value);
		final String pitchNumberAsText = ViewUtils.formatNumber(value);
		activity.textPitch.setText(pitchNumberAsText);
	}

	private static void speechRateReset(final SpeechActivity activity, final SpeechActivity target)
	{
		SpeechParams params = SpeechEngine.activeParams;
		float speechRate = params.speechRate;
		float defaultSpeechRate = 1.0f;
		// As with pitch, value always ends up 1.0, and prefsSpeech is written only if the rate was
		// something else.
		float value = speechRate == defaultSpeechRate ? speechRate : defaultSpeechRate;
		if(value != speechRate)
		{
			SharedPreferences prefs = target.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE);
			prefs.edit()//
				.putFloat("speechRate", value)//
				.commit()//
			;
		}

		params.speechRate = value;
		SpeechEngine.tts.setSpeechRate(value);
		final String speechRateAsText = ViewUtils.formatNumber(value);
		activity.textRate.setText(speechRateAsText);
	}

	private static void speechReset(final SpeechActivity activity, final SpeechActivity target)
	{
		// Nothing is reset here; the AppMain confirmation dialog is shown with a
		// ResetClickListener in mode 1 as its button listener.
		AppMain.createConfirmDialog(target, new ResetClickListener(activity, target, 1)).show();
	}


}
