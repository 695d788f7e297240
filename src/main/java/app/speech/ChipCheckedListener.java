/*
 * Relays a compound button's checked change according to mode. Mode 0 passes the new state and the
 * stored text view to ViewUtils.setCheckedState. Any other mode forwards the event to the listener
 * held in the stored Chip's field v, and does nothing if that field is null.
 */
package app.speech;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.chip.Chip;

import app.remote.ViewUtils;

public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener
{

	public final int mode;
	public final TextView view;


	public ChipCheckedListener(TextView view, int mode)
	{
		this.mode = mode;
		this.view = view;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		final TextView view = this.view;
		switch(mode)
		{
		case 0: ViewUtils.setCheckedState(isChecked, view); break;
		default: chipCheckedChange_onCheckedChanged(buttonView, isChecked, view); break;
		}
	}


	private static void chipCheckedChange_onCheckedChanged(CompoundButton buttonView, boolean isChecked, TextView view)
	{
		// For any mode other than 0, the stored view must really be a Chip, or this cast throws.
		final Chip chipView = (Chip) view;

		CompoundButton.OnCheckedChangeListener listener = chipView.v;
		if(listener != null)
		{
			listener.onCheckedChanged(buttonView, isChecked);
		}
	}

}
