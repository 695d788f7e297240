/*
 * Keeps process-wide battery tracking in static fields. It turns the sticky battery-changed
 * broadcast into BatteryState snapshots and appends them to a history that restarts on every plug
 * change. It also remembers the first state of the current plug session, both in memory and in
 * shared preferences. initialize loads labels and events, reads the rated battery capacity by
 * reflection, seeds history with an initial reading, then registers one receiver per action type
 * unless verbose is set. Each accepted snapshot also feeds running temperature and voltage
 * averages, two of them persisted. updateStateChangeEvents turns lastState into BatteryEvents that
 * SpeechEngine voices as earcons and speech.
 */
package app.speech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import app.logging.LogUtils;
import vellavio.battery.BatteryReceiver;
import vellavio.battery.BatteryService;
import app.remote.ViewUtils;

public final class BatteryMonitor {
    /**
     * Newest snapshot; stays null until addNewBatteryStateToHistory accepts a first state, and
     * that method is the only place that assigns it.
     */
    public static BatteryState lastState = null;
    /**
     * First snapshot of the current plug session, mirrored in preferences under
     * "chargeChangeFirstState"; replaced and re-saved on every plug change.
     */
    public static BatteryState firstChargeState;
    public static boolean onInitializeDoAllEvents;
    public static boolean showClock;
    public static boolean verbose;
    public static int onTimeTickDoAllEventsMinutes;
    public static int onScreenOnDoAllEvents;
    public static int onTimeTickDoAllEvents;
    public static int onChangeDoChangedEvents;
    /**
     * Raw list of BatteryState; after a plug change only its oldest entry is kept and the new
     * state is appended.
     */
    public static final ArrayList history = new ArrayList();
    /**
     * Reset to 0 when the first state arrives and set to the last index on a plug change;
     * same-plug states overwrite the last entry while it is below the last index, and are appended
     * otherwise.
     */
    public static int historyIndex = 0;
    public static int lastTimeTickMinute = -1;
    public static Consumer callback;
    public static final long createTime = System.currentTimeMillis();
    public static long startTime;
    /**
     * Receivers keyed by their type character, so unregisterReceivers can find and remove each of
     * them.
     */
    public static final HashMap receivers = new HashMap();

    /**
     * Plug averages are set to null on every plug change and restart from the next sample; the two
     * *Data averages are loaded from and saved to preferences; the rest live only for the process.
     */
    public static BatteryAnalyzeProperty plugTemperatureAverage;
    public static BatteryAnalyzeProperty plugVoltageAverage;
    public static BatteryAnalyzeProperty temperatureAverage;
    public static BatteryAnalyzeProperty voltageAverage;
    public static BatteryAnalyzeProperty temperatureAverageData;
    public static BatteryAnalyzeProperty voltageAverageData;

    public static int averageVoltageStrategy;
    public static int averageTemperatureStrategy;
    public static final ArrayList pendingStates = new ArrayList();

    /**
     * Runs the full initialize again, including receiver registration when verbose is false,
     * whenever there is no last state or the history is empty.
     */
    public static void ensureInitialized(Context context) {
        boolean tryToInit = lastState == null || history.isEmpty();
        if (tryToInit) {
            initialize(context, context.getResources());
        }
    }

    /**
     * Returns oldFirst unless both have the same plug value and newFirst looks like an earlier
     * point of the session. Charging or full: old 60% vs new 45% gives 60 >= 45, so newFirst wins;
     * old 60% vs new 80% keeps oldFirst. Any other status: old 40% vs new 70% gives newFirst. A
     * differing plug value always keeps oldFirst.
     */
    public static BatteryState pickProperFirst(BatteryState newFirst, BatteryState oldFirst) {
        Log.d("BatteryMonitor___", "checkProperFirst: " + newFirst);
        boolean found = true;
        if (oldFirst.plugged == newFirst.plugged) {
            switch (oldFirst.status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                case BatteryManager.BATTERY_STATUS_FULL:
                    if (oldFirst.getCapacityPercent() >= newFirst.getCapacityPercent()) {
                        found = false;
                    }
                    break;
                default:
                    if (oldFirst.getCapacityPercent() <= newFirst.getCapacityPercent()) {
                        found = false;
                    }
                    break;
            }
        }
        return found ? oldFirst : newFirst;
    }

