/*
 * Binds an array of BatteryEvent items to rows on the events list screen and tracks two markers,
 * compared by reference. selectedItem comes from the constructor and is drawn bold and
 * highlighted. editedItem is set by BatteryEventViewHolder.openEditor and gets a different edit
 * icon. Each bind fills the row's icons, title and subtitle, suffixes content descriptions with
 * the 1-based position, and attaches fresh EventClickListener instances for toggling the active
 * state. refreshItem locates an item by reference and redraws only that row.
 */
package app.speech;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.LogUtils;
import app.remote.ViewUtils;
import vellavio.battery.BatteryEventsListActivity;
import vellavio.battery.R;

public final class BatteryEventAdapter extends RecyclerView.Adapter<BatteryEventViewHolder> {
    public final BatteryEventsListActivity activity;
    /**
     * Fixed array: getItemCount returns its length, and adapter positions index into it directly.
     */
    public final BatteryEvent[] items;
    /**
     * Null until the first onCreateViewHolder, then captured once from that first inflated row and
     * reused to restore unselected rows.
     */
    public Drawable defaultBackground;
    public BatteryEvent editedItem;
    public BatteryEvent selectedItem;

    /**
     * The bundle is only logged. Selection starts from the passed event, and if that is null no
     * row matches it.
     */
    public BatteryEventAdapter(BatteryEventsListActivity batteryEventsListActivity, BatteryEvent[] batteryEventArr, BatteryEvent batteryEvent, Bundle bundle) {
        Log.d("BatteryEventVAdapter___", "BatteryEventViewAdapter: " + batteryEvent + "___" + bundle);
        this.activity = batteryEventsListActivity;
        this.items = batteryEventArr;
        this.selectedItem = batteryEvent;
    }

    @Override
    public final int getItemCount() {
        return this.items.length;
    }

