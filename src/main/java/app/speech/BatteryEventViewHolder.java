/*
 * Holds one list row's views and the BatteryEvent bound to it, and supplies the two static actions
 * the row's listeners call. openEditor marks the event as edited in the adapter, redrawing the
 * whole list only when that mark moves to a different event, then starts BatteryEventActivity with
 * the event written into the intent. toggleActive flips the event's active flag, saves it to the
 * prefBatteryEvent preferences and animates the active icon.
 */
package app.speech;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.remote.ViewUtils;
import vellavio.battery.BatteryEventActivity;
import vellavio.battery.BatteryEventsListActivity;

public final class BatteryEventViewHolder extends RecyclerView.ViewHolder {
    public final BatteryEventAdapter adapter;
    public final CheckBox checkBox;
    public final ImageView activeIcon;
    public final ImageView eventIcon;
    public final ImageView soundIcon;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView editIcon;
    /**
     * Assigned in onBindViewHolder and null until the first bind; listeners read it at click time,
     * so they follow recycling.
     */
    public BatteryEvent item;

    public BatteryEventViewHolder(BatteryEventAdapter batteryEventAdapter, View view) {
        super(view);
        this.adapter = batteryEventAdapter;
        CheckBox checkBox = (CheckBox) view.findViewById(2131296392);
        this.checkBox = checkBox;
        ImageView imageView = (ImageView) view.findViewById(2131296519);
        this.activeIcon = imageView;
        ImageView imageView2 = (ImageView) view.findViewById(2131296559);
        this.eventIcon = imageView2;
        ImageView imageView3 = (ImageView) view.findViewById(2131296572);
        this.soundIcon = imageView3;
        TextView textView = (TextView) view.findViewById(2131296905);
        this.titleView = textView;
        TextView textView2 = (TextView) view.findViewById(2131296872);
        this.subtitleView = textView2;
        ImageView imageView4 = (ImageView) view.findViewById(2131296547);
        this.editIcon = imageView4;
        // A click on the whole row and a click on the edit icon both open the editor.
        view.setOnClickListener(new EditClickListener(this, 0));
        imageView4.setOnClickListener(new EditClickListener(this, 1));
    }

    public static void openEditor(BatteryEventAdapter batteryEventAdapter, BatteryEvent batteryEvent, ImageView imageView) {
        // The clicked icon switches at once, before any redraw happens.
        ViewUtils.setImageRes(2131231216, imageView);
        batteryEventAdapter.getClass();
        Log.d("BatteryEventVAdapter___", "changeEditedItem: " + batteryEvent);
        // notifyDataSetChanged rebinds every row, so the previously edited row gets its normal
        // icon back.
        if (batteryEventAdapter.editedItem != batteryEvent) {
            batteryEventAdapter.editedItem = batteryEvent;
            batteryEventAdapter.notifyDataSetChanged();
        }
        boolean z = BatteryEventsListActivity.keepScreenOn;
        boolean z2 = BatteryEventActivity.keepScreenOn;
        Context context = batteryEventAdapter.activity;
        Intent intent = new Intent(context, BatteryEventActivity.class);
        batteryEvent.writeToIntent(intent);
        // The editor inherits the list's setting.
        BatteryEventActivity.keepScreenOn = z;
        context.startActivity(intent);
    }

    public static void toggleActive(Context context, Animation animation, BatteryEvent batteryEvent, String str, CheckBox checkBox, ImageView imageView) {
        boolean z = batteryEvent.active;
        boolean z2 = !z;
        if (ViewUtils.isVisible(checkBox)) {
            checkBox.setChecked(z2);
        }
        // A running animation from the previous toggle ends the call here, after the check box is
        // set but before the flag, the preference and the icon change.
        if (ViewUtils.isAnimating(imageView)) {
            return;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("prefBatteryEvent", Context.MODE_PRIVATE).edit();
        // The key is the event's prefix followed by "active"; z2 is the negation of the flag read
        // above, so every call that gets this far takes this branch.
        if (batteryEvent.active != z2) {
            edit.putBoolean(batteryEvent.prefix() + "active", z2);
            batteryEvent.active = z2;
        }
        // commit writes synchronously on the calling thread.
        edit.commit();
        // Text and icon are chosen from the old flag z, so !z describes the new state.
        String str2 = (!z ? BatteryEvent.textSummary : BatteryEvent.textDefaultVoice) + ' ' + str;
        ViewUtils.setImageRes(!z ? 2131231207 : 2131231205, imageView);
        imageView.setContentDescription(str2);
        imageView.startAnimation(animation);
    }
}
