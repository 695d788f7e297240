/*
 * Receives a BatteryState and routes it to the activity's views, chosen by mode. Mode 0 posts a
 * charge-view update. Mode 1 updates the state views directly on the calling thread. Any other
 * mode posts capacity, level and percent-text updates. View.post queues work on the UI thread, so
 * only mode 1 does its update inside accept itself.
 */
package app.speech;

import android.widget.TextView;

import androidx.core.util.Consumer;

import app.remote.ViewUtils;
import app.logging.LogUtils;
import vellavio.battery.BatteryActivity;
import task.IndexedTask;

public final class BatteryUpdateConsumer implements Consumer {
    public final int mode;
    public final BatteryActivity activity;

    public BatteryUpdateConsumer(final BatteryActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(final Object state) {
        final BatteryActivity activity = this.activity;
        // The argument is cast without a check, so only BatteryState values may be passed in.
        final BatteryState batteryState = (BatteryState) state;
        switch (mode) {
            case 0: {
                activity.batteryView.post(new ChargeViewUpdater(activity, batteryState, 0));
            }
            break;
            case 1: {
                final int updateCount = BatteryActivity.updateCount;
                // This is not posted; the update runs on whatever thread calls accept.
                activity.updateStateViews(batteryState);
            }
            break;
            default: {
                final int updateCount = BatteryActivity.updateCount;
                int percentage = batteryState.getCapacityPercent();

                // The capacity view is posted every time, while the level and percent views below
                // are posted only while visible.
                activity.capacityView.post(new ActivityTaskRunnable(activity, batteryState, percentage));

                if (ViewUtils.isVisible(activity.levelView)) {
                    activity.levelView.post(new IndexedTask(percentage, 1, activity));
                }
                if (ViewUtils.isVisible(activity.percentText)) {
                    final TextView state2 = activity.percentText;
                    final String tag8 = LogUtils.concat("", percentage);
                    // The TextSetterRunnable is given mode 1 along with the view and the
                    // percentage text.
                    state2.post(new TextSetterRunnable(state2, tag8, 1));
                }
            }
            break;
        }
    }
}
