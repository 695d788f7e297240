/*
 * Holds the data for one battery notification: the current and previous BatteryState, whether
 * sound is on, and a version counter bumped on each update. buildNotification builds a title of
 * percent and charge status, plus a message of date, percent and plug state with health on a
 * second line. Labels and icon come from BatteryEvent display texts, and the result is built
 * through BatteryService's notification builder helpers.
 */
package app.speech;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import vellavio.battery.BatteryService;
import app.remote.ViewUtils;

public final class BatteryNotification {
    public boolean soundEnabled;
    public final long createTime;
    public int versionNumber;
    public long lastUpdateTime;
    public BatteryState currentState;
    public BatteryState previousState;

    public BatteryNotification(boolean soundEnabled, BatteryState currentState, BatteryState previousState) {
        this.soundEnabled = soundEnabled;
        this.currentState = currentState;
        this.previousState = previousState;
        versionNumber = 0;
        createTime = System.currentTimeMillis();
        lastUpdateTime = createTime;
    }

    /**
     * Plug and health come from state, while date and percentage come from stat; capacity is
     * multiplied by 100 before formatting.
     */
    public static String statusString(BatteryState state, BatteryState stat) {
        long msecs = stat.time;
        String batteryPercent = ViewUtils.formatPercent(stat.capacity * 100) + '%';
        String powerState = BatteryEvent.getTypeFourEvent(state.plugged).getDisplayText();
        String batteryHealth = BatteryEvent.getTypeThreeEvent(state.health).getDisplayText();
        return ViewUtils.formatDate(msecs) + ' ' + batteryPercent + ' ' + powerState + '\n' + batteryHealth;
    }

    public static String titleString(BatteryState state) {
        String batteryPercent = ViewUtils.formatPercent(state.capacity * 100) + '%';
        String chargeStatus = BatteryEvent.getTypeTwoEvent(state.status).getDisplayText();
        return batteryPercent + ' ' + chargeStatus;
    }

    /**
     * The notification is silent when sound is off; the message takes its date and percent from
     * previousState, and the plug event's colorId goes into the defaults argument.
     */
    public final Notification buildNotification(Context context) {
        Log.d("BatteryNotification___", "buildNotificationDirect:" + ViewUtils.formatDateTime(createTime) + ".id:" + 1 + ".vn:" + versionNumber + ".sound:" + soundEnabled + "___" + currentState);
        String title = titleString(currentState);
        String message = statusString(currentState, previousState);
        BatteryEvent event = BatteryEvent.getTypeFourEvent(currentState.plugged);
        int iconId = event.iconId;
        int defaults = event.colorId;
        int percent = currentState.getCapacityPercent();
        boolean silent = !soundEnabled;
        NotificationCompat.Builder n = BatteryService.createNotificationBuilder(context, BatteryService.channelId);
        BatteryService.updateNotificationBuilder(n, silent, iconId, defaults, percent, title, message);
        return n.build();
    }

    /**
     * Bumps the version and refreshes lastUpdateTime; createTime stays fixed.
     */
    public final void incrementVersion() {
        versionNumber++;
        Log.d("BatteryNotification___", "updateVersion: " + versionNumber);
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public final String toString() {
        return ViewUtils.formatDateTime(createTime) + ".id:" + 1 + ".vn:" + versionNumber + ".sound:" + soundEnabled + "___" + currentState + "___" + previousState;
    }
}
