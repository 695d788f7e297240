/*
 * Holds one snapshot of the battery from a battery broadcast, plus display labels and settings
 * that every snapshot shares. A snapshot is built from an Intent's extras, created empty with the
 * current time, or rebuilt from a 20-slot array. toArray() writes the slot order that the Object[]
 * constructor reads and the String[] constructor parses, so those three must change together.
 * Static helpers turn one-letter action codes into readable names and intent actions, format
 * temperature and remaining charge time, and test a status against a notification mode. toString()
 * combines these into a labelled dump of the snapshot.
 */
package app.speech;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import app.remote.ViewUtils;

import java.io.Serializable;

public final class BatteryState implements Serializable {
    /**
     * Display labels shared by all snapshots; they stay null until loadLabels(Resources) assigns
     * them.
     */
    public static String labelAc;
    public static String labelTimeRemaining;
    public static String labelCharging;
    public static String labelCold;
    public static String labelDead;
    public static String labelDesk;
    public static String labelDischarging;
    public static String labelExtra;
    public static String labelFull;
    public static String labelGood;
    public static String labelEnergyUnit;
    public static String labelHours;
    public static String labelLowDesk;
    public static String labelMinutes;
    public static String labelNone;
    public static String labelOther;
    public static String labelOverVoltage;
    public static String labelOverheat;
    public static String labelPercent;
    public static String labelTempUnit;
    public static String labelTimeUnit;
    public static String labelEnergy;
    public static String labelUnknown;
    public static String labelUsb;
    public static String labelWireless;
    /**
     * A process-wide value shared by all snapshots; toString() prints it, but toArray() does not
     * include it, so neither array constructor restores it.
     */
    public static int batteryCapacity;
    /**
     * Set only through setChargeCurrentLow; the int passed with it is only logged.
     */
    public static boolean chargeCurrentLow;
    /**
     * When true, formatTemperature converts the tenths-of-a-degree reading to Fahrenheit before
     * formatting.
     */
    public static boolean useFahrenheit;
    /**
     * One-letter code of the event that produced the snapshot, decoded by describeActionType and
     * getIntentAction; 'i' is the fallback in the no-arg constructor and for an empty String[]
     * slot.
     */
    public final char actionType;
    /**
     * Epoch milliseconds from System.currentTimeMillis(), or the restored value; 0 when the
     * String[] slot is null.
     */
    public final long time;
    /**
     * Charge as a fraction from 0 to 1 (level / scale); it stays 0 when the intent gave no usable
     * level or scale.
     */
    public float capacity;
    public int capacityLevel;
    public int capacityScale;
    /**
     * Milliseconds; getChargeTimeRemainingString ignores anything under one minute.
     */
    public long chargeTimeRemaining;
    public int chargeCounter;
    public int chargeCurrentAverage;
    public int chargeCurrentNow;
    public int dock;
    public long energyRemainingCounter;
    public int health;
    public boolean low;
    /**
     * Plug type from the intent, or -1 when the extra was missing; toString names the codes 0, 1,
     * 2, 4 and 8.
     */
    public int plugged;
    public boolean present;
    public int status;
    public String technology;
    public int temperature;
    public int voltage;
    public int icon;

    // Values in the order produced by toArray()
    public BatteryState(Object[] values) {
        // Each cast must match the boxed type that toArray() put in that slot. A wrong type throws
        // ClassCastException, and a null in any primitive slot throws NullPointerException on
        // unboxing. Fewer than 20 entries throws ArrayIndexOutOfBoundsException. Only technology
        // may be null.
        this.time = (Long) values[0];
        this.actionType = (Character) values[1];
        this.present = (Boolean) values[2];
        this.technology = (String) values[3];
        this.status = (Integer) values[4];
        this.health = (Integer) values[5];
        this.plugged = (Integer) values[6];
        this.dock = (Integer) values[7];
        this.icon = (Integer) values[8];
        this.low = (Boolean) values[9];
        this.capacityLevel = (Integer) values[10];
        this.capacityScale = (Integer) values[11];
        this.capacity = (Float) values[12];
        this.voltage = (Integer) values[13];
        this.temperature = (Integer) values[14];
        this.chargeCounter = (Integer) values[15];
        this.chargeCurrentNow = (Integer) values[16];
        this.chargeCurrentAverage = (Integer) values[17];
        this.energyRemainingCounter = (Long) values[18];
        this.chargeTimeRemaining = (Long) values[19];
    }

