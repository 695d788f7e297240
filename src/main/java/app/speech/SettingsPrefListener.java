package app.speech;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.remote.ViewUtils;
import vellavio.battery.AppMain;
import vellavio.battery.BatteryService;
import vellavio.battery.SettingsActivity;

/** SettingsActivity.SettingsFragment */
@SuppressWarnings({"boxing", "UnnecessaryInterfaceModifier", "RedundantCast", "UnnecessaryUnboxing"})
public final class SettingsPrefListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    // Held as a plain Context, but onPreferenceClick() casts it to Activity, so only the Activity
    // constructor gives a listener whose onPreferenceClick() can run.
    public final Context context;
    public final SettingsActivity.SettingsFragment settings;

    public SettingsPrefListener(final Activity context, final SettingsActivity.SettingsFragment settings) {
        this.context = context;
        this.settings = settings;
    }

    // Same fields as the other constructor with the arguments swapped; any Context is accepted
    // here, so onPreferenceClick() must not be wired to a listener built this way.
    public SettingsPrefListener(final SettingsActivity.SettingsFragment settings, final Context context) {
        this.settings = settings;
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        final SettingsActivity.SettingsFragment settings = this.settings;
        settings.getClass();
        final ListPreference averageTemperatureList = settings.averageTemperatureList;
        final ListPreference averageVoltageList = settings.averageVoltageList;
        final boolean b = (Boolean) newValue;
        if (b) {
            ViewUtils.decimalSeparator = ',';
        } else {
            ViewUtils.decimalSeparator = '.';
        }
        // The separator must be set before the lists are rebuilt, so their entry text is formatted
        // with the new character.
        SettingsActivity.changeTemperaturePref(averageTemperatureList);
        final String[] temperatureUnits = SettingsActivity.getStrategyNames();
        BatteryAnalyzeProperty.appendVoltages(temperatureUnits);
        Log.d("SettingsActivity___", "changeVoltagePref: " + temperatureUnits[0]);
        averageVoltageList.setEntries(temperatureUnits);
        // Remember the selected value, reset the list, then select it again so the choice survives
        // the new entry set.
        final String currentValue = averageVoltageList.getValue();
        averageVoltageList.setValue(null);
        averageVoltageList.setValue(currentValue);
        // Runs last so the refreshed battery state is formatted with the new separator.
        BatteryService.refreshBatteryState(context);
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Activity context = (Activity) this.context;
        AppMain.createConfirmDialog(context, new ResetClickListener(context, settings, 0)).show();
        return true;
    }

}