    /**
     * Stores the boolean as text built from 1 or 0. Removals in an editor are applied before puts,
     * so the string replaces a value stored under another type. commit writes synchronously.
     */
    public static void replaceOldBooleanPreference(SharedPreferences s, String key, boolean value) {
        String textValue = LogUtils.concat("", value ? 1 : 0);
        Log.d("Utils___", "replaceOldPreference: " + key + "=" + textValue);
        SharedPreferences.Editor e1 = s.edit();
        e1.remove(key);
        e1.putString(key, textValue);
        e1.commit();
    }

    public static void initialize(Context context, Resources resources) {
        if (startTime > 0) {
            Log.d("BatteryMonitor___", "initialize onCreate previous startTime:" + ViewUtils.formatDateTime(startTime));
        }
        // startTime is overwritten on every call; the earlier value is only logged.
        startTime = System.currentTimeMillis();
        Log.d("BatteryMonitor___", "initialize onCreate createTime:" + ViewUtils.formatDateTime(createTime));
        BatteryState.loadLabels(resources);
        BatteryEvent.init(context, resources);
        // Rated capacity read through the hidden PowerProfile class; any failure is logged and
        // leaves 0.
        double batteryCapacity = 0;
        try {
            Class aClass = Class.forName("com.android.internal.os.PowerProfile");
            Constructor constructor = aClass.getConstructor(Context.class);
            Object pwrProf = constructor.newInstance(context);
            if (pwrProf != null) {
                Method method = aClass.getMethod("getBatteryCapacity");
                if (method != null) {
                    Object ret = method.invoke(pwrProf);
                    if (ret != null) batteryCapacity = (Double) ret;
                }
            }
        } catch (Exception ex) {
            Log.e("BatteryState___", "getBatteryCapacity: ", ex);
        }
        // Truncated to int, e.g. 3000.7 becomes 3000.
        BatteryState.batteryCapacity = (int) batteryCapacity;
        // May be null when no sticky battery intent exists; history then stays empty, so
        // ensureInitialized will retry on its next call.
        BatteryState initialState = createBatteryStateNow(context, 'i');
        if (initialState != null) {
            addNewBatteryStateToHistory(context, initialState);
        }
        BatteryService.initializeResources(resources);
        // Verbose mode skips all receivers, and with them the background service started from
        // registerReceivers.
        if (!verbose) {
            registerReceivers(context);
        }
    }

    /**
     * Accepts only a string with exactly 19 '|' separators, meaning 20 fields; e.g. 18 separators
     * gives null. Empty fields come from values that saveBatteryStateFirstInChargeChange writes as
     * nothing.
     */
    public static BatteryState buildFromPreferences(SharedPreferences s) {
        String e = s.getString("chargeChangeFirstState", null);
        Log.d("BatteryState___", "buildFromPreferences: " + e);
        if (e != null && !e.isEmpty()) {
            String[] array = null;
            {
                int count = 0;
                for (char c : e.toCharArray()) {
                    if ('|' == c) count++;
                }
                if (count == 20 - 1) {
                    char separator = '|';
                    array = ViewUtils.split(e, separator, count);
                }
            }
            if (array != null && array.length == 20) {
                return new BatteryState(array);
            }
        }
        return null;
    }