    /**
     * Rebuilds a snapshot from the same 20 slots held as text. A null slot leaves its field at the
     * Java default (0, false or null), and non-numeric text in a numeric slot makes the parse
     * throw NumberFormatException.
     */
    public BatteryState(String[] strs) {
        String t;

        t = strs[0];
        this.time = t != null ? Long.parseLong(t) : 0L;

        t = strs[1];
        // Only the first character is kept, so "power" would give 'p'; a null or empty slot gives
        // 'i'.
        this.actionType = t != null && ! t.isEmpty() ? t.charAt(0) : 'i';
        // Any non-null text sets the flag, whatever it says, so false can only be encoded as a
        // null slot.
        if (strs[2] != null) {
            this.present = true;
        }
        if ((t = strs[3]) != null) {
            this.technology = t;
        }
        if ((t = strs[4]) != null) {
            this.status = Integer.parseInt(t);
        }
        if ((t = strs[5]) != null) {
            this.health = Integer.parseInt(t);
        }
        if ((t = strs[6]) != null) {
            this.plugged = Integer.parseInt(t);
        }
        if ((t = strs[7]) != null) {
            this.dock = Integer.parseInt(t);
        }
        if ((t = strs[8]) != null) {
            this.icon = Integer.parseInt(t);
        }
        // Same presence rule as present: any non-null text, even "false", sets low.
        if (strs[9] != null) {
            this.low = true;
        }
        if ((t = strs[10]) != null) {
            this.capacityLevel = Integer.parseInt(t);
        }
        if ((t = strs[11]) != null) {
            this.capacityScale = Integer.parseInt(t);
        }
        if ((t = strs[12]) != null) {
            this.capacity = Float.parseFloat(t);
        }
        if ((t = strs[13]) != null) {
            this.voltage = Integer.parseInt(t);
        }
        if ((t = strs[14]) != null) {
            this.temperature = Integer.parseInt(t);
        }
        if ((t = strs[15]) != null) {
            this.chargeCounter = Integer.parseInt(t);
        }
        if ((t = strs[16]) != null) {
            this.chargeCurrentNow = Integer.parseInt(t);
        }
        if ((t = strs[17]) != null) {
            this.chargeCurrentAverage = Integer.parseInt(t);
        }
        if ((t = strs[18]) != null) {
            this.energyRemainingCounter = Long.parseLong(t);
        }
        if ((t = strs[19]) != null) {
            this.chargeTimeRemaining = Long.parseLong(t);
        }
    }

    /**
     * A fresh snapshot stamped now with action 'i'; every other field stays at its Java default
     * until the caller fills it.
     */
    public BatteryState() {
        this.time = System.currentTimeMillis();
        this.actionType = 'i';
    }

    /**
     * Only present is stored; n goes to the debug log and nowhere else.
     */
    public static void setChargeCurrentLow(int n, boolean present) {
       Log.d("BatteryState___", "changeChargeCurrentLow: " + present + "___" + n );
       chargeCurrentLow = present;
    }

    /**
     * Returns null when the values are equal, and otherwise a line such as "status: 3 -> 2".
     * oldValue must be non-null because equals is called on it.
     */
    public static String describeChange(Object oldValue, Object newValue, String key) {
        if (oldValue.equals(newValue)) {
            return null;
        }
        return key + ": " + oldValue + " -> " + newValue;
    }

