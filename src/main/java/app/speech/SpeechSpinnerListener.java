/*
 * Reacts to selections in three speech spinners, chosen by mode: 0 is the parameter source, 1 the
 * engine and any other the locale. Each handler compares the picked value with
 * SpeechEngine.activeParams and returns early when nothing changed. A change is persisted to
 * prefsSpeech and stored in activeParams before SpeechEngine.tts is reconfigured and the
 * activity's dependent controls are refreshed. The locale given at construction is never replaced.
 * It is passed on to SpeechEngine, and the locale handler compares it with the user's choice.
 */
package app.speech;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeMap;

import app.logging.LogUtils;
import app.remote.ViewUtils;
import vellavio.battery.AppMain;
import vellavio.battery.SpeechActivity;

public final class SpeechSpinnerListener implements AdapterView.OnItemSelectedListener
{

	public final int mode;
	public final SpeechActivity activity;
	public final Locale locale;

	public SpeechSpinnerListener(SpeechActivity activity, Locale locale, int mode)
	{
		this.mode = mode;
		this.activity = activity;
		this.locale = locale;
	}


	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		switch(mode)
		{
			case 0: changeUseParams_onItemSelected(activity, locale, parent, view, position, id); break;
			case 1: changeEngineSelected_onItemSelected(activity, locale, parent, view, position, id); break;
			default: changeLocaleSelected_onItemSelected(activity, locale, parent, view, position, id); break;
		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent)
	{
		switch(mode)
		{
			case 0: Log.d("SpeechActivity___", "locale.onNothingSelected: "); break;
			case 1: Log.d("SpeechActivity___", "engine.onNothingSelected: "); break;
			default: Log.d("SpeechActivity___", "locale.onNothingSelected: "); break;
		}
	}


	private static void changeUseParams_onItemSelected(SpeechActivity activity, Locale locale, AdapterView<?> parent, View view, int position, long id)
	{
		final String funcName = "useParams.onItemSelected";
		final String buff = ViewUtils.joinArgs("___", parent, view, Integer.valueOf(position), Long.valueOf(id));

		Log.d("SpeechActivity___", funcName + ": " + buff);

		// Keys are taken in systemParamLabels' iteration order, so the spinner entries must be
		// listed in that same order. For example, if the keys iterate as 1, 2, 3, then position 2
		// selects key 3.
		Integer[] keys = activity.systemParamLabels.keySet().toArray(new Integer[0]);
		final int key = keys[position];

		SpeechParams params = SpeechEngine.activeParams;
		LogUtils.logInt(key, "changeUseParams: ", "SpeechActivity___");

		// Reselecting the current source does nothing.
		boolean changed = params.useParams != key;
		if(changed)
		{
			changeUseParams(activity, locale, parent, params, key);
		}
	}

