package app.speech;

import android.view.View;
import android.widget.CompoundButton;

import vellavio.battery.BatteryEventActivity;

/**
 * Focus listener for the editor; caseIndex 0 serves the field tied to useSoundCheck, and any other
 * value serves useAlternativeVoiceCheck.
 */
public final class ActivityFocusListener implements View.OnFocusChangeListener {
    public final int caseIndex;
    public final BatteryEventActivity activity;

    public ActivityFocusListener(BatteryEventActivity batteryEventActivity, int i) {
        this.caseIndex = i;
        this.activity = batteryEventActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        BatteryEventActivity batteryEventActivity = this.activity;
        // Focusing a field checks the box that belongs to it.
        if (this.caseIndex == 0) {
            // Only gaining focus acts; losing focus only reads keepScreenOn and changes nothing.
            if (z) {
                CompoundButton checkBox = batteryEventActivity.useSoundCheck;
                // The check avoids calling setChecked, and so any change listener, when the box is
                // already on.
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                }
            } else {
                boolean z2 = BatteryEventActivity.keepScreenOn;
            }
        } else if (z) {
            CompoundButton checkBox = batteryEventActivity.useAlternativeVoiceCheck;
            if (!checkBox.isChecked()) {
                checkBox.setChecked(true);
            }
        } else {
            boolean z2 = BatteryEventActivity.keepScreenOn;
        }
    }
}
