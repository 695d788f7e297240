package app.speech;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.io.Serializable;

import app.remote.ViewUtils;
import vellavio.battery.AppMain;
import vellavio.battery.BatteryService;
import vellavio.battery.SettingsActivity;

/** SettingsActivity.SettingsFragment */
@SuppressWarnings({"boxing", "UnnecessaryInterfaceModifier", "RedundantCast", "UnnecessaryUnboxing"})
public final class SettingsPrefListener implements e0.l_2, e0.k_2 {

    // Held as a plain Context, but b() casts it to Activity, so only the Activity constructor
    // gives a listener whose b() can run.
    public final Context context;
    public final SettingsActivity.SettingsFragment settings;

    public SettingsPrefListener(final Activity context, final SettingsActivity.SettingsFragment settings) {
        this.context = context;
        this.settings = settings;
    }

    // Same fields as the other constructor with the arguments swapped; any Context is accepted
    // here, so b() must not be wired to a listener built this way.
    public SettingsPrefListener(final SettingsActivity.SettingsFragment settings, final Context context) {
        this.settings = settings;
        this.context = context;
    }

    @Override // e0.k_2
    public void a(Preference pref, Serializable newValue) {
        final SettingsActivity.SettingsFragment settings = this.settings;
        settings.getClass();
        final ListPreference averageTemperatureList = settings.averageTemperatureList;
        final ListPreference averageVoltageList = settings.averageVoltageList;
        final boolean b = (((Boolean) newValue)).booleanValue();
        if (b) {
            ViewUtils.decimalSeparator = ',';
        } else {
            ViewUtils.decimalSeparator = '.';
        }
        // The separator must be set before the lists are rebuilt, so their entry text is formatted
        // with the new character.
        SettingsActivity.changeTemperaturePref(averageTemperatureList);
        final String[] temperatureUnits = SettingsActivity.getTemperatureUnits();
        RollingAverage.formatEntries(temperatureUnits);
        Log.d("SettingsActivity___", "changeVoltagePref: " + temperatureUnits[0]);
        averageVoltageList.B(temperatureUnits);
        // Remember the selected value, reset the list, then select it again so the choice survives
        // the new entry set.
        final String currentValue = averageVoltageList.i0;
        averageVoltageList.D();
        averageVoltageList.C(currentValue);
        // Runs last so the refreshed battery state is formatted with the new separator.
        BatteryService.refreshBatteryState(context);
    }

    @Override // e0.l_2
    public void b(Preference preference) {
        final Activity context = (Activity) this.context;
        AppMain.buildDialog(context, new SettingsDialogListener(context, settings, 0)).show();
    }

}
