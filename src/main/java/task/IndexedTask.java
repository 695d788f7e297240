package task;

import app.speech.SpeechManager;
import app.speech.SpeechTextUpdater;
import vellavio.battery.BatteryActivity;

/**
 * Posted task carrying an int: mode 1 draws the level (value in percent) on the main screen's
 * level view, mode 2 highlights step value of a speech dialog.
 */
public final class IndexedTask implements Runnable {
    public final int value;
    public final int mode;
    public final Object target;

    public IndexedTask(int value, int mode, Object target) {
        this.value = value;
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        // Any other mode does nothing.
        if (mode == 1) {
            final BatteryActivity activity = (BatteryActivity) target;
            // Drawable levels run 0 to 10000, so percent is scaled by 100; 45 gives 4500.
            activity.levelView.setImageLevel(value * 100);
        } else if (mode == 2) {
            final SpeechTextUpdater u = ((SpeechManager) target).viewUpdater;
            // With no updater set, the step is dropped.
            if (u != null) u.accept(Integer.valueOf(value));
        }
    }
}
