/*
 * Handles boot and battery-related broadcasts, turning each into a BatteryState and then deciding
 * what to speak and whether to refresh the service notification. On boot it only starts the app
 * and battery monitor when the autostart preference allows it. For other broadcasts it builds a
 * state, chooses either a full report (on a time tick or screen event) or a set of changed events
 * compared with the previous state, and records the state in the history. It then updates the
 * notification and speaks the clock and events when sound is allowed. All cross-call state sits in
 * static fields of BatteryMonitor, BatteryEvent presets and BatteryService, so each broadcast sees
 * what earlier ones left there.
 */
package vellavio.battery;

import app.speech.UserActionTracker;
import app.speech.BatteryEvent;
import app.speech.BatteryMonitor;
import app.speech.BatteryNotification;
import app.speech.AlertProfile;
import app.speech.BatteryState;
import app.speech.SpeechEngine;
import app.speech.SpeechManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import androidx.core.util.Consumer;
import app.remote.ViewUtils;

public class BatteryReceiver extends BroadcastReceiver {
    /**
     * A single-character tag that is logged and passed into every BatteryState this receiver
     * builds.
     */
    public final char kind;

    /**
     * Android needs a public no-argument constructor to create a receiver declared in the
     * manifest; states from this instance are tagged 'b'.
     */
    public BatteryReceiver() {
        kind = 'b';
    }

