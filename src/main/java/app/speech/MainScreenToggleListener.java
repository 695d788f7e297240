/*
 * Handles clicks on the main screen's toggles, with the integer code given at construction
 * choosing which one: display mode, battery monitoring, full screen or keep screen on. Each branch
 * saves or applies the new setting and updates the activity or the icon to match.
 */
package app.speech;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import vellavio.battery.BatteryActivity;
import app.remote.ViewUtils;

/**
 * Слушатель переключателей
 */
public final class MainScreenToggleListener implements View.OnClickListener {
    /**
     * Code 3 and any other code outside 0 to 2 reach the default keep-screen-on branch.
     */
    public final int action1;
    public final BatteryActivity activity;
    public final Context context;

    public MainScreenToggleListener(BatteryActivity activity1, Context context1, int action0) {
        action1 = action0;
        activity = activity1;
        context = context1;
    }

    @Override
    public final void onClick(View v) {
        final Boolean nextState;
        int displayMode;
        final Context context0 = context;
        final BatteryActivity activity0 = activity;
        switch(action1) {
            case 0: {
                // Display mode cycles through three states (null, false, true, then back to null),
                // stored as -1, 0 and 1.
                final Boolean currentState = activity0.getDisplayMode();
                if(currentState == null) {
                    nextState = Boolean.FALSE;
                } else {
                    if(currentState) {
                        nextState = null;
                    } else {
                        nextState = Boolean.TRUE;
                    }
                }
                final SharedPreferences prefs0 = ViewUtils.getPreferences(context0);
                if(nextState == null) {
                    displayMode = -1;
                } else {
                    if(nextState) {
                        displayMode = 1;
                    } else {
                        displayMode = 0;
                    }
                }
                final SharedPreferences.Editor editor0 = prefs0.edit();
                editor0.putInt("displayMode",  displayMode);
                // commit writes synchronously, so the saved mode is on disk before the activity
                // applies it.
                editor0.commit();

                activity0.applyDisplayMode(nextState);
                break;
            }
            case 1: {
                final ImageView imageMonitoringButton = activity0.monitoringButton;

                // Пустой список означает, что мониторинг не запущен
                final boolean stopped = BatteryMonitor.receivers.isEmpty();
                Log.d("BatteryMonitor___", "toggleMonitoring: " + stopped);
                // Monitoring starts when no receivers are registered and stops otherwise.
                if(stopped) {
                    BatteryMonitor.registerReceivers(context0);
                } else {
                    BatteryMonitor.unregisterReceivers(context0);
                }

                // The icon is picked from the state before the toggle: the first image after
                // starting monitoring, the second after stopping it.
                if(stopped) {
                    ViewUtils.setImage(2131231359, imageMonitoringButton);
                } else {
                    ViewUtils.setImage(2131231354, imageMonitoringButton);
                }
                break;
            }
            case 2: {
                // Visibility of the full screen toggle stands for its checked state. The value is
                // saved under fullScreen and then applied.
                final boolean toggleViewChecked = ViewUtils.isVisible(activity0.fullScreenToggle);
                ViewUtils.saveBoolean(
                    context0,
                    "fullScreen",
                    toggleViewChecked);

                activity0.applyFullScreen(context0, activity0.getResources(), toggleViewChecked);
                break;
            }
            default: { // 3
                final ImageView keepScreenOnView = activity0.keepScreenOnView;
                // Keep screen on is read from the view itself and inverted, so the view's flag is
                // the only state kept here.
                final boolean keepScreenOn = !keepScreenOnView.getKeepScreenOn();
                BatteryActivity.applyKeepScreenOn(
                    context0,
                    keepScreenOn,
                    keepScreenOnView);
            }
        }
    }
}
