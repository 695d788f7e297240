/*
 * Long-press handler that steps a capacity field of BatteryEventActivity by 10 through
 * stepCapacity: mode 0 raises the from field, mode 1 lowers the to field, mode 2 raises the to
 * field and any other mode lowers the from field. Returning true marks the long click as consumed.
 */
package app.speech;

import android.view.View;

import vellavio.battery.BatteryEventActivity;

public final class ValueAdjustListener implements View.OnLongClickListener {
    public final int mode;
    public final BatteryEventActivity activity;

    public ValueAdjustListener(BatteryEventActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (mode) {
            case 0:
                BatteryEventActivity.stepCapacity(activity.capacityFromText, 10);
                return true;
            case 1:
                BatteryEventActivity.stepCapacity(activity.capacityToText, -10);
                return true;
            case 2:
                BatteryEventActivity.stepCapacity(activity.capacityToText, 10);
                return true;
            default:
                BatteryEventActivity.stepCapacity(activity.capacityFromText, -10);
                return true;
        }
    }
}
