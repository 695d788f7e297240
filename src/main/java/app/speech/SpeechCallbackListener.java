/*
 * Posts an icon change chosen by mode. Modes 0 and 2 show the blue charging image; mode 1 and any
 * other mode show the charger image. Every case passes 1 as the ImageSetterRunnable mode. A null
 * icon makes run do nothing, and posting puts the image change on the icon's UI thread.
 */
package app.speech;

import android.widget.ImageView;

import vellavio.battery.R;

public final class SpeechCallbackListener implements Runnable {
    public final int mode;
    public final ImageView icon;

    public SpeechCallbackListener(final int mode, final ImageView icon)
    {
        this.mode = mode;
        this.icon = icon;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final ImageView icon = this.icon;
                if (icon != null) {
                    icon.post(new ImageSetterRunnable(icon, R.drawable.battery_charging_blue, 1));
                }
            }
            break;
            case 1: {
                final ImageView icon = this.icon;
                if (icon != null) {
                    icon.post(new ImageSetterRunnable(icon, R.drawable.battery_charger, 1));
                }
            }
            break;

            case 2: {
                final ImageView icon = this.icon;
                if (icon != null) {
                    icon.post(new ImageSetterRunnable(icon, R.drawable.battery_charging_blue, 1));
                }
            }
            break;

            default: {
                final ImageView icon = this.icon;
                if (icon != null) {
                    icon.post(new ImageSetterRunnable(icon, R.drawable.battery_charger, 1));
                }
            }
            break;
        }
    }
}
