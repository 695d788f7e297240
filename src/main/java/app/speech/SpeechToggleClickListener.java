/*
 * Turns a click into a voice test: mode 0 calls SpeechActivity.doTestSpeakVoice(true), and any
 * other mode passes false. The activity passed to the constructor is not kept.
 */
package app.speech;

import android.view.View;

import vellavio.battery.SpeechActivity;

public final class SpeechToggleClickListener implements View.OnClickListener
{

	public final int mode;

	public SpeechToggleClickListener(SpeechActivity ignored, int mode)
	{
		this.mode = mode;
	}


	@Override
	public void onClick(final View view)
	{
		boolean selected;
		switch(mode)
		{
			case 0: selected = true; break;

			default: selected = false; break;
		}

		SpeechActivity.doTestSpeakVoice(selected);
	}


}
