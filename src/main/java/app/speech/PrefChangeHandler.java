/*
 * Applies a changed settings value to static monitor state and returns true so the preference
 * keeps it. Kind 0 takes a Boolean and switches the clock announcement on or off. When it is
 * turned on and speech is available, the current time is spoken. Any other kind parses a String
 * into the changed-events setting.
 */
package app.speech;

import androidx.preference.Preference;

import java.util.Calendar;

import app.remote.ViewUtils;
import app.logging.LogUtils;
import vellavio.battery.SettingsActivity;

@SuppressWarnings("boxing")
public final class PrefChangeHandler implements Preference.OnPreferenceChangeListener {

    /**
     * Kind 0 is the speak-time switch and any other value the changed-events list.
     */
    public final int kind;

    public PrefChangeHandler(final int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        if (kind == 0) {
            // For kind 0 the new value must be a Boolean; any other kind expects a String.
            final boolean b = (((Boolean) newValue)).booleanValue();
            LogUtils.logBoolean("changePrefAddSpeakTime: ", "SettingsActivity___", b);

            BatteryMonitor.showClock = b;
            if (b) {
                if (SpeechEngine.isSpeakAvailable()) {
                    final Calendar c = Calendar.getInstance();
                    final int hours = c.get(Calendar.HOUR_OF_DAY);
                    final int minutes = c.get(Calendar.MINUTE);
                    // At 14:05, hours is 14 and minutes 5; both go to formatTime after the hour
                    // text and a spaced colon.
                    SpeechEngine.speakText(SpeechEngine.hourText + "  :  " + ViewUtils.formatTime(hours, minutes));
                }
            }
        } else {
            final int newValue1 = SettingsActivity.parseIntOrZero((String) newValue);
            LogUtils.logInt(newValue1, "changePrefChangedEvents: ", "SettingsActivity___");
            // The parsed number is stored as given; no range check happens here.
            BatteryMonitor.onChangeDoChangedEvents = newValue1;
        }
        // Returning true lets the preference store the new value.
        return true;
    }

}
