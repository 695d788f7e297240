/*
 * Handles clicks that toggle a battery event's active flag, either from a list row (kinds 0 and 1,
 * built with a view holder and a position label) or from the editor screen (kind 2, built with the
 * activity and an Intent). The target and extra fields are untyped and are cast according to kind,
 * so each constructor must pair them exactly as shown. The editor path saves the flag to
 * preferences, copies it into the Intent under eventItem5, copies it onto the shared event found
 * by type and id, and animates the icon.
 */
package app.speech;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import app.remote.ViewUtils;
import vellavio.battery.BatteryEventActivity;

public final class EventClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Context context;
    public final Animation animation;
    public final Object extra;

    public EventClickListener(BatteryEventViewHolder batteryEventViewHolder, Context context, Animation animation, String str, int i) {
        this.kind = i;
        this.target = batteryEventViewHolder;
        this.context = context;
        this.animation = animation;
        this.extra = str;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.animation;
        Context context = this.context;
        Object obj2 = this.target;
        if (i == 0) {
            BatteryEventViewHolder batteryEventViewHolder = (BatteryEventViewHolder) obj2;
            BatteryEventViewHolder.toggleActive(context, (Animation) obj, batteryEventViewHolder.item, (String) this.extra, batteryEventViewHolder.checkBox, batteryEventViewHolder.activeIcon);
        } else if (i == 1) {
            BatteryEventViewHolder batteryEventViewHolder2 = (BatteryEventViewHolder) obj2;
            BatteryEventViewHolder.toggleActive(context, (Animation) obj, batteryEventViewHolder2.item, (String) this.extra, batteryEventViewHolder2.checkBox, batteryEventViewHolder2.activeIcon);
        } else {
            BatteryEventActivity batteryEventActivity = (BatteryEventActivity) obj2;
            BatteryEvent batteryEvent = batteryEventActivity.event;
            ImageView imageView = batteryEventActivity.activeImage;
            TextView textView = batteryEventActivity.activeText;
            // A running animation drops the click before anything changes.
            if (ViewUtils.isAnimating(imageView)) {
                return;
            }
            boolean z = batteryEvent.active;
            boolean z2 = !z;
            SharedPreferences.Editor edit = context.getSharedPreferences("prefBatteryEvent", Context.MODE_PRIVATE).edit();
            if (batteryEvent.active != z2) {
                edit.putBoolean(batteryEvent.prefix() + "active", z2);
                batteryEvent.active = z2;
            }
            edit.commit();
            Log.d("BatteryEventActivity___", "updateActiveRemote: " + z2);
            ((Intent) this.extra).putExtra("eventItem5", batteryEvent.active);
            // Keep the shared event instance in step with the edited copy.
            BatteryEvent eventByType = BatteryEvent.getEventByType(batteryEvent.typeId, batteryEvent.eventId);
            // getEventByType can return null, and then only the edited copy, the preference and
            // the Intent change.
            if (eventByType != null) {
                eventByType.active = z2;
            }
            // Chosen from the old flag, so !z names the new state; unlike the list path, no
            // position label is appended.
            String str = !z ? BatteryEvent.textSummary : BatteryEvent.textDefaultVoice;
            ViewUtils.setImageRes(!z ? 2131231207 : 2131231205, imageView);
            imageView.setContentDescription(str);
            textView.setText(str);
            imageView.startAnimation((Animation) obj);
        }
    }

    /**
     * This constructor always sets kind 2, so the Intent is stored in extra where onClick expects
     * it.
     */
    public EventClickListener(BatteryEventActivity batteryEventActivity, Context context, Intent intent, Animation animation) {
        this.kind = 2;
        this.target = batteryEventActivity;
        this.context = context;
        this.extra = intent;
        this.animation = animation;
    }
}
