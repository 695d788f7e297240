/*
 * Reacts to two settings-fragment preferences according to kind. Kind 0 parses the tick interval
 * and enables the minutes list only for a positive value. Any other kind sets the Fahrenheit flag
 * and refreshes the temperature list. Both return true, so the change is stored.
 */
package app.speech;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.logging.LogUtils;
import vellavio.battery.SettingsActivity;

/** SettingsActivity.SettingsFragment */
@SuppressWarnings({"boxing", "UnnecessaryInterfaceModifier", "RedundantCast", "UnnecessaryUnboxing"})
public final class SettingsPrefHandler implements Preference.OnPreferenceChangeListener {

    public final int kind;
    // Supplies the preferences enabled or refreshed by each branch.
    public final SettingsActivity.SettingsFragment settings;

    public SettingsPrefHandler(final SettingsActivity.SettingsFragment settings, final int kind) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        final SettingsActivity.SettingsFragment settings = this.settings;
        if (kind == 0) {
            final Preference onTimeTickMinutesList = settings.onTimeTickMinutesList;
            final int minutes = SettingsActivity.parseIntOrZero((String) newValue);
            LogUtils.logInt(minutes, "changePrefOnTimeTick: ", "SettingsActivity___");
            // "0", or text that parses to 0, disables the list; "15" enables it.
            onTimeTickMinutesList.setEnabled(minutes > 0);
        } else {
            // Throws NullPointerException at once if settings is null.
            settings.getClass();
            final ListPreference averageTemperatureList = settings.averageTemperatureList;
            final boolean b = (Boolean) newValue;

            // The flag is set before changeTemperaturePref so the list is rebuilt with the new
            // unit.
            BatteryState.useFahrenheit = b;
            SettingsActivity.changeTemperaturePref(averageTemperatureList);
        }
        return true;
    }

}