    public BatteryReceiver(char kind) {
        Log.d("BatteryReceiver___", "receiver onCreate: " + kind);
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A missing level extra defaults to 0, so a value above 0 means the intent carries battery
        // data; here it is only logged.
        final boolean rich =  (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) > 0);
        Log.d("BatteryReceiver___", "onReceive: " + action + "___" + kind + "___" + rich + "___" + intent);
        final Context appContext = context.getApplicationContext();
        // Boot handling returns early without building a state or touching history, speech or the
        // notification.
        if (action != null && action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            final Locale locale = AppMain.usLocale;
            // On API 35 and above, boot broadcasts end here, before preferences are read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                return;
            }
            final SharedPreferences prefs = ViewUtils.getPreferences(appContext);
            // Autostart defaults to true when the preference has never been written.
            boolean autoStart = prefs.getBoolean("appAutostart", true);
            Log.d("AppMain___", "startIfAutostartEnabled: " + autoStart);
            if (autoStart) {
                AppMain.initialize(appContext);
                BatteryMonitor.ensureInitialized(appContext);
            }
            return;
        }
        // Initialization runs before any BatteryMonitor or BatteryEvent static is read below.
        AppMain.initialize(appContext);
        BatteryMonitor.ensureInitialized(appContext);
        final BatteryState newState;
        // Intents with a positive level are parsed directly; any other broadcast falls back to
        // reading the current battery state.
        if ((intent != null) && (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) > 0)) {
            Log.d("BatteryMonitor___", "newBatteryStateFromIntentData: " + kind);
            newState = new BatteryState(kind, intent);
        }
        else {
            newState = BatteryMonitor.createBatteryStateNow(appContext, kind);
        }
        // A null state ends handling, so history, notification and speech stay untouched.
        if (newState == null) {
            Log.d("BatteryReceiver___", "onReceive: null " + kind);
            return;
        }
        boolean all = false;
        boolean oneOrMoreEvents = false;
        // The full report fires when the minute of the day divides evenly by
        // onTimeTickDoAllEventsMinutes. With 15 at 14:30 the index is 870, and 870 % 15 == 0, so
        // it fires.
        // lastTimeTickMinute stops a second broadcast in the same minute from repeating it.
        // onTimeTickDoAllEventsMinutes > 0 keeps the modulo from dividing by zero.
        if (BatteryMonitor.onTimeTickDoAllEvents > 0 && BatteryMonitor.onTimeTickDoAllEventsMinutes > 0 && BatteryState.isChargingStatus(BatteryMonitor.onTimeTickDoAllEvents, newState.status)) {
            final Calendar cal = Calendar.getInstance();
            final int hour = cal.get(Calendar.HOUR_OF_DAY);
            final int min = cal.get(Calendar.MINUTE);
            // index is the minute of the day, from 0 to 1439; at hour 0 it is simply the minute.
            final int index = (hour == 0 || hour == 24) ? min : (hour * 60) + min;
            if (BatteryMonitor.lastTimeTickMinute != index && (index % BatteryMonitor.onTimeTickDoAllEventsMinutes) == 0) {
                BatteryMonitor.lastTimeTickMinute = index;
                all = true;
            }
        }
        // The screen-on full report is only considered when the time tick has not already chosen
        // one. It applies only to states whose actionType is 's', and it compares plug state with
        // lastState as it was before this state is added.
        if (!all && BatteryMonitor.onScreenOnDoAllEvents > 0 && newState.actionType == 's' && BatteryState.isChargingStatus(BatteryMonitor.onScreenOnDoAllEvents, newState.status)) {
            final int plugged = BatteryMonitor.lastState.plugged;
            final ArrayList<BatteryState> history = BatteryMonitor.history;
            final long minTime = System.currentTimeMillis() - 3000; // 3 seconds
            // a state from the last 3 seconds with a different plug state suppresses the full report
            all = true;
            for (int i = history.size() - 1; i >= 0; i--) {
                final BatteryState reportedState = history.get(i);
                // History is walked from newest to oldest. With now at 10000 ms, minTime is 7000,
                // so the first entry with time 6500 ends the scan.
                if (minTime > reportedState.time) {
                    break;
                }
                if (plugged != reportedState.plugged) {
                    all = false;
                    break;
                }
            }
        }
        Log.d("BatteryMonitor___", "addNewBatteryStateWithAllEvents.all: " + all + "___" + kind + "___" + newState);
        // For a full report, events come from getEvents(true, newState) before the history is
        // updated.
        BatteryEvent[] events = all ? BatteryEvent.getEvents(true, newState) : null;
        // oldState is read before the history call, so the comparisons below use the value from
        // before that call.
        final BatteryState oldState = BatteryMonitor.lastState;
        // Changed events and the callback run only when the history call returns true; otherwise
        // events stays as the full report or null.
        if (BatteryMonitor.addNewBatteryStateToHistory(appContext, newState)) {
            // A plug change stops speech, unless SpeechManager reports that it is playing.
            if (oldState != null && newState.plugged != oldState.plugged) {
                Log.d("BatteryMonitor___", "addNewBatteryStateWithEvents.plugged");
                if (!SpeechManager.isPlaying()) {
                    SpeechEngine.stopSpeaking();
                }
            }
            // Changed events are only computed when no full report was chosen and there is a
            // previous state to compare with.
            if (events == null && oldState != null && BatteryMonitor.onChangeDoChangedEvents > 0 && BatteryState.isChargingStatus(BatteryMonitor.onChangeDoChangedEvents, newState.status)) {
                boolean plugUnchanged = (newState.plugged == oldState.plugged);
                // Capacity is compared at a resolution of hundredths: 0.505 and 0.509 both give 50.
                boolean capacityUnchanged = (((int) (newState.capacity * 100)) == ((int) (oldState.capacity * 100)));
                AlertProfile event2Preset = null;
                // A preset is chosen only if the plug state or the capacity changed. When only the
                // plug changed, findPreset picks it. Otherwise the presets are tried in the order
                // high, default, low, silent, and the first one that is active and in scope wins.
                if (!plugUnchanged || !capacityUnchanged) {
                    if (capacityUnchanged) {
                        event2Preset = BatteryEvent.findPreset(newState.getCapacityPercent(), newState.status, true);
                    }
                    else {
                        final int capacity = newState.getCapacityPercent();
                        final int status = newState.status;
                        // Each preset tried gets its percent overwritten with the current capacity
                        // before isInScope is checked. At 85 percent with high active and in
                        // scope, high is chosen and the later presets keep their old percent.
                        if (BatteryEvent.presetHigh.active && BatteryState.isChargingStatus(BatteryEvent.presetHigh.chargeStatus, status)) {
                            BatteryEvent.presetHigh.percent = capacity;
                            if (BatteryEvent.presetHigh.isInScope()) {
                                event2Preset = BatteryEvent.presetHigh;
                            }
                        }
                        if (event2Preset == null && BatteryEvent.presetDefault.active && BatteryState.isChargingStatus(BatteryEvent.presetDefault.chargeStatus, status)) {
                            BatteryEvent.presetDefault.percent = capacity;
                            if (BatteryEvent.presetDefault.isInScope()) {
                                event2Preset = BatteryEvent.presetDefault;
                            }
                        }
                        if (event2Preset == null && BatteryEvent.presetLow.active && BatteryState.isChargingStatus(BatteryEvent.presetLow.chargeStatus, status)) {
                            BatteryEvent.presetLow.percent = capacity;
                            if (BatteryEvent.presetLow.isInScope()) {
                                event2Preset = BatteryEvent.presetLow;
                            }
                        }
                        if (event2Preset == null && BatteryEvent.presetSilent.active && BatteryState.isChargingStatus(BatteryEvent.presetSilent.chargeStatus, status)) {
                            BatteryEvent.presetSilent.percent = capacity;
                            if (BatteryEvent.presetSilent.isInScope()) {
                                event2Preset = BatteryEvent.presetSilent;
                            }
                        }
                    }
                }
                // Plug, status and health events are created only for fields that differ from
                // oldState.
                BatteryEvent event4Plugged = plugUnchanged ? null : BatteryEvent.getTypeFourEvent(newState.plugged);
                BatteryEvent event2Status = (newState.status == oldState.status) ? null : BatteryEvent.getTypeTwoEvent(newState.status);
                BatteryEvent event3Health = (newState.health == oldState.health) ? null : BatteryEvent.getTypeThreeEvent(newState.health);
                if (event2Preset != null && (event2Status != null && event2Status.active && event2Status.eventId == 5)) {
                    event2Preset = null; // an active status event with id 5 replaces the preset
                }
                // The events are passed in the order plug, health, status, preset.
                events = BatteryEvent.nonNull(
                        event4Plugged,
                        event3Health,
                        event2Status,
                        event2Preset
                );
            }
            final Consumer callback = BatteryMonitor.callback;
            if (callback != null) {
                callback.accept(newState);
            }
        }
        // Only an active event sets oneOrMoreEvents; a list holding only inactive events leads to
        // no speech.
        if (events != null) {
            for (BatteryEvent event : events) {
                if (event != null && event.active) {
                    oneOrMoreEvents = true;
                    break;
                }
            }
        }
        // Sound needs speech to be available and one more condition: a resumed user action, the
        // service not in silent mode, or a normal ringer.
        boolean soundEnabled = SpeechEngine.isSpeakAvailable() && (UserActionTracker.resumed || !BatteryService.silentMode || BatteryMonitor.isRingerNormal(appContext));
        // firstChargeState is set from the first non-null state and is not reset here; it is
        // passed to the notification as the reference charge state.
        if (BatteryMonitor.firstChargeState == null) {
            BatteryMonitor.firstChargeState = newState;
        }
        final BatteryState oldChargeState = BatteryMonitor.firstChargeState;
        final BatteryNotification notificationState = BatteryService.currentState;
        // The notification is refreshed when none exists yet, or when any listed field or the
        // sound flag differs; capacity is compared exactly here, not at hundredths.
        if (notificationState == null ||
                notificationState.currentState.capacity !=  newState.capacity ||
                notificationState.currentState.capacityLevel !=  newState.capacityLevel ||
                notificationState.currentState.capacityScale !=  newState.capacityScale ||
                notificationState.currentState.status !=  newState.status ||
                notificationState.currentState.plugged !=  newState.plugged ||
                notificationState.currentState.health !=  newState.health ||
                notificationState.currentState.icon !=  newState.icon ||
                notificationState.currentState.low !=  newState.low ||
                notificationState.soundEnabled !=  soundEnabled) {
            BatteryService.updateBatteryState(appContext, soundEnabled, newState, oldChargeState);
        }
        // Nothing is spoken while SpeechManager reports playing, even if events were found.
        if (soundEnabled && !SpeechManager.isPlaying()) {
            // The clock is spoken before the events, and only with showClock on and either a full
            // report or at least one active event.
            final boolean clock = (BatteryMonitor.showClock && (all || oneOrMoreEvents));
            if (clock) {
                final Calendar clockCalendar = Calendar.getInstance();
                SpeechEngine.speakText(SpeechEngine.hourText + "  :  " + ViewUtils.formatTime(clockCalendar.get(Calendar.HOUR_OF_DAY), clockCalendar.get(Calendar.MINUTE)));
            }
            if (oneOrMoreEvents) {
                BatteryMonitor.doEventsActionsDispatch(events, true);
            }
        }
    }
}