	private static void changeUseParams(SpeechActivity activity, Locale locale, AdapterView<?> parent, SpeechParams newParams, int value)
	{
		final Context appContext = parent.getContext().getApplicationContext();

		// The spinner is disabled for the whole switch and re-enabled only after
		// changeEngineSelected returns.
		activity.spinnerParams.setEnabled(false);

		int useParams = value;

		TextToSpeech tts = SpeechEngine.tts;
		// With no engine, the choice is neither saved nor stored in activeParams, but the hint and
		// controls below are still refreshed.
		if(tts != null)
		{
			LogUtils.logInt(useParams, "changeUseParams: ", "SpeechEngine___");

			int currentValue = newParams.useParams;
			boolean changed = currentValue != useParams;

			if(changed)
			{
				SharedPreferences prefs =
					appContext.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE);
				prefs.edit()//
					.putInt("useParams", useParams)//
					.commit()//
				;
			}
			else
			{
				useParams = currentValue;
			}

			newParams.useParams = useParams;

			// Branches are tested in order: 2, then isUseParams(), then 4, then 3, then the rest.
			// Values 4 and 3 reach their own branches only when isUseParams() returns false.
			if(useParams == 2)
			{
				SpeechEngine.setTTSAppParams(tts, locale);
			}
			else if(newParams.isUseParams())
			{
				SpeechEngine.setTTSUserParams(newParams, tts);
			}
			else if(newParams.useParams == 4)
			{
				Log.d("SpeechEngine___", "setTTSEngineDefaultParams");

				Voice voice = tts.getDefaultVoice();
				// If the engine has no default voice, or setting it fails, the device default
				// locale is applied instead.
				if(voice == null || !SpeechEngine.setTTSVoice(tts, voice))
				{
					final Locale localeAppDefault = Locale.getDefault();
					SpeechEngine.setTTSLocaleIfAvailable(tts, localeAppDefault);
				}
			}
			else if(newParams.useParams == 3)
			{
				SpeechEngine.setTTSAppParams(tts, Locale.getDefault());
			}
			else
			{
				Log.d("SpeechEngine___", "setTTSInitParams: ");

				Voice voice = SpeechEngine.savedVoice;
				if(voice != null)
				{
					SpeechEngine.setTTSVoice(tts, voice);
					// appLocale is taken from the saved voice so that the dialog voices
					// initialised below follow it.
					SpeechEngine.appLocale = SpeechEngine.savedVoice.getLocale();
				}
			}

			// This runs after the source switch so that dialog voices and text resources match the
			// locale the engine now uses.
			SpeechEngine.initializeDefaultDialogVoices(appContext.getResources(), locale, SpeechEngine.appLocale);
			AppMain.reinitializeTextResources(appContext);
		}

		activity.editSentence.setHint(SpeechEngine.hourLabelText);

		activity.setVoiceControlsEnabled(false, false);

		activity.changeEngineSelected(appContext, locale, newParams);

