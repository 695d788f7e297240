/*
 * Opens the row's editor when clicked, through BatteryEventViewHolder.openEditor with the holder's
 * adapter, current item and edit icon; kinds 0 and 1 behave the same.
 */
package app.speech;

import android.view.View;

public final class EditClickListener implements View.OnClickListener {
    public final int kind;
    public final BatteryEventViewHolder holder;

    public EditClickListener(BatteryEventViewHolder batteryEventViewHolder, int i) {
        this.kind = i;
        this.holder = batteryEventViewHolder;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        BatteryEventViewHolder batteryEventViewHolder2 = this.holder;
        if (i == 0) {
            // The item is read at click time, so a recycled holder opens the event it currently
            // shows.
            BatteryEventViewHolder.openEditor(batteryEventViewHolder2.adapter, batteryEventViewHolder2.item, batteryEventViewHolder2.editIcon);
        } else {
            BatteryEventViewHolder.openEditor(batteryEventViewHolder2.adapter, batteryEventViewHolder2.item, batteryEventViewHolder2.editIcon);
        }
    }
}