    /**
     * True only in normal mode; silent and vibrate both give false.
     */
    public static boolean isRingerNormal(Context context) {
        AudioManager am;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        LogUtils.logInt(ringerMode, "getSystemServiceAudioRingerMode: ", "BatteryMonitor___");
        return ringerMode == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * With doSound, inactive events are set to null in the caller's array, and every remaining
     * event counts toward the result even if it plays nothing. Without doSound, activity is
     * ignored, and only events that actually speak count. A one-second silence closes any
     * announcement.
     */
    public static boolean doEventsActionsDispatch(BatteryEvent[] events, boolean doSound) {
        boolean any = false;
        LogUtils.logInt(events.length, "doEventsActionsDispatch: ", "BatteryMonitor___");
        if (doSound) {
            for (int i = 0, l = events.length; i < l; i++) {
                if (events[i] != null && !events[i].active) {
                    events[i] = null;
                }
            }
        }
        if (doSound) {
            for (BatteryEvent event : events) {
                if (event != null) {
                    int earcon = 0;
                    if (event.useSound > 0) {
                        // A custom soundId is used only when useSound is 2 and soundId is
                        // positive; e.g. useSound 2 with soundId 0 falls back to defSoundId.
                        int earconId = event.useSound != 2 || event.soundId <= 0 ? event.defSoundId : event.soundId;
                        SortedItem match = null;
                        // Linear search by soundId; a null table or no match leaves earcon 0, and
                        // playback is skipped.
                        SortedItem[] items = SortedItem.items;
                        if (items != null) {
                            for (SortedItem item : items) {
                                if (earconId == item.soundId) {
                                    match = item;
                                    break;
                                }
                            }
                        }
                        earcon = match != null ? match.soundRes : 0;
                    }
                    if (earcon != 0) {
                        SpeechEngine.playEarcon(earcon);
                    }
                    boolean isSpeak = event.useVoice > 0;
                    String text = !isSpeak ? null : event.getDisplayText();
                    if (text != null) {
                        SpeechEngine.speakText(text);
                        // 300 ms gap after each spoken event, so consecutive texts do not run
                        // together.
                        SpeechEngine.playSilence(300);
                    }
                    any = true;
                }
            }
        } else {
            for (BatteryEvent event : events) {
                if (event != null) {
                    boolean isSpeak = event.useVoice > 0;
                    String text = !isSpeak ? null : event.getDisplayText();
                    if (text != null) {
                        SpeechEngine.speakText(text);
                        SpeechEngine.playSilence(300);
                        any = true;
                    }
                }
            }
        }
        if (any) {
            SpeechEngine.playSilence(1000);
        }
        return any;
    }

    /**
     * Nothing is announced when there is no state, speech is unavailable, a speech dialog plays,
     * or speech is already in progress. The poll flag is passed on as doSound.
     */
    public static boolean updateStateChangeEvents(boolean poll) {
        boolean ok = lastState != null && SpeechEngine.isSpeakAvailable() && !SpeechManager.isPlaying();
        ok = ok && !SpeechEngine.isSpeaking();
        if (ok) {
            boolean any = false;
            // The clock is spoken before any events and makes the result true even when no event
            // follows.
            if (showClock) {
                Calendar calendar = Calendar.getInstance();
                String text = SpeechEngine.hourText + "  :  " + ViewUtils.formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                SpeechEngine.speakText(text);
                any = true;
            }
            BatteryEvent[] events = BatteryEvent.getEvents(poll, lastState);
            // Null events still return whether the clock was spoken.
            if (events == null) return any;
            if (doEventsActionsDispatch(events, poll)) {
                any = true;
            }
            return any;
        }
        return false;
    }

    /**
     * The in-memory first state wins; otherwise the stored one is compared with state. The chosen
     * value is not written back to firstChargeState.
     */
    public static BatteryState getProperFirst(Context context, BatteryState state) {
        BatteryState firstState = firstChargeState;
        if (firstState != null) {
            return firstState;
        }
        SharedPreferences s = ViewUtils.getPreferences(context);
        firstState = buildFromPreferences(s);
        if (firstState == null) {
            return state;
        }
        return pickProperFirst(firstState, state);
    }

    public static BatteryState getLastSavedState(Context context) {
        // A fresh reading is not kept as lastState: only history seeding may set it.
        if (lastState == null) {
            return createBatteryStateNow(context, 'i');
        }
        return lastState;
    }

    /**
     * Registering a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
     * installing anything; without one, the result is null.
     */
    public static BatteryState createBatteryStateNow(Context context, char type) {
        BatteryState state;
        state = null;
        Log.d("BatteryMonitor___", "newBatteryStateForce: " + type);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        final Intent batteryStatus = context.registerReceiver(null, filter);
        if (batteryStatus != null) {
            state = new BatteryState(type, batteryStatus);
        }
        return state;
    }

    /**
     * Builds a new receiver for the action that BatteryState maps to this type.
     */
    public static void registerReceiver(Context context, HashMap receivers, char type) {
        String action = BatteryState.getIntentAction(type);
        BatteryReceiver receiver = new BatteryReceiver(type);
        registerReceiver(context, receivers, type, action, receiver);
    }

    /**
     * Stored under its type so it can be unregistered later; RECEIVER_EXPORTED lets broadcasts
     * from other apps reach it.
     */
    public static void registerReceiver(Context context, HashMap receivers, char type, String action, BatteryReceiver receiver) {
        Log.d("BatteryMonitor___", LogUtils.buildMessage("registerReceiver: ", action, "___").append(BatteryState.describeActionType(type)).toString());
        IntentFilter filter = new IntentFilter(action);
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        receivers.put(type, receiver);
    }

    /**
     * Joins the first 20 values of toArray with '|'. null, false and numeric zeros (Integer, Long,
     * Float, Double) leave the field empty; true is written as '1'; others use String.valueOf.
     * E.g. true, 0, 42 start the string as "1||42". This matches the 20-field check in
     * buildFromPreferences. apply writes asynchronously.
     */
    public static void saveBatteryStateFirstInChargeChange(Context context, BatteryState value) {
        SharedPreferences s = ViewUtils.getPreferences(context);
        Object[] objects = value.toArray();
        StringBuilder text = null;
        String textValue;
        for (int i = 0; i < 20; i++) {
            Object v = objects[i];
            // No separator before the first field, so 20 fields yield 19 separators.
            if (text == null) text = new StringBuilder();
            else text.append('|');
            if (v != null) {
                textValue = null;
                if (v instanceof Boolean) {
                    textValue = (Boolean) v ? String.valueOf('1') : null;
                } else if (!(v instanceof Integer) || (Integer) v != 0) {
                    if (!(v instanceof Long) || (Long) v != 0) {
                        if (!(v instanceof Float) || (Float) v != 0) {
                            if (!(v instanceof Double) || (Double) v != 0) {
                                if (v instanceof String) textValue = (String) v;
                                else textValue = String.valueOf(v);
                            }
                        }
                    }
                }
                if (textValue != null) text.append(textValue);
            }
        }
        String e = text.toString();
        Log.d("BatteryState___", "saveToPreferences: " + e);
        SharedPreferences.Editor e1 = s.edit();
        e1.putString("chargeChangeFirstState", e);
        e1.apply();
    }

    public static void registerReceivers(Context context) {
        Log.d("BatteryMonitor___", "startMonitoring");
        HashMap map = receivers;
        Log.d("BatteryMonitor___", "registerReceivers");
        // Ten action types are registered; 'c' passes its action and receiver explicitly, with the
        // same effect as the short overload.
        registerReceiver(context, map, 'c', BatteryState.getIntentAction('c'), new BatteryReceiver('c'));
        registerReceiver(context, map, 'p');
        registerReceiver(context, map, 'n');
        registerReceiver(context, map, 'l');
        registerReceiver(context, map, 'o');
        registerReceiver(context, map, 's');
        registerReceiver(context, map, 'f');
        registerReceiver(context, map, 'd');
        registerReceiver(context, map, 'm');
        registerReceiver(context, map, 't');
        // The background service is started only once both a last state and a session first state
        // exist.
        if (lastState != null && firstChargeState != null) {
            BatteryService.initializeServiceBackground(context, SpeechEngine.isSoundOn(), lastState, firstChargeState);
        }
    }

    /**
     * Unregisters every stored receiver, empties the map, then stops the background service.
     */
    public static void unregisterReceivers(Context context) {
        Log.d("BatteryMonitor___", "stopMonitoring");
        HashMap receivers = BatteryMonitor.receivers;
        Log.d("BatteryMonitor___", "unregisterReceivers: " + receivers.size());
        Set entries = receivers.entrySet();
        for (Object entry1 : entries) {
            Map.Entry entry = (Map.Entry) entry1;
            Log.d("BatteryMonitor___", "unregisterReceiver: " + BatteryState.describeActionType((Character) entry.getKey()));
            context.unregisterReceiver((BroadcastReceiver) entry.getValue());
        }
        receivers.clear();
        BatteryService.stopServiceQuietly(context);
    }

    public static boolean addNewBatteryStateToHistory(Context context, BatteryState newState) {
        boolean any = false;
        final ArrayList data = BatteryMonitor.history;
        // Only these ten fields are compared. A state differing only in charge counters, currents,
        // energy or time replaces lastState and returns false, leaving history and averages
        // unchanged.
        if (lastState != null
                && lastState.capacityLevel == newState.capacityLevel
                && lastState.capacityScale == newState.capacityScale
                && lastState.capacity == newState.capacity
                && lastState.voltage == newState.voltage
                && lastState.temperature == newState.temperature
                && lastState.status == newState.status
                && lastState.plugged == newState.plugged
                && lastState.health == newState.health
                && lastState.icon == newState.icon
                && lastState.low == newState.low) {
            lastState = newState;
            Log.d("BatteryMonitor___", "tryToAddNewBatteryStateToHistory: " + any + " " + newState);
            return any;
        }
        // Verbose mode logs a per-field diff of all 17 tracked fields.
        if (verbose) {
            if (lastState != null) {
                String[] changes = new String[17];
                changes[0] = BatteryState.describeChange(lastState.present, newState.present, "present");
                changes[1] = BatteryState.describeChange(lastState.plugged, newState.plugged, "plugged");
                changes[2] = BatteryState.describeChange(lastState.status, newState.status, "status");
                changes[3] = BatteryState.describeChange(lastState.health, newState.health, "health");
                changes[4] = BatteryState.describeChange(lastState.dock, newState.dock, "dock");
                changes[5] = BatteryState.describeChange(lastState.icon, newState.icon, "iconSmallResId");
                changes[6] = BatteryState.describeChange(lastState.capacityLevel, newState.capacityLevel, "capacityLevel");
                changes[7] = BatteryState.describeChange(lastState.capacityScale, newState.capacityScale, "capacityScale");
                changes[8] = BatteryState.describeChange(lastState.capacity, newState.capacity, "capacity");
                changes[9] = BatteryState.describeChange(lastState.low, newState.low, "low");
                changes[10] = BatteryState.describeChange(lastState.voltage, newState.voltage, "voltage");
                changes[11] = BatteryState.describeChange(lastState.temperature, newState.temperature, "temperature");
                changes[12] = BatteryState.describeChange(lastState.chargeCounter, newState.chargeCounter, "chargeCounter");
                changes[13] = BatteryState.describeChange(lastState.chargeCurrentNow, newState.chargeCurrentNow, "chargeCurrentNow");
                changes[14] = BatteryState.describeChange(lastState.chargeCurrentAverage, newState.chargeCurrentAverage, "chargeCurrentAverage");
                changes[15] = BatteryState.describeChange(lastState.energyRemainingCounter, newState.energyRemainingCounter, "energyRemainingCounter");
                changes[16] = BatteryState.describeChange(lastState.chargeTimeRemaining, newState.chargeTimeRemaining, "chargeTimeRemaining");
                Log.d("BatteryMonitor___", "addNewBatteryState.change: " + ViewUtils.join('\n', changes));
            }
        }
        // History is full: drop the leading entries that share the first entry's plug state
        if (data.size() == Integer.MAX_VALUE) {
            int size = data.size();
            BatteryState tempstate = (BatteryState) data.get(0);
            int k = size - 1;
            int plug = tempstate.plugged;
            for (int i = 1; i < size; i++) {
                tempstate = (BatteryState) data.get(i);
                if (plug != tempstate.plugged) {
                    k = i - 1;
                    break;
                }
            }
            if (k > Integer.MAX_VALUE / 10) k = Integer.MAX_VALUE / 10;
            // Removes indices k down to 0, from high to low, so the remaining lower indices stay
            // valid.
            for (int i = 0; i <= k; i++) {
                try {
                    data.remove(k - i);
                } catch (Exception ex) {
                    Log.e("Utils___", "removeWithTry: " + (k - i), ex);
                }
            }
        }
        // Size taken after any trimming; the branches below rely on it.
        int count = data.size();
        // First state of the process: it starts the history. The session start comes from
        // preferences if present and is then compared with it; it is written to preferences only
        // when nothing was stored.
        if (lastState == null) {
            Log.d("BatteryMonitor___", "tryToAddNewBatteryStateToHistory: null");
            data.add(newState);
            historyIndex = 0;
            if (firstChargeState == null) {
                SharedPreferences s = ViewUtils.getPreferences(context);
                firstChargeState = buildFromPreferences(s);
            }
            if (firstChargeState == null) {
                firstChargeState = newState;
                saveBatteryStateFirstInChargeChange(context, newState);
            } else {
                firstChargeState = pickProperFirst(firstChargeState, newState);
            }
        } else if (lastState.plugged == newState.plugged) {
            int counteditems = count;
            if (historyIndex < counteditems - 1) {
                data.set(counteditems - 1, newState);
            } else {
                data.add(newState);
            }
        } else {
            Log.d("BatteryMonitor___", "tryToAddNewBatteryStateToHistory: plug change");
            BatteryMonitor.plugTemperatureAverage = null;
            BatteryMonitor.plugVoltageAverage = null;
            int i = count - 1;
            while (i > 0) {
                try {
                    data.remove(i);
                } catch (Exception ex) {
                    Log.e("Utils___", "removeWithTry: " + i, ex);
                }
                i--;
            }
            data.add(newState);
            historyIndex = data.size() - 1;
            firstChargeState = newState;
            saveBatteryStateFirstInChargeChange(context, newState);
        }
        BatteryState stats = newState;
        int temperature = stats.temperature;
        long time = stats.time;
        // A zero temperature counts as no reading and skips all three temperature averages;
        // voltage below follows the same rule.
        if (temperature != 0) {
            // The persisted average is loaded from preferences on first use; later samples stamp
            // the change time and clear the saved flag before adding.
            if (BatteryMonitor.temperatureAverageData == null) {
                SharedPreferences s;
                s = ViewUtils.getPreferences(context);
                BatteryMonitor.temperatureAverageData = new BatteryAnalyzeProperty(s, "averageTemperatureData", time, temperature);
            } else {
                BatteryMonitor.temperatureAverageData.mChangeDate = time;
                BatteryMonitor.temperatureAverageData.mDataSaved = false;
                BatteryMonitor.temperatureAverageData.addValue(temperature);
            }
            // Persisted on every sample, so the long-term average survives the process.
            BatteryMonitor.temperatureAverageData.save(ViewUtils.getPreferences(context), "averageTemperatureData");
            if (BatteryMonitor.temperatureAverage == null) {
                BatteryMonitor.temperatureAverage = new BatteryAnalyzeProperty(temperature, time);
            } else {
                BatteryMonitor.temperatureAverage.addValue(temperature);
            }
            // Plug-session average, restarted after each plug change because the plug branch nulls
            // it.
            if (BatteryMonitor.plugTemperatureAverage == null) {
                BatteryMonitor.plugTemperatureAverage = new BatteryAnalyzeProperty(temperature, time);
            } else {
                BatteryMonitor.plugTemperatureAverage.addValue(temperature);
            }
        }
        int voltage = stats.voltage;
        if (voltage != 0) {
            if (BatteryMonitor.voltageAverageData == null) {
                SharedPreferences s;
                s = ViewUtils.getPreferences(context);
                BatteryMonitor.voltageAverageData = new BatteryAnalyzeProperty(s, "averageVoltageData", time, voltage);
            } else {
                BatteryMonitor.voltageAverageData.mChangeDate = time;
                BatteryMonitor.voltageAverageData.mDataSaved = false;
                BatteryMonitor.voltageAverageData.addValue(voltage);
            }
            // Persisted on every sample, so the long-term average survives the process.
            BatteryMonitor.voltageAverageData.save(ViewUtils.getPreferences(context), "averageVoltageData");
            if (BatteryMonitor.voltageAverage == null) {
                BatteryMonitor.voltageAverage = new BatteryAnalyzeProperty(voltage, time);
            } else {
                BatteryMonitor.voltageAverage.addValue(voltage);
            }
            if (BatteryMonitor.plugVoltageAverage == null) {
                BatteryMonitor.plugVoltageAverage = new BatteryAnalyzeProperty(voltage, time);
            } else {
                BatteryMonitor.plugVoltageAverage.addValue(voltage);
            }
        }
        // Reaching here means the state differed in a compared field; lastState is updated last,
        // after all comparisons with the previous one.
        any = true;
        Log.d("BatteryMonitor___", "tryToAddNewBatteryStateToHistory: " + any + " " + newState);
        lastState = newState;
        return any;
    }

}