		activity.spinnerParams.setEnabled(true);

	}

	private static void changeEngineSelected_onItemSelected(SpeechActivity activity, Locale locale, AdapterView<?> parent, View view, int position, long id)
	{
		final String funcName = "engine.onItemSelected";
		final String buff = ViewUtils.joinArgs("___", Integer.valueOf(position), Long.valueOf(id), parent, view);

		Log.d("SpeechActivity___", funcName + ": " + buff);

		final Context appContext = parent.getContext().getApplicationContext();

		// Positions past the installed engines belong to extra labels, which resourceOverrides
		// maps to package names.
		if(position < activity.engineInfoByLabel.size())
		{
			final LinkedHashMap engines = activity.engineInfoByLabel;
			Object item;
			int size;
			if(engines != null && (size = engines.size()) > 0 && position < size)
			{
				// The LinkedHashMap keeps insertion order, so position indexes its values in the
				// same order the spinner lists them.
				item = engines.values().toArray()[position];
			}
			else
			{
				item = null;
			}
			final TextToSpeech.EngineInfo info = (TextToSpeech.EngineInfo) item;

			Log.d("SpeechActivity___", "engine.onItemSelected: " + position + "___" + (info));
			if(info != null)
			{
				SpeechParams params = SpeechEngine.activeParams;
				String name = info.name;

				// Picking the engine already in activeParams does nothing.
				boolean equals = Objects.equals(params.engineName, name);
				if(!equals)
				{
					String currentName = params.engineName;
					if(Objects.equals(currentName, name))
					{
						name = currentName;
					}
					else
					{
						SharedPreferences prefs =
							appContext.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE);
						prefs.edit()//
							.putString("engineName", name)//
							.commit()//
						;
					}
					params.engineName = name;

					// The locale and voice spinners are disabled before changeEngineSelected runs
					// for the new engine.
					activity.spinnerLocale.setEnabled(false);
					activity.spinnerVoice.setEnabled(false);

					activity.changeEngineSelected(appContext, locale, params);
				}
			}
		}
		else
		{
			final String label = (String) parent.getItemAtPosition(position);
			if(label != null)
			{
				String packageName = (String) SpeechActivity.resourceOverrides.get(label);
				Log.d("SpeechActivity___", "engine.onItemSelected: " + position + "___" + label + "___" + packageName);
				if(packageName != null)
				{
					final Context context1 = activity.spinnerEngine.getContext();

					final String msgText = context1.getString(2131755417) + "\n" + context1.getString(2131755132);
					ViewUtils.showInfo(context1, msgText);

					// FLAG_ACTIVITY_NEW_TASK is needed because appContext is an application
					// context rather than an activity.
					ViewUtils.jump2play(Intent.FLAG_ACTIVITY_NEW_TASK, appContext, packageName);
				}
			}
		}

	}

	private static void changeLocaleSelected_onItemSelected(SpeechActivity activity, Locale locale, AdapterView<?> parent, View view, int position, long id)
	{
		final String funcName = "locale.onItemSelected";
		final String buff = ViewUtils.joinArgs("___", parent, view, Integer.valueOf(position), Long.valueOf(id));

		Log.d("SpeechActivity___", funcName + ": " + buff);

		final TreeMap localeByLabel = activity.localeByLabel;
		final Object item = parent.getItemAtPosition(position);
		Log.d("SpeechActivity___", "getSelectedLocale: " + position + "___" + item);
		// The label is mapped back to a Locale through localeByLabel; an unknown or null item
		// gives null, and the selection is ignored.
		final Locale lc = item == null ? null : (Locale) localeByLabel.get(item.toString());

		if(lc != null)
		{
			final Context context = parent.getContext();

			Log.d("SpeechActivity___", "changeLocaleSelected: " + lc);
			TextToSpeech tts1 = SpeechEngine.tts;
			Voice voice = tts1 == null ? null : tts1.getVoice();
			final Locale currentValue = voice == null ? null : voice.getLocale();
			// The check is against the engine's current voice locale, not activeParams.locale.
			// Without an engine or voice, currentValue is null and the change goes ahead.
			boolean localeAlreadySet = lc.equals(currentValue);
			Log.d("SpeechEngine___", "isLocaleAlreadySet: " + (localeAlreadySet) + "_" + lc + "_" + (currentValue));

			if(!localeAlreadySet)
			{
				Context appContext = context.getApplicationContext();

				changeLocale(appContext, locale, lc);

				activity.editSentence.setHint(SpeechEngine.hourLabelText);

				String voiceLabel;
				TextToSpeech tts = SpeechEngine.tts;

				// The voice is read again after changeLocale so the voice spinner preselects
				// whatever voice the engine chose for the new locale.
				voice = tts == null ? null : tts.getVoice();
				voiceLabel = voice == null ? null : voice.getName();

				SpeechActivity.initVoiceSpinner(true, activity.spinnerVoice, activity.voiceByLabel, lc, voiceLabel);

				if(SpeechActivity.testMode)
				{
					TextView textMaleVoice = activity.textMaleVoice;
					TextView textFemaleVoice = activity.textFemaleVoice;
					SpeechActivity.showVoiceName(textMaleVoice, true);
					SpeechActivity.showVoiceName(textFemaleVoice, false);
				}

				// The notice appears only when the chosen locale is neither the same language as
				// the constructor locale nor supported by AppMain.
				boolean isSameLanguage = AppMain.isSameLanguage(locale, lc) || AppMain.isSupportedLocale(lc);
				if(!isSameLanguage)
				{
					ViewUtils.showInfo(context, context.getString(2131755419));
				}
			}
		}

	}

	private static void changeLocale(Context appContext, Locale appLocale, Locale value)
	{
		Log.d("SpeechEngine___", "changeLocale: " + (value));
		SpeechParams params = SpeechEngine.activeParams;

		Locale current = params.locale;
		// The locale is saved as a language tag; Locale.US, for example, is stored as en-US.
		if(!Objects.equals(current, value))
		{
			SharedPreferences prefs =
				appContext.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE);
			prefs.edit()//
				.putString("localeName", value.toLanguageTag())//
				.commit()//
			;
			current = value;
		}
		params.locale = current;
		// The engine locale is set even when activeParams already held this value, because the
		// caller checked only the engine's voice locale.
		SpeechEngine.setTTSLocale(SpeechEngine.tts, value);

		SpeechEngine.initializeDefaultDialogVoices(appContext.getResources(), appLocale, SpeechEngine.appLocale);
		AppMain.reinitializeTextResources(appContext);
	}


}