    /**
     * Puts the code itself in front of the name, so 'p' gives "p=power connected" and an unlisted
     * character such as 'x' gives "x=intent unknown".
     */
    public static String describeActionType(char c) {
        String intentName;
        switch (c) {
            case 's':
                intentName = "screen on";
                break;
            case 'm':
                intentName = "media button";
                break;
            case 'l':
                intentName = "battery low";
                break;
            case 'i':
                intentName = "intent direct";
                break;
            case 'f':
                intentName = "screen off";
                break;
            case 'd':
                intentName = "dock";
                break;
            case 'c':
                intentName = "battery changed";
                break;
            case 'b':
                intentName = "boot completed";
                break;
            case 'o':
                intentName = "battery okay";
                break;
            case 'n':
                intentName = "power disconnected";
                break;
            case 'p':
                intentName = "power connected";
                break;
            case 't':
                intentName = "time";
                break;
            default:
                intentName = "intent unknown";
                break;
        }
        return c + "=" + intentName;
    }

    /**
     * Maps an action code back to an Android broadcast action string. 'c', 'i' and every unlisted
     * code fall through to BATTERY_CHANGED, so different codes can give the same action.
     */
    public static String getIntentAction(char c) {
        switch (c) {
            case 's':
                return "android.intent.action.SCREEN_ON";
            case 'm':
                return "android.intent.action.MEDIA_BUTTON";
            case 'l':
                return "android.intent.action.BATTERY_LOW";
            case 'd':
                return "android.intent.action.DOCK_EVENT";
            case 'b':
                return "android.intent.action.BOOT_COMPLETED";
            case 'o':
                return "android.intent.action.BATTERY_OKAY";
            case 'n':
                return "android.intent.action.ACTION_POWER_DISCONNECTED";
            case 'p':
                return "android.intent.action.ACTION_POWER_CONNECTED";
            case 't':
                return "android.intent.action.TIME_TICK";
            case 'f':
                return "android.intent.action.SCREEN_OFF";
            default:
                return"android.intent.action.BATTERY_CHANGED";
        }
    }

    /**
     * The reading is in tenths of a degree Celsius, as the battery broadcast reports it, and both
     * branches format at that 0.1 scale. The Fahrenheit branch multiplies by 9/5, adds 32 scaled
     * by ViewUtils.reciprocal(0.1F), then rounds. A reading of 250 gives 450 before that offset is
     * added.
     */
    public static String formatTemperature(int temperature) {
        if (useFahrenheit) {
            int tF = Math.round(temperature * 9.0F / 5.0F + ViewUtils.reciprocal(0.1F) * 32);
            return ViewUtils.formatScaled(tF, 0.1F);
        }
        return ViewUtils.formatScaled(temperature, 0.1F);
    }

    /**
     * Assigns all 25 static labels from string resources; each call overwrites every one of them.
     */
    public static void loadLabels(Resources resources) {
        labelCharging = resources.getString(2131755483);
        labelDischarging = resources.getString(2131755482);
        labelFull = resources.getString(2131755478);
        labelNone = resources.getString(2131755103);
        labelAc = resources.getString(2131755105);
        labelUsb = resources.getString(2131755104);
        labelWireless = resources.getString(2131755065);
        labelDesk = resources.getString(2131755068);
        labelEnergyUnit = resources.getString(2131755070);
        labelUnknown = resources.getString(2131755072);
        labelGood = resources.getString(2131755097);
        labelOverheat = resources.getString(2131755100);
        labelOther = resources.getString(2131755096);
        labelTimeUnit = resources.getString(2131755098);
        labelTempUnit = resources.getString(2131755112);
        labelPercent = resources.getString(2131755114);
        labelMinutes = resources.getString(2131755074);
        labelDead = resources.getString(2131755076);
        labelOverVoltage = resources.getString(2131755106);
        labelCold = resources.getString(2131755109);
        labelTimeRemaining = resources.getString(2131755111);
        labelEnergy = resources.getString(2131755108);
        labelLowDesk = resources.getString(2131755073);
        labelHours = resources.getString(2131755078);
        labelExtra = resources.getString(2131755077);
    }

