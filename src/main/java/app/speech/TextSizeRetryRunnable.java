/*
 * Re-reads the activity's text layout size and calls updateTextSize once that size is positive and
 * differs from the expected one.
 */
package app.speech;

import android.util.Log;

import app.remote.ViewUtils;
import vellavio.battery.BatteryActivity;

public final class TextSizeRetryRunnable implements Runnable {
    public final BatteryActivity activity;
    public final int expectedWidth;
    public final int expectedHeight;

    public TextSizeRetryRunnable(BatteryActivity activity, int w, int h) {
        this.activity = activity;
        this.expectedWidth = w;
        this.expectedHeight = h;
    }

    @Override
    public void run() {
        BatteryActivity activity = this.activity;
        final int w = activity.textLayout.getWidth();
        final int h = activity.textLayout.getHeight();
        int w1 = expectedWidth;
        int h1 = expectedHeight;
        // A size equal to the expected one is treated like a zero size, and the code waits.
        if (w > 0 && h > 0 && ((w1 != w) || (h1 != h))) {
            activity.updateTextSize(w, h);
        }else{
            // Wait for the layout, doubling the delay each time
            int delay = 50;
            // Checks up to four times. The first check is immediate, then it sleeps 100, 200, 400
            // and 800 ms because delay doubles before each sleep. This can block the running
            // thread for 1.5 s and end with no update.
            for (int i = 0; i < 4; i ++){
                w1 = activity.textLayout.getWidth();
                h1 = activity.textLayout.getHeight();
                Log.d("BatteryActivity___", "setTextSize5loop" + i + ": " + expectedWidth + "_" + w1 + "___" + expectedHeight + "_" + h1 + "___" + delay);
                if (w1 > 0 && h1 > 0 && ((expectedWidth != w1) || (expectedHeight != h1))) {
                    activity.updateTextSize(w1, h1);
                    break;
                }
                delay *= 2;
                ViewUtils.sleep(delay);
            }
        }
    }

} // END of TextSizeRetryRunnable
