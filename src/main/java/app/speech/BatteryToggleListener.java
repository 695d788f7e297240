/*
 * Reacts to toggles on the event editing screen, choosing its behavior by mode. Mode 0 swaps the
 * sound icon between two drawables; mode 1 and every other mode handle the two voice checks,
 * clearing the partner check when this one is turned on and then passing both states to
 * updateVoiceIcons.
 */
package app.speech;

import android.widget.CompoundButton;

import vellavio.battery.BatteryEventActivity;

public final class BatteryToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final BatteryEventActivity activity;

    public BatteryToggleListener(BatteryEventActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        boolean other = false;
        switch (mode) {
            case 0:
                boolean enabled = BatteryMonitor.verbose;
                activity.soundImage.setImageResource(checked ? 2131231231 : 2131231232);
                return;
            case 1:
                other = activity.useAlternativeVoiceCheck.isChecked();
                // the two toggles exclude each other
                if (checked && other) {
                    activity.useAlternativeVoiceCheck.setChecked(false);
                    other = false;
                }
                activity.updateVoiceIcons(checked, other);
                return;
            default:
                // Mirror of mode 1 with the arguments swapped, so updateVoiceIcons always receives
                // the default voice state first and the alternative second.
                other = activity.useDefaultVoiceCheck.isChecked();
                if (checked && other) {
                    activity.useDefaultVoiceCheck.setChecked(false);
                    other = false;
                }
                activity.updateVoiceIcons(other, checked);
                return;
        }
    }
}
