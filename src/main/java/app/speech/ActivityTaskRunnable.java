package app.speech;

import java.io.Serializable;

import app.task.TaskHolder;
import vellavio.battery.BatteryActivity;

/**
 * Delivers a result on run: kind 0 passes a battery status to the activity, kind 1 passes a
 * payload to a holder's listener.
 */
public final class ActivityTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int index;
    public final Serializable payload;

    /**
     * Here the payload must be a BatteryState, because run casts it back to one to read its
     * status.
     */
    public ActivityTaskRunnable(BatteryActivity activity, BatteryState data, int index) {
        this.kind = 0;
        this.target = activity;
        this.payload = data;
        this.index = index;
    }

    public ActivityTaskRunnable(TaskHolder holder, int index, Serializable data) {
        this.kind = 1;
        this.target = holder;
        this.index = index;
        this.payload = data;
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
            default:
                ((TaskHolder) target).listener.onResult(index, data);
                break;
        }
    }

} // END of ActivityTaskRunnable
