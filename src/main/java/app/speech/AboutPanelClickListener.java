/*
 * Routes clicks on the about screen to one of three handlers, chosen by the mode fixed at
 * construction. Modes 0 and 1 rerun the first or second toggle setup with the activity's two panel
 * images and its toggle label. Any other mode counts label clicks in the static
 * UserActionTracker.adShowCount. On the tenth click it resets the counter, flips the stored debug
 * preference, reloads it into AppMain, shows a message and refreshes the diagnostics label.
 */
package app.speech;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.remote.ViewUtils;
import vellavio.battery.AboutActivity;
import vellavio.battery.AppMain;

public final class AboutPanelClickListener implements View.OnClickListener
{

	public final int mode;
	public final AboutActivity activity;
	/**
	 * Typed as KeyEvent.Callback so one field can hold either an AboutActivity (modes 0 and 1) or
	 * a TextView (mode 2); each handler casts it back to the type it needs.
	 */
	public final KeyEvent.Callback view;

	public AboutPanelClickListener(AboutActivity activity, AboutActivity view, int mode)
	{
		this.mode = mode;
		this.activity = activity;
		this.view = view;
	}

	/**
	 * Always selects mode 2, the label handler; the owner argument is not stored.
	 */
	public AboutPanelClickListener(AboutActivity owner, AboutActivity activity, TextView view)
	{
		this.mode = 2;
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClick(final View clickedView)
	{
		switch(mode)
		{
			case 0: firstToggle_onClick(activity, view); break;
			case 1: secondToggle_onClick(activity, view); break;
			default: aboutLabel_onClick(activity, view); break;
		}
	}


	private static void firstToggle_onClick(AboutActivity activity, KeyEvent.Callback target)
	{
		ImageView imgOne = activity.panelImageOne;
		ImageView imgTwo = activity.panelImageTwo;

		TextView lblInfo = activity.toggleLabel;

		// The cast requires that a listener in mode 0 or 1 was built with the first constructor,
		// so that target is an AboutActivity.
		AboutActivity.setupFirstToggle((AboutActivity) target, imgOne, imgTwo, lblInfo);
	}


	private static void secondToggle_onClick(AboutActivity activity, KeyEvent.Callback target)
	{
		ImageView imgOne = activity.panelImageOne;
		ImageView imgTwo = activity.panelImageTwo;

		TextView lblInfo = activity.toggleLabel;

		// The two images are passed in the reverse order from the first toggle, so
		// setupSecondToggle gets image two first.
		AboutActivity.setupSecondToggle((AboutActivity) target, imgTwo, imgOne, lblInfo);
	}


	private static void aboutLabel_onClick(AboutActivity activity, KeyEvent.Callback textLabelView)
	{
		final AboutActivity target = activity;

		UserActionTracker.adShowCount++;
		Log.d("UserAction___", "countClicks: " + UserActionTracker.adShowCount);

		// every tenth click toggles the debug mode
		if(UserActionTracker.adShowCount == 10)
        {
            UserActionTracker.adShowCount = 0;

            Context context = target.getApplicationContext();

            // The old flag is captured before the write, because the message choice on the later
            // line depends on the value before the flip.
            final boolean debugOn = AppMain.debugOn;
            final boolean flag = !debugOn;
            Log.d("AppMain___", "setPreferenceDebugOn: " + flag);
            SharedPreferences prefs = ViewUtils.getAppPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("debugOn", flag);
            // commit writes synchronously, so loadDebugPreference reads the new value back from
            // the same preferences.
            editor.commit();

            AppMain.loadDebugPreference(prefs);

            final CharSequence msgt = target.getString(2131755328);
            final CharSequence msgn = target.getString(!debugOn ? 2131755162 : 2131755158);
            ViewUtils.showInfo(target, msgt + ": " + msgn);

            // The cast needs the view from the TextView constructor, which is the only constructor
            // that selects mode 2.
            AboutActivity.showDiagnostics(target, (TextView) textLabelView);
        }
	}

}