    // 0: never, 1: always, 2: only for status 2 or 5, 3: for any other status
    public static boolean isChargingStatus(int mode, int status) {
        // Mode 0 never matches and mode 1 always does. Otherwise the status decides: mode 2
        // matches a charging or full status (2 or 5), and mode 3 any other status.
        if (mode == 0) {
            return false;
        }
        if (mode == 1) {
            return true;
        }
        // Worked cases: mode 3 with status 3 gives true, and mode 2 with status 3 gives false. A
        // mode above 3 reaches the final false for every status, for example mode 4 with status 2.
        if (status != 2 && status != 5) {
            if (mode == 3) {
                return true;
            }
        } else if (mode == 2) {
            return true;
        }
        return false;
    }

    /**
     * Drops the last n characters, then one more if what remains does not end in a digit, so a
     * space or symbol before the unit goes too: ("12 mA", 2) gives "12". A string no longer than n
     * comes back unchanged, and a negative n makes substring throw.
     */
    public static String trimUnits(String string, int n) {
        if (string.length() - n <= 0) {
            return string;
        }
        String substring = string.substring(0, string.length() - n);
        char charAt = substring.charAt(substring.length() - 1);
        if ('0' <= charAt && charAt <= '9') {
            return substring;
        }
        return substring.substring(0, substring.length() - 1);
    }

    public final int getCapacityPercent() {
        // This truncates rather than rounds, so 0.999 gives 99; the small addend keeps a float
        // such as 0.53f (a hair under 0.53) at 53.
        return (int) (this.capacity * 100.0 + 1.0E-4);
    }

    /**
     * Returns null for anything under one minute, which includes the values 0, -1 and 1. Longer
     * times are turned into whole minutes and split into hours only above 60. For example,
     * 5,400,000 ms is 90 minutes, giving formatDuration(1, 30), while exactly 3,600,000 ms stays
     * as formatDuration(0, 60).
     */
    public final String getChargeTimeRemainingString() {
        if (this.chargeTimeRemaining == 0L ||
            this.chargeTimeRemaining == -1L ||
            this.chargeTimeRemaining == 1L ||
            this.chargeTimeRemaining < 60000L) {
            return null;
        }
        String str = "";
        int n = (int) (this.chargeTimeRemaining / 60000L);
        if (n < 0) {
            str = "-";
            n = -n;
        }
        int n2 = 0;
        if (n > 60) {
            n2 = n / 60;
            n %= 60;
        }
        return str + ViewUtils.formatDuration(n2, n);
    }

    /**
     * Writes the 20 fields in the slot order that both array constructors read, so adding a field
     * means updating all three. Primitives are boxed here, which is what the Object[]
     * constructor's casts expect.
     */
    public final Object[] toArray() {
        return new Object[] {
            time,
            actionType,
            present,
            technology,
            status,
            health,
            plugged,
            dock,
            icon,
            low,
            capacityLevel,
            capacityScale,
            capacity,
            voltage,
            temperature,
            chargeCounter,
            chargeCurrentNow,
            chargeCurrentAverage,
            energyRemainingCounter,
            chargeTimeRemaining,
        };
    }

