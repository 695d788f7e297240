/*
 * Carries an activity, a battery state and an index so a status change can be posted and applied
 * later; run casts the stored target and payload back and calls updateStatus with the state's
 * status and the index.
 */
package app.speech;

import java.io.Serializable;

import vellavio.battery.BatteryActivity;

/**
 * Delivers a result on run: kind 0 passes a battery status to the activity.
 */
public final class ActivityTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int index;
    public final Serializable payload;

    /**
     * The only constructor fixes kind at 0, so run takes its single case.
     */
    public ActivityTaskRunnable(BatteryActivity activity, BatteryState data, int index) {
        this.kind = 0;
        this.target = activity;
        this.payload = data;
        this.index = index;
    }

    @Override
    public void run() {
        Serializable data = this.payload;
        int index = this.index;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((BatteryActivity)target).updateStatus(((BatteryState) data).status, index);
                break;
        }
    }

} // END of ActivityTaskRunnable
