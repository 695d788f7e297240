/*
 * Models a battery-percentage alert that carries a charge status and a percentage window whose
 * lower and upper bounds can each be switched on or off. loadPrefs picks which bounds apply from
 * the event id and reads their values from a preference map. The same five fields travel three
 * ways, and each way must keep the same order: Object array slots 13 to 17, Intent extras
 * "eventItem13" to "eventItem17", and the Intent constructor. isInScope tests the current percent
 * against the window, and the display text appends that percent.
 */
package app.speech;

import android.content.Intent;

import java.util.Map;

import app.remote.ViewUtils;

public final class AlertProfile extends BatteryEvent
{
    public int chargeStatus;
    public boolean useScopeTo;
    public int scopeTo;
    public boolean useScopeFrom;
    public int scopeFrom;
    public int percent;
    public static String LABEL_PREFIX;
    public static String LABEL_SUFFIX;
    public static String LABEL_SEPARATOR;

    public AlertProfile(final int first, final int chargeStatus, final int second, final int third, final int fourth, final int fifth) {
        super(true, 1, first, second, third, fourth, fifth);
        this.chargeStatus = chargeStatus;
    }

    public AlertProfile(final boolean flag, final int first, final int chargeStatus, final int second, final int third) {
        super(first, second, third, flag);
        this.chargeStatus = chargeStatus;
    }

    @Override
    public final void loadPrefs(final Map map) {
        super.loadPrefs(map);
        final int eventId = this.eventId;
        // Event 12 uses only the upper bound, event 14 only the lower bound, and every other id
        // uses both.
        if (eventId == 12) {
            this.useScopeTo = true;
            this.useScopeFrom = false;
        }
        else if (eventId == 14) {
            this.useScopeTo = false;
            this.useScopeFrom = true;
        }
        else {
            this.useScopeTo = true;
            this.useScopeFrom = true;
        }
        // The default upper bound is 20 for event 12 and 100 otherwise; a stored value under
        // prefix()+"scopeTo" replaces it.
        this.scopeTo = ViewUtils.getInt((eventId == 12) ? 20 : 100, this.prefix() + "scopeTo", map);
        // The condition reduces to eventId == 14, so the default lower bound is 80 for event 14
        // and 0 otherwise.
        this.scopeFrom = ViewUtils.getInt((eventId != 12 && eventId == 14) ? 80 : 0, this.prefix() + "scopeFrom", map);
        // The charge status given to the constructor is the default, so a missing preference keeps
        // it.
        this.chargeStatus = ViewUtils.getInt(this.chargeStatus, this.prefix() + "chargeStatus", map);
    }

    @Override
    public final String getDisplayText() {
        return super.getDisplayText() + (" : " + this.percent + " %");
    }

    @Override
    public final void restore(final Object[] array) {
        super.restore(array);
        // Slots 13 to 17 come after the base class's entries and must match the order used by
        // toArray.
        this.useScopeTo = (boolean)array[13];
        this.scopeTo = (int)array[14];
        this.useScopeFrom = (boolean)array[15];
        this.scopeFrom = (int)array[16];
        this.chargeStatus = (int)array[17];
    }

    @Override
    public final Object[] toArray() {
        return ViewUtils.appendValues(super.toArray(), this.useScopeTo, this.scopeTo, this.useScopeFrom, this.scopeFrom, this.chargeStatus);
    }

    @Override
    public final void writeToIntent(final Intent intent) {
        super.writeToIntent(intent);
        intent.putExtra("eventItem13", this.useScopeTo);
        intent.putExtra("eventItem14", this.scopeTo);
        intent.putExtra("eventItem15", this.useScopeFrom);
        intent.putExtra("eventItem16", this.scopeFrom);
        intent.putExtra("eventItem17", this.chargeStatus);
    }

    public final boolean isInScope() {
        final int percent = this.percent;
        // With both bounds on and scopeTo 20, scopeFrom 80, the window wraps: percent 50 is above
        // 20 and below 80, so it is out, while 10 or 90 is in.
        if (this.useScopeTo) {
            if (this.useScopeFrom) {
                // Equal bounds accept only that exact percent.
                if (this.scopeTo == this.scopeFrom) {
                    return percent == this.scopeTo;
                }
                if (this.scopeTo > this.scopeFrom) {
                    if (percent < this.scopeFrom || percent > this.scopeTo) {
                        return false;
                    }
                }
                // A range whose end is below its start wraps around
                else if (percent > this.scopeTo && percent < this.scopeFrom) {
                    return false;
                }
            }
            else {
                // With only the upper bound, the test is inclusive, so scopeTo 20 accepts 20.
                if (percent <= this.scopeTo) {
                    return true;
                }
                return false;
            }
        }
        else if (this.useScopeFrom) {
            if (percent >= this.scopeFrom) {
                return true;
            }
            return false;
        }
        // With neither bound on, every percent is in scope; both-bound cases that pass the checks
        // above also fall through to here.
        return true;
    }

    @Override
    public final String toString() {
        return "BatteryCapacityEvent{" + super.toString() + ", mChargeStatus=" + this.chargeStatus + ", mUseScopeTo=" + this.useScopeTo + ", mScopeTo=" + this.scopeTo + ", mUseScopeFrom=" + this.useScopeFrom + ", mScopeFrom=" + this.scopeFrom + '}';
    }

    public AlertProfile(final Intent intent) {
        super(intent);
        // Extras missing from the Intent fall back to false and 0.
        this.useScopeTo = intent.getBooleanExtra("eventItem13", false);
        this.scopeTo = intent.getIntExtra("eventItem14", 0);
        this.useScopeFrom = intent.getBooleanExtra("eventItem15", false);
        this.scopeFrom = intent.getIntExtra("eventItem16", 0);
        this.chargeStatus = intent.getIntExtra("eventItem17", 0);
    }
}
