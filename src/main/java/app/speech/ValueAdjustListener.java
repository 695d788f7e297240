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
                BatteryEventActivity.adjustValue(activity.secondValueInput, 10);
                return true;
            case 1:
                BatteryEventActivity.adjustValue(activity.firstValueInput, -10);
                return true;
            case 2:
                BatteryEventActivity.adjustValue(activity.firstValueInput, 10);
                return true;
            default:
                BatteryEventActivity.adjustValue(activity.secondValueInput, -10);
                return true;
        }
    }
}
