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
                boolean enabled = AppSettings.enabled;
                activity.toggleIcon.setImageResource(checked ? 2131231231 : 2131231232);
                return;
            case 1:
                other = activity.secondToggle.isChecked();
                // the two toggles exclude each other
                if (checked && other) {
                    activity.secondToggle.setChecked(false);
                    other = false;
                }
                activity.onTogglesChanged(checked, other);
                return;
            default:
                other = activity.firstToggle.isChecked();
                if (checked && other) {
                    activity.firstToggle.setChecked(false);
                    other = false;
                }
                activity.onTogglesChanged(other, checked);
                return;
        }
    }
}
