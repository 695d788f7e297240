/*
 * Starts a level animation on the battery screen with fixed arguments chosen by kind. Kind 1 also
 * queues the full-battery demo redraw after the animation call returns.
 */
package app.speech;

import androidx.core.util.Consumer;

import vellavio.battery.BatteryActivity;

/**
 * Runs one of two level animations chosen by kind; target is the activity, first the state and
 * second the callback.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public TaskRunnable(Object target, Object state, Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = state;
        this.second = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            // Case 0 passes 40L, 100 and 20; case 1 passes 60L with the 20 and 100 swapped.
            case 0: {
                BatteryState d = (BatteryState)first;
                Consumer setTaskPost = (Consumer) second;
                ((BatteryActivity)target).animateLevel(40L, 100, 20, d, setTaskPost);
                break;
            }
            case 1: {
                BatteryState d = (BatteryState)first;
                Consumer setTaskPost = (Consumer) second;
                BatteryActivity activity = (BatteryActivity)target;
                activity.animateLevel(60L, 20, 100, d, setTaskPost);
                // Kind 3 reaches ChargeViewUpdater's default case, which rewrites d as a full,
                // plugged-in battery. Because it is posted, it runs only after this runnable
                // finishes.
                activity.handler.post(new ChargeViewUpdater(activity, d, 3));
                break;
            }
        }
    }

} // END of TaskRunnable
