/*
 * Handles a dialog button click. Unless today's formatted date equals a fixed day string, it
 * records the current time and starts app shutdown on a new thread.
 */
package app.speech;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Locale;

import app.remote.ViewUtils;
import vellavio.battery.AppMain;
import vellavio.battery.BatteryActivity;

public final class BatteryDialogClickListener implements DialogInterface.OnClickListener
{
    public final BatteryActivity activity;

    public BatteryDialogClickListener(BatteryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        Locale locale = AppMain.usLocale;
        String currentDay = ViewUtils.formatDate(Calendar.getInstance());
        String expirationDay = "2025-03-31";
        // On the matching day the click does nothing, and no time is recorded either.
        if (expirationDay.equals(currentDay)) {
            return;
        }
        AppMain.lastStartedTime = System.currentTimeMillis();
        Context appContext = this.activity.getApplicationContext();
        // Passing the Context first selects the shutdown mode, and the new thread keeps its sleeps
        // off the dialog's UI thread.
        final AppTerminator stopper = new AppTerminator(appContext, this.activity);
        new Thread(stopper).start();
    }
}