    @Override
    public final void onBindViewHolder(BatteryEventViewHolder batteryEventViewHolder, int i) {
        BatteryEvent batteryEvent = this.items[i];
        Context applicationContext = this.activity.getApplicationContext();
        Drawable drawable = this.defaultBackground;
        // 1-based position label, so position 0 gives "1"; it is appended to content descriptions
        // so rows read differently for accessibility services.
        String str = "" + (i + 1);
        batteryEventViewHolder.item = batteryEvent;
        batteryEventViewHolder.itemView.setContentDescription(str);
        boolean z = false;
        boolean z2 = batteryEventViewHolder.item.active;
        CompoundButton checkBox = batteryEventViewHolder.checkBox;
        // The box is only set while visible; a hidden box keeps whatever state it had.
        if (ViewUtils.isVisible(checkBox)) {
            checkBox.setChecked(z2);
        }
        ImageView imageView = batteryEventViewHolder.activeIcon;
        // Stops any toggle animation a recycled row may still be running before its icon is reset.
        imageView.clearAnimation();
        String str2 = (z2 ? BatteryEvent.textSummary : BatteryEvent.textDefaultVoice) + ' ' + str;
        ViewUtils.setImageRes(z2 ? 2131231207 : 2131231205, imageView);
        imageView.setContentDescription(str2);
        ViewUtils.setImageRes(batteryEventViewHolder.item.iconId, batteryEventViewHolder.eventIcon);
        ViewUtils.appendDescription(batteryEventViewHolder.eventIcon, str);
        Animation animation = AnimationUtils.loadAnimation(applicationContext, R.anim.focus3_anim);
        // The event icon and the active icon both toggle the active state; kinds 0 and 1 run the
        // same code.
        batteryEventViewHolder.eventIcon.setOnClickListener(new EventClickListener(batteryEventViewHolder, applicationContext, animation, str, 0));
        batteryEventViewHolder.activeIcon.setOnClickListener(new EventClickListener(batteryEventViewHolder, applicationContext, animation, str, 1));
        String displayText = batteryEventViewHolder.item.getDisplayText();
        TextView textView = batteryEventViewHolder.titleView;
        textView.setText(displayText);
        textView.setContentDescription(displayText + " " + str);
        boolean z3 = batteryEventViewHolder.item.useSound > 0;
        ImageView imageView2 = batteryEventViewHolder.soundIcon;
        ViewUtils.setVisible(z3, imageView2);
        ViewUtils.appendDescription(imageView2, str);
        // Reference comparison: only the exact instance marked as edited gets the alternate edit
        // icon.
        if (batteryEventViewHolder.adapter.editedItem == batteryEventViewHolder.item) {
            z = true;
        }
        ImageView imageView3 = batteryEventViewHolder.editIcon;
        ViewUtils.setImageRes(z ? 2131231216 : 2131231215, imageView3);
        ViewUtils.appendDescription(imageView3, str);
        BatteryEvent batteryEvent2 = batteryEventViewHolder.item;
        if (batteryEventViewHolder.adapter.selectedItem == batteryEvent2) {
            batteryEventViewHolder.itemView.setBackground(null);
            ViewUtils.setHighlighted(textView, true);
            textView.setTypeface(null, 1);
            ViewUtils.setBackgroundRes(2131231208, imageView);
        } else {
            // Restores the captured default so a recycled row that was selected does not keep the
            // cleared background.
            batteryEventViewHolder.itemView.setBackground(drawable);
            ViewUtils.setHighlighted(textView, false);
            textView.setTypeface(null, 0);
            imageView.setBackground(null);
        }
        batteryEvent.getClass();
        TextView textView2 = batteryEventViewHolder.subtitleView;
        // Only alert profiles show a threshold subtitle.
        str2 = null;
        if (batteryEvent instanceof AlertProfile) {
            AlertProfile alertProfile = (AlertProfile) batteryEvent;
            // Both scope flags off leaves null. From only gives prefix plus from; to only gives
            // "100" for 100, else suffix plus to. Equal values give the bare number, e.g. 20 and
            // 20 give "20". From greater than to gives to, separator, from, e.g. from 80 and to 20
            // give "20", separator, "80". Otherwise the result is prefix, from, a space, suffix,
            // to.
            if (!alertProfile.useScopeFrom) {
                if (alertProfile.useScopeTo) {
                    str2 = alertProfile.scopeTo == 100 ? "100" : AlertProfile.LABEL_SUFFIX + alertProfile.scopeTo;
                }
            } else if (alertProfile.useScopeTo) {
                int i2 = alertProfile.scopeFrom;
                int i3 = alertProfile.scopeTo;
                if (i2 == i3) {
                    str2 = "" + alertProfile.scopeFrom;
                } else if (i2 > i3) {
                    str2 = "" + alertProfile.scopeTo + AlertProfile.LABEL_SEPARATOR + alertProfile.scopeFrom;
                } else {
                    str2 = AlertProfile.LABEL_PREFIX + alertProfile.scopeFrom + " " + AlertProfile.LABEL_SUFFIX + alertProfile.scopeTo;
                }
            } else {
                str2 = AlertProfile.LABEL_PREFIX + alertProfile.scopeFrom;
            }
            textView2.setTextColor(batteryEvent.colorId);
        }
        // Runs for every item, so non-alert rows and alert rows with no scope have their subtitle
        // cleared.
        textView2.setText(str2);
    }

    @Override
    public final BatteryEventViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(2131492924, viewGroup, false);
        if (this.defaultBackground == null) {
            this.defaultBackground = inflate.getBackground();
        }
        return new BatteryEventViewHolder(this, inflate);
    }

    /**
     * Linear search by reference, not equals. A missing item logs -1 and notifies nothing; with
     * duplicates, only the first match is refreshed.
     */
    public final void refreshItem(BatteryEvent batteryEvent) {
        BatteryEvent[] batteryEventArr = this.items;
        int i = -1;
        int length = batteryEventArr.length;
        int i2 = 0;
        while (true) {
            if (i2 >= length) {
                break;
            } else if (batteryEvent == batteryEventArr[i2]) {
                i = i2;
                break;
            } else {
                i2++;
            }
        }
        LogUtils.logInt(i, "notifyOneChange: ", "BatteryEventVAdapter___");
        if (i >= 0) {
            notifyItemChanged(i);
        }
    }
}