    /**
     * str is reused by four switches, and each switch assigns it on every branch before withCode
     * gets both the name and the raw code. For plugged, -1 (the value the intent constructor uses
     * for a missing extra) reads "unknown", while any other unlisted code reads "other".
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BatteryState{");
        sb.append("time=").append(this.time);
        sb.append(", timeString=").append(ViewUtils.formatTime(this.time));
        sb.append(", actionType=").append(describeActionType(this.actionType));
        sb.append(", present=").append(this.present);
        sb.append(", technology=").append(this.technology);
        String str = "unknown";
        sb.append(", plugged=");
        switch (this.plugged) {
            case 1:
               str = "ac";
                break;
            case 2:
               str = "usb";
                break;
            case 4:
               str = "wireless";
                break;
            case 8:
                str = "dock";
                break;
            case 0:
                str = "none";
                break;
            default:
                str = this.plugged == -1? "unknown":"other";
        }
        sb.append(ViewUtils.withCode(str, this.plugged));
        sb.append(", status=");
        switch (this.status) {
            case 2:
                str = "charging";
                break;
            case 5:
                str = "full";
                break;
            case 3:
                str = "discharging";
                break;
            case 4:
                str = "not charging";
                break;
            default:
                str = "unknown";
        }
        sb.append(ViewUtils.withCode(str, this.status));
        sb.append(", health=");
        switch (this.health) {
            case 5:
                str = "over voltage";
                break;
            case 3:
                str = "overheat";
                break;
            case 6:
                str = "unspecified failure";
                break;
            case 7:
                str = "cold";
                break;
            case 4:
                str = "dead";
                break;
            case 2:
                str = "good";
                break;
            default:
                str = "unknown";
        }
        sb.append(ViewUtils.withCode(str, this.health));
        sb.append(", dock=");
        switch (this.dock) {
            case 1:
                str = "desk";
                break;
            case 3:
                str = "low desk";
                break;
            case 2:
                str = "car";
                break;
            case 0:
                str = "undocked";
                break;
            case 4:
                str = "high desk";
                break;
            default:
                str = "unknown";
        }
        sb.append(ViewUtils.withCode(str, this.dock));
        sb.append(", icon=").append(this.icon);
        sb.append(", voltage=").append(this.voltage);
        sb.append(", temperature=").append(this.temperature);
        sb.append(", capacityLevel=").append(this.capacityLevel);
        sb.append(", capacityScale=").append(this.capacityScale);
        sb.append(", capacity=").append(this.capacity);
        sb.append(", low=").append(this.low);
        sb.append(", batteryCapacity=").append(batteryCapacity);
        sb.append(", chargeCounter=").append(this.chargeCounter);
        sb.append(", chargeCurrentNow=").append(this.chargeCurrentNow);
        sb.append(", chargeCurrentAverage=").append(this.chargeCurrentAverage);
        sb.append(", energyRemainingCounter=").append(this.energyRemainingCounter);
        sb.append(", mChargeTimeRemaining=").append(this.chargeTimeRemaining);
        // Prints "null" when the remaining time is under a minute.
        sb.append(", mChargeTimeRemainingString=").append(this.getChargeTimeRemainingString());
        sb.append('}');
        return sb.toString();
    }

    /**
     * Reads the extras of a battery broadcast. plugged, status and health default to -1, so a
     * missing extra can be told apart from a real code.
     */
    public BatteryState(char actionType, Intent intent) {
        this.time = System.currentTimeMillis();
        this.actionType = actionType;
        this.present = intent.getBooleanExtra("present", false);
        this.technology = intent.getStringExtra("technology");
        this.icon = intent.getIntExtra("icon-small", 0);
        this.plugged = intent.getIntExtra("plugged", -1);
        this.status = intent.getIntExtra("status", -1);
        this.health = intent.getIntExtra("health", -1);
        this.voltage = intent.getIntExtra("voltage", 0);
        this.temperature = intent.getIntExtra("temperature", 0);
        this.capacityLevel = intent.getIntExtra("level", 0);
        this.capacityScale = intent.getIntExtra("scale", 0);
        // Avoids dividing by zero and rejects negative levels. Level 53 with scale 100 gives 0.53;
        // otherwise capacity stays 0.
        if (this.capacityLevel >= 0 && this.capacityScale > 0) {
            this.capacity = this.capacityLevel / (float) this.capacityScale;
        }
        // The battery_low extra exists only from Android 9 (API 28), so on older systems low stays
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.low = intent.getBooleanExtra("battery_low", false);
        }
        // A missing dock extra reads as undocked (0), which toString prints as "undocked".
        this.dock = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
    }
}
