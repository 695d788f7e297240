/*
 * Turns a click on the battery screen into one of six actions picked by the integer code given at
 * construction. Any other code toggles speech on the clicked image. Each action works on the
 * stored activity: it opens a dialog or another screen, or it flips a flag on the activity or on
 * BatteryState and then asks the activity to redraw what depends on that flag.
 */
package app.speech;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import vellavio.battery.BatteryActivity;
import vellavio.battery.HelpActivity;
import app.remote.ViewUtils;

/**
 * Listener / слушатель событий для активности просмотра батареи
 */
public final class BatteryActionListener implements View.OnClickListener {
    /**
     * Action code read by onClick. Codes other than 0 to 5 reach the default branch, which casts
     * the clicked view to ImageView, so such listeners must be set only on image views.
     */
    public final int action;
    /**
     * Активность
     */
    public final BatteryActivity activity;

    public BatteryActionListener(BatteryActivity activity1, int action1) {
        action = action1;
        activity = activity1;
    }

    @Override
    public final void onClick(View view) {
        final BatteryActivity activity0 = activity;
        switch (action) {
            // Asks for confirmation before exiting the app; the negative button passes null, so
            // it only dismisses the dialog.
            case 0: {
                final BatteryDialogClickListener dialogListener = new BatteryDialogClickListener(activity0);
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity0);
                builder.setMessage(2131755157).setNegativeButton(2131755158, null)
                        .setPositiveButton(2131755162, dialogListener).setCancelable(true);
                builder.create().show();
                break;
            }
            case 1: {
                Log.d("HelpActivity___", "startActivityTips");
                UserActionTracker.onActivityStart(HelpActivity.class);
                final Intent intent = new Intent(activity0, HelpActivity.class);
                intent.putExtra("TAG_MODE", 4);
                activity0.startActivity(intent);
                break;
            }
            case 2: {
                // Current speech is stopped before control passes to the system battery usage
                // screen.
                SpeechManager.stopCurrent();
                Log.d("BatteryMonitor___",
                        "startPowerUsageSummaryActivity: android.intent.action.POWER_USAGE_SUMMARY");
                Log.d("UserAction___", "activityStart: " + "android.intent.action.POWER_USAGE_SUMMARY");
                ViewUtils.startIntent(activity0, Intent.ACTION_POWER_USAGE_SUMMARY,
                        new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
                break;
            }
            case 3: {
                SpeechManager.stopCurrent();
                SpeechEngine.speakText(SpeechEngine.failureText);
                final Resources resources = activity0.getResources();
                // The package name passed to the details screen is built by joining two string
                // resources with a dot.
                ViewUtils.openAppDetails(0, activity0,
                        resources.getString(2131755052) + "." + resources.getString(2131755053));
                break;
            }
            case 4: {
                // The compound assignment flips the activity flag and passes its new value, so
                // clicks alternate between enabling and disabling.
                activity0.enableButtonLongStart(activity0.isLongDialogStart ^= true);
                break;
            }
            case 5: {
                BatteryState.useFahrenheit ^= true;
                // The new unit is saved under temperatureFahrenheit before both temperature
                // displays are redrawn, so the choice survives a restart and shows at once.
                ViewUtils.saveBoolean(activity0, "temperatureFahrenheit", BatteryState.useFahrenheit);
                activity0.setElementValue(activity0.batteryTemperatureElement, activity0.batteryTemperatureElementValue);
                activity0.setTemperatureDetail(activity0.temperatureDetailElementValue);
                break;
            }
            default: {
                activity0.toggleSpeech((ImageView) view);
                break;
            }
        } // switch
    }

    /**
     * This constructor never reads activity1; only activity2 is stored.
     */
    public BatteryActionListener(BatteryActivity activity1, BatteryActivity activity2, int action1) {
        action = action1;
        activity = activity2;
    }
}
