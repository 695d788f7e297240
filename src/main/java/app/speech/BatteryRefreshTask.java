/*
 * Runs one of about twenty small jobs on a BatteryActivity, chosen by the task code passed at
 * construction. Many codes touch views directly and so must run on the UI thread. Codes 5, 6, 8
 * and 9 only post a second task (codes 18, 19, 17 and 20) onto the main view, so that work reaches
 * that thread. Code 12 is a long-running refresh loop. It reads battery figures, caches them in
 * the activity's BatteryState and posts updater runnables to the affected views only when a value
 * changes.
 */
package app.speech;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import vellavio.battery.BatteryActivity;
import app.remote.ViewUtils;

/**
 * Обновление элементов пользовательского интерфейса
 */
public final class BatteryRefreshTask implements Runnable{
    /**
     * Task code chosen by run. Any code not listed, such as 20, runs the same control update as
     * 19.
     */
    public final int taskId;
    public final BatteryActivity activity;
    public BatteryRefreshTask(BatteryActivity activity1, int taskId1){
        taskId = taskId1;
        activity = activity1;
    }
    @Override
    public final void run() {
        final BatteryActivity activity0 = activity;
        switch(taskId){
            case 0:{
                final View view = activity0.iconView;
                view.post(new TtsStatusRunnable(activity0, view, 1));
                break;
            }
            case 1: {
                activity0.messageView.setVisibility(View.GONE);
                activity0.messageView.setText(null);
                activity0.pendingMessage = null;
                break;
            }
            case 2: {
                ViewUtils.applyImage(activity0.firstIndicator, 2131231259);
                ViewUtils.applyImage(activity0.secondIndicator, 2131231259);
                break;
            }
            case 3: {
                activity0.showPanel(true, activity0.panel);
                break;
            }
            case 4: {
                activity0.refresh();
                break;
            }
            case 5: {
                activity0.mainView.post(new BatteryRefreshTask(activity0, 18));
                break;
            }
            case 6: {
                activity0.mainView.post(new BatteryRefreshTask(activity0, 19));
                break;
            }
            case 7: {
                final View view = activity0.iconView;
                // A null icon view skips the post instead of throwing.
                if (view != null) {
                    view.post(new ViewActionRunnable(view, 1));
                }
                break;
            }
            case 8: {
                activity0.mainView.post(new BatteryRefreshTask(activity0, 17));
                break;
            }
            case 9: {
                activity0.mainView.post(new BatteryRefreshTask(activity0, 20));
                break;
            }
            case 10: {
                final View view = activity0.iconView;
                if (view != null) {
                    view.post(new ViewActionRunnable(view, 1));
                }
                break;
            }
            case 11: {
                activity0.refresh();
                // Success text is spoken only when checkState passes after the refresh, so it
                // reflects the refreshed state.
                if(activity0.checkState(activity0)){
                    SpeechEngine.speakText(SpeechEngine.successText);
                }
                break;
            }
            // Returns only once the activity is destroyed, so this task must run on a background
            // thread and not on the UI thread. It sleeps 1000 ms per pass, and every view change
            // is posted to the view.
            case 12: {
                // Цикл обновления раз в секунду
                while (!activity0.isDestroyed()) {
                    // Nothing is read until the temperature detail value is set, but the loop
                    // still sleeps each pass.
                    if (activity0.temperatureDetailElementValue != null) {
                        boolean updated0 = false;
                        // The on-time label is built only while long start mode is on and its view
                        // is visible; otherwise that work is skipped.
                        if (activity0.isLongDialogStart && ViewUtils.isVisible(activity0.timeOnView)) {
                            final TextView timeOnView = activity0.timeOnView;
                            final String labelOnTime;
                            // A start time of zero means no start is recorded, and null is posted
                            // as the label.
                            if (activity0.timeOnStart == 0L) {
                                labelOnTime = null;
                            } else {
                                // Whole seconds elapsed since timeOnStart, split below into days,
                                // hours, minutes and seconds. Example: 90061 s gives 1 day and
                                // leaves 3661, then 1 hour leaves 61, then 1 minute and 1 second.
                                int seconds = (int) ((System.currentTimeMillis() - activity0.timeOnStart) / 1000L);
                                int days;
                                if (seconds >= 86400) {
                                    days = seconds / 86400;
                                    seconds %= 86400;
                                } else {
                                    days = 0;
                                }
                                int hours;
                                if (seconds >= 3600) {
                                    hours = seconds / 3600;
                                    seconds -= hours * 3600;
                                } else {
                                    hours = 0;
                                }
                                int minutes;
                                if (seconds >= 60) {
                                    minutes = seconds / 60;
                                    seconds -= minutes * 60;
                                } else {
                                    minutes = 0;
                                }
                                // Seconds, minutes and hours get a leading zero, but the leading
                                // unit of the label is printed without one.
                                final String secondsText = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
                                final String minutesText = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
                                final String hoursText = hours < 10 ? "0" + hours : String.valueOf(hours);
                                // The format depends on the largest unit: 125 s gives 2:05, 3661 s
                                // gives 1:01:01, and 90061 s gives 1 01:01:01.
                                if (days == 0) {
                                    if (hours == 0) {
                                        labelOnTime = minutes + ":" + secondsText;
                                    } else {
                                        labelOnTime = hours + ":" + minutesText + ":" + secondsText;
                                    }
                                } else {
                                    labelOnTime = days + " " + hoursText + ":" + minutesText + ":" + secondsText;
                                }
                            }
                            // The text is set through a post because this loop runs off the UI
                            // thread.
                            timeOnView.post(new TextSetterRunnable(
                                    timeOnView,
                                    labelOnTime, 1));
                        }
                        if (ViewUtils.isVisible(activity0.batteryDetailsView)) {
                            BatteryManager manager = activity0.batteryManager;
                            // The battery manager and state are created lazily on the first
                            // visible pass and kept on the activity for later passes.
                            if (manager == null) {
                                manager = (BatteryManager) activity0.getApplicationContext()
                                        .getSystemService(Context.BATTERY_SERVICE);
                                activity0.batteryManager = manager;
                            }
                            BatteryState batteryState0 = activity0.batteryState;
                            if (batteryState0 == null) {
                                batteryState0 = new BatteryState();
                                activity0.batteryState = batteryState0;
                            }
                            int i = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                            // BatteryManager returns Integer.MIN_VALUE when the property is not
                            // supported; that is stored as 0.
                            if (i == Integer.MIN_VALUE) {
                                i = 0;
                            }
                            // The average current has its own view and is posted at once when it
                            // changes, apart from the other two values.
                            if (i != batteryState0.chargeCurrentAverage) {
                                batteryState0.chargeCurrentAverage = i;
                                activity0.currentAverageView.post(
                                        new ChargeViewUpdater(
                                                activity0,
                                                batteryState0, 1));
                            }

                            long longProperty = manager.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
                            // Both the long and the int minimum values are treated as unsupported
                            // and stored as 0.
                            if (longProperty == Long.MIN_VALUE || longProperty == Integer.MIN_VALUE) {
                                longProperty = 0;
                            }
                            if (longProperty != batteryState0.energyRemainingCounter) {
                                batteryState0.energyRemainingCounter = longProperty;
                                updated0 = true;
                            }

                            // Charge time remaining is read only on Android 9 and later, where
                            // computeChargeTimeRemaining exists.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                longProperty = manager.computeChargeTimeRemaining();
                                if (longProperty != batteryState0.chargeTimeRemaining) {
                                    batteryState0.chargeTimeRemaining = longProperty;
                                    updated0 = true;
                                }
                            }

                            // Energy and charge time share one flag, so a change in either posts a
                            // single update of the charge info view.
                            if (updated0) {
                                activity0.chargeInfoView.post(new ChargeViewUpdater(activity0, batteryState0, 2));
                            }
                        }
                    }
                    // The sleep spaces passes about one second apart, plus the time the pass
                    // itself took.
                    ViewUtils.sleep(1000L);
                } // while
                break;
            }
            case 13: {
                ViewUtils.applyImage(activity0.firstIndicator, 2131231256);
                break;
            }
            case 14: {
                ViewUtils.applyImage(activity0.secondIndicator, 2131231256);
                break;
            }
            case 15:{
                ViewUtils.setImage(
                    2131231358,
                    activity0.iconView);
                break;
            }
            case 16:{
                BatteryActivity.setShown(true, activity0.progressView);
                break;
            }
            case 17: {
                // Codes 17 and 18 both run updateDetails; they are reached through codes 8 and 5.
                activity0.updateDetails();
                break;
            }
            case 18: {
                activity0.updateDetails();
                break;
            }
            case 19: {
                activity0.updateControls();
                final View[] views = activity0.controlViews;
                // controlViews may be null, and then only updateControls runs.
                if (views != null) {
                    ViewUtils.updateViews(views);
                }
                break;
            }
            default:{
                activity0.updateControls();
                final View[] views = activity0.controlViews;
                if (views != null) {
                    ViewUtils.updateViews(views);
                }
                break;
            }
        }
    }
}
