/*
 * Handles the confirm button of a reset dialog by clearing stored settings and refreshing the
 * screen that asked. action picks which reset runs and fixes the type that target must have.
 * Action 0 expects a SettingsActivity.SettingsFragment and wipes every preference file before
 * writing defaults back. Any other action expects a SpeechActivity and clears only the speech
 * settings. Both branches end with the same toast.
 */
package app.speech;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import app.remote.ViewUtils;

import java.util.Locale;

import vellavio.battery.AppMain;
import vellavio.battery.BatteryService;
import vellavio.battery.SettingsActivity;
import vellavio.battery.SpeechActivity;

public final class ResetClickListener
        implements DialogInterface.OnClickListener {
    public final int action;
    public final Activity activity;
    public final Object target;

    public ResetClickListener(Activity activity, Object target, int action) {
        this.action = action;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object query;
        Activity context;
        SharedPreferences p;

        query = target;
        context = activity;
        switch (this.action) {
            // Both activity and target are cast to SpeechActivity, so any other type throws
            // ClassCastException. After clearing, the parameter spinner is reset to the engine's
            // useParams value.
            default: {
                SpeechActivity activity;
                int integer;

                boolean boolgSpeechMode = SpeechActivity.testMode;
                activity = (SpeechActivity) context;
                Context appContext = (SpeechActivity) query;

                SpeechEngine.clearPreferences(appContext.getApplicationContext());
                integer = SpeechEngine.activeParams.useParams;
                SpeechActivity.setSpinnerParam(
                        activity.spinnerParams, activity.systemParamLabels, integer);

                ViewUtils.showToast(appContext, appContext.getString(2131755160));
                break;
            }


            // Order matters here. Each preference file is cleared and committed synchronously
            // before its defaults are rebuilt, so BatteryEvent.init and initializePreferences
            // write into empty stores. The fragment reads its views back only after that.
            case 0: {
                boolean boolNotifyMode = SettingsActivity.keepScreenOn;
                Context appContext = context.getApplicationContext();
                Locale locale = AppMain.usLocale;
                Resources resources = appContext.getResources();
                locale = AppMain.appLocale;
                Log.d("AppMain___", "clearPreferencesAndSetDefaults");
                SpeechEngine.clearPreferences(appContext);
                p = appContext.getSharedPreferences("prefBatteryEvent", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = p.edit();
                editor.clear();
                editor.commit();
                BatteryEvent.init(appContext, resources);
                int actionCounter = UserActionTracker.actionCount;
                SharedPreferences.Editor editor2 = appContext.getSharedPreferences("prefsUserAction", Context.MODE_PRIVATE).edit();
                editor2.clear();
                editor2.commit();
                p = ViewUtils.getPreferences(appContext);
                SharedPreferences.Editor editor1 = p.edit();
                editor1.clear();
                editor1.commit();
                AppMain.initializePreferences(p, locale);
                boolean mVerboseMode = BatteryMonitor.verbose;
                SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) query;
                fragment.setViewsVisibility(mVerboseMode);
                fragment.setViewsValuesFromPreferences(mVerboseMode);
                // Runs once the defaults are restored, and uses the dialog's activity rather than
                // the application context.
                BatteryService.requestPermissionIfNeeded(context);
                ViewUtils.showToast(context, context.getString(2131755160));
                break;
            }
        }

    }
}
