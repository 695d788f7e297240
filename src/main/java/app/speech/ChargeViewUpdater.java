/*
 * Runs posted updates for the battery screen, chosen by kind: 0 redraws a state, 1 fills the
 * charge-current text, 2 fills the power line with a time remaining or an energy count, and any
 * other kind turns the state into a full-battery demo and redraws it. Case 1 also updates the
 * shared BatteryState.chargeCurrentLow flag, which decides whether later readings get scaled.
 */
package app.speech;

import android.os.BatteryManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.remote.ViewUtils;
import vellavio.battery.BatteryActivity;

public final class ChargeViewUpdater implements Runnable {
    public final int kind;
    public final BatteryActivity activity;
    public final BatteryState state;

    public ChargeViewUpdater(BatteryActivity activity, BatteryState data, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.state = data;
    }

    @Override
    public void run() {
        BatteryState data = this.state;
        BatteryActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.showBatteryState(data);
                break;
            case 1: {
                TextView viewCharge = activity.chargeView;
                TextView viewChargeCurr = activity.chargeCurrentView;
                TextView viewChargeCurrUnit = activity.chargeCurrentUnitView;
                Log.d("BatteryActivity___", "setViewCharge: " + data);
                boolean visible = ViewUtils.isVisible(viewCharge);
                int averageDischarge = data.chargeCurrentAverage;
                String currentText = null;
                // Readings of 0, 1 or -1 leave currentText null, which hides the current and its
                // unit.
                if (averageDischarge != 0 && averageDischarge != -1 && averageDischarge != 1) {
                    // A reading between -100 and 100 sets the shared low flag. After that, large
                    // readings stay unscaled until one passes plus or minus 10000.
                    if (averageDischarge > -100 && averageDischarge < 100) {
                        if (!BatteryState.chargeCurrentLow) {
                            BatteryState.setChargeCurrentLow(averageDischarge, true);
                        }
                    } else {
                        if ((averageDischarge < -10000 || averageDischarge > 10000) && BatteryState.chargeCurrentLow) {
                            BatteryState.setChargeCurrentLow(averageDischarge, false);
                        }
                        // Large readings are scaled down to milliamps
                        if (!BatteryState.chargeCurrentLow) {
                            // Example: 250000 with the flag clear becomes 250. A reading of 1500
                            // becomes 1, which the check below drops, so the field is hidden. With
                            // the flag set, 5000 stays 5000.
                            averageDischarge = (int) (averageDischarge * 0.001F);
                        }
                    }
                    if (averageDischarge != 0 && averageDischarge != -1 && averageDischarge != 1) {
                        currentText = "" + averageDischarge;
                    }
                }
                viewChargeCurr.setText(currentText);
                // The current shows only when there is text and the charge view was visible;
                // INVISIBLE keeps its layout space.
                ViewUtils.setVisibility(currentText != null && visible ? View.VISIBLE : View.INVISIBLE, viewChargeCurr, viewChargeCurrUnit);
                break;
            }
            case 2: {
                TextView textView = activity.chargeView;
                TextView textViewExtra = activity.powerView;
                Log.d("BatteryActivity___", "setViewPower: " + data);

                ViewUtils.isVisible(textView);
                String valueSecondary = data.getChargeTimeRemainingString();
                String contentDescription = null;
                if (valueSecondary != null) {
                    // A time remaining takes priority over the energy counter.
                    contentDescription = BatteryState.labelTimeRemaining + " : " + valueSecondary;
                } else {
                    long value = data.energyRemainingCounter;
                    // Counter values 0 and -1 count as no reading.
                    valueSecondary = value == 0L ||
                            value == -1L ||
                            value == 0L ? null : "" + data.energyRemainingCounter;
                    if (valueSecondary != null) {
                        contentDescription = BatteryState.labelEnergy + " : " + valueSecondary + " " + BatteryState.labelEnergyUnit;
                        // The unit is appended after the description is built, so the description
                        // uses the label unit and the shown text ends in nWh.
                        valueSecondary = valueSecondary.concat(" nWh");
                    }
                }
                textViewExtra.setText(valueSecondary);
                textViewExtra.setContentDescription(contentDescription);
                ViewUtils.setVisible(textViewExtra, valueSecondary != null);
                break;
            }
            // Reached by kind 3, which TaskRunnable posts. The fields are written on the passed
            // state object itself.
            default:
                // Demo state: a full battery on a charger
                data.capacityLevel = 100;
                data.capacityScale = 100;
                data.capacity = 1.0f;
                data.status = BatteryManager.BATTERY_STATUS_FULL;
                data.plugged = 1;
                activity.showBatteryState(data);
                break;
        }
    }

} // END of ChargeViewUpdater
