/*
 * Handles value changes and clicks for settings preferences, with action choosing the behaviour of
 * the preference the listener is attached to. Change handling covers the background-service
 * switch, silent mode, night mode and the system-notification level. The service and silent-mode
 * cases update static flags on BatteryService and save them only when they differ. Click handling
 * opens the help, tips, about, battery-usage or store screens, or starts and tests the speech
 * engine. The held activity supplies the context for toasts, launches and permission requests, and
 * its application context is used for saving.
 */
package app.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.logging.LogUtils;
import app.remote.ViewUtils;
import app.text.StringBuilderHelper;

import java.util.Locale;

import vellavio.battery.AboutActivity;
import vellavio.battery.AppMain;
import vellavio.battery.BatteryService;
import vellavio.battery.HelpActivity;
import vellavio.battery.SettingsActivity;
import vellavio.battery.SpeechActivity;

public final class PreferenceListener
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Picks the branch in both callbacks; a value with no case of its own goes to the default
     * branch, and the two callbacks have different default branches.
     */
    public final int action;
    public final Activity activity;

    public PreferenceListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object p) {
        Context context;
        Activity activity = this.activity;
        switch (action) {
            // Any action without its own case treats the new value as the Boolean of the
            // use-service switch. After that, the service is refreshed or stopped according to the
            // flag, even when the value did not change.
            default: {
                boolean mNoisyMode;
                boolean isChecked = (Boolean) p;
                boolean mFullScreenMode = SettingsActivity.keepScreenOn;
                LogUtils.logBoolean("changePreferenceUseService: ", "SettingsActivity___", isChecked);
                mNoisyMode = BatteryService.silentMode;
                Log.d("BatteryService___", "changePreferenceUseService: " + BatteryService.useService + "->" + isChecked);
                context = activity.getApplicationContext();
                // The static flag is updated before the check below reads it, and it is written to
                // preferences only on a real change.
                if (BatteryService.useService != isChecked) {
                    BatteryService.useService = isChecked;
                    ViewUtils.saveBoolean(context, "useService", isChecked);
                }
                if (BatteryService.useService) {
                    BatteryService.refreshOnDestroy(context);
                } else {
                    BatteryService.stopServiceQuietly(context);
                }
                break;
            }

            // Silent-mode switch: the icon follows the device's current ringer mode, not the new
            // switch value, and the flag is saved only when it changes.
            case 6: {
                boolean mNoisyMode;
                SwitchPreferenceCompat switchPreference;
                boolean isChecked = (Boolean) p;
                boolean mFullScreenMode = SettingsActivity.keepScreenOn;
                LogUtils.logBoolean("changePreferenceSilentMode: ", "SettingsActivity___", isChecked);
                switchPreference = (SwitchPreferenceCompat) preference;
                boolean isNormal = BatteryMonitor.isRingerNormal(switchPreference.getContext());
                switchPreference.setIcon(isNormal ? 2131231212 : 2131231211);
                mNoisyMode = BatteryService.silentMode;
                Log.d("BatteryService___", "changePreferenceSilentMode: " + BatteryService.silentMode + "->" + isChecked);
                if (BatteryService.silentMode != isChecked) {
                    context = activity.getApplicationContext();
                    BatteryService.silentMode = isChecked;
                    ViewUtils.saveBoolean(context, "silentMode", isChecked);
                }
                break;
            }

            // Night-mode list: the parsed value is applied at once through setNightMode, before
            // any toast is shown.
            case 4: {
                boolean mNoisyMode = SettingsActivity.keepScreenOn;
                String value = (String) p;
                Log.d("SettingsActivity___", "setNightModeWithToast: " + value);
                int n = SettingsActivity.parseIntOrZero(value);
                context = activity.getApplicationContext();
                SettingsActivity.setNightMode(context, n);
                // 0 follows the system without a toast. A value of 2 turns night mode on, and any
                // other nonzero value turns it off.
                if (n != 0) {
                    Locale locale = AppMain.usLocale;

                    // The toast reads the night-mode title, a colon, then the on or off label.
                    String s = StringBuilderHelper.appendToString(new StringBuilder(),
                            SettingsActivity.nightModeTitle, ": ");

                    ViewUtils.showToast(activity, 2 == n
                            ? s + SettingsActivity.nightModeOnLabel
                            : s + SettingsActivity.nightModeOffLabel);
                }
                break;
            }
            // Notification-level list; the value returned decides whether the list keeps the new
            // choice.
            case 5: {
                int parsed;
                ListPreference prefSpeakMode;
                prefSpeakMode = (ListPreference) preference;
                parsed = SettingsActivity.parseIntOrZero((String) p);
                LogUtils.logInt(parsed, "changePrefSystemNotifications: ", "SettingsActivity___");
                boolean mNoisyMode = BatteryService.silentMode;
                LogUtils.logInt(parsed, "changePrefSystemNotifications: ", "BatteryService___");
                context = activity.getApplicationContext();
                // n2 stays 0 when the choice is reverted. The condition below short-circuits, so
                // requestPermissionWithTry runs only for a positive level while notifications are
                // not yet allowed. On API 33 and later the condition is always false, and the
                // chosen level is stored as it is.
                int n2 = 0;
                // If notifications are requested but neither allowed nor grantable, the preference
                // is reverted to "0", 0 is stored, and the user is sent to the app settings.
                // From API 33 the runtime permission dialog answers in onRequestPermissionsResult.
                if (parsed > 0 && !BatteryService.areNotificationsAllowed(context)
                        && !BatteryService.requestPermissionWithTry(activity) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    Log.d("BatteryService___", "changePrefSystemNotifications.revert: 0");
                    prefSpeakMode.setValue("0");
                    Locale usLocale = AppMain.usLocale;
                    ViewUtils.showToast(activity, activity.getString(2131755339));
                    AppMain.startAppSettings(activity);
                } else {
                    n2 = parsed;
                }
                // Stored before the refresh below, so updateBatteryState runs with the new level
                // in place.
                BatteryService.setEventUseSystemNotifications(context, n2);
                // Runs the last saved battery state back through updateBatteryState; this is
                // skipped when getLastSavedState returns null.
                BatteryState batteryState = BatteryMonitor.getLastSavedState(context);
                if (batteryState != null) {
                    boolean mPowerOnOff = SpeechEngine.isSoundOn();
                    BatteryService.updateBatteryState(context, mPowerOnOff, batteryState,
                            BatteryMonitor.getProperFirst(context, batteryState));

                }
                // A reverted choice is not kept by the list.
                return n2 == parsed;
            }
        }
        return true;
    }

    /**
     * Every branch returns true, which marks the click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Context context = activity;
        switch (this.action) {

            // Speech test. When the engine can already speak, the icon is set from its init status
            // and the speech screen opens. Otherwise the preference is disabled, and a
            // ResultConsumer is installed as onInitCallback before changeSoundOn switches the
            // engine on.
            case 3: {
                boolean speakAvailable;
                int initStatus;

                boolean isRunning = SettingsActivity.keepScreenOn;
                speakAvailable = SpeechEngine.isSpeakAvailable();
                int n = 2131231362;
                if (speakAvailable) {
                    // A forcedStatus of -1 replaces the real status with -1. Status -2 keeps the
                    // default icon, while -1, 0 and any other value each pick a different icon.
                    initStatus = SpeechEngine.forcedStatus != -1 ? SpeechEngine.initStatus : -1;
                    if (initStatus != -2) {
                        if (initStatus != -1) {
                            n = initStatus != 0 ? 2131231361 : 2131231358;
                        } else {
                            n = 2131231220;
                        }
                    }
                    preference.setIcon(n);
                    SpeechActivity.startActivity(context);
                    break;
                }

                preference.setEnabled(false);
                SpeechEngine.onInitCallback = new ResultConsumer(context, 1);
                SpeechEngine.changeSoundOn(context, true);
                initStatus = SpeechEngine.forcedStatus != -1 ? SpeechEngine.initStatus : -1;
                if (initStatus != -2) {
                    if (initStatus != -1) {
                        n = initStatus != 0 ? 2131231361 : 2131231358;
                    } else {
                        n = 2131231220;
                    }
                }
                preference.setIcon(n);
                break;
            }

            // Opens the system battery-usage screen through startActivitySafely instead of calling
            // startActivity directly.
            case 2: {
                boolean mFullScreenMode = SettingsActivity.keepScreenOn;
                boolean mVerboseMode = BatteryMonitor.verbose;
                Log.d("BatteryMonitor___", "startPowerUsageSummaryActivity: android.intent.action.POWER_USAGE_SUMMARY");
                int actionCounter = UserActionTracker.actionCount;
                Log.d("UserAction___", "activityStart: ".concat("android.intent.action.POWER_USAGE_SUMMARY"));
                ViewUtils.startActivitySafely(context, Intent.ACTION_POWER_USAGE_SUMMARY,
                        new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
                break;
            }

            // Tips screen: the help activity opened with TAG_MODE 4, unlike the default branch,
            // which sends no mode.
            case 1: {
                boolean mFullScreenMode;

                mFullScreenMode = SettingsActivity.keepScreenOn;
                Log.d("SettingsActivity___", "startTipsActivity");
                int defaultMode = HelpActivity.DEFAULT_MODE;
                Log.d("HelpActivity___", "startActivityTips");
                UserActionTracker.onActivityStart(HelpActivity.class);
                Intent intent = new Intent(context, HelpActivity.class);
                intent.putExtra("TAG_MODE", 4);
                context.startActivity(intent);
                break;
            }

            case 0: {
                boolean mFullScreenMode = SettingsActivity.keepScreenOn;
                Log.d("SettingsActivity___", "startAboutActivity");
                UserActionTracker.onActivityStart(AboutActivity.class);
                context.startActivity(new Intent(context, AboutActivity.class));
                break;
            }

            // Store page whose identifier is two string resources joined by a dot.
            case 8: {
                boolean mFullScreenMode = SettingsActivity.keepScreenOn;
                Log.d("SettingsActivity___", "startGooglePlayStorePlus");
                int actionCounter = UserActionTracker.actionCount;
                Resources resources = context.getResources();
                ViewUtils.openStore(0, context,
                        resources.getString(2131755052) + "." + resources.getString(2131755053));
                break;
            }


            // Any action without its own click case opens the help screen with no mode extra.
            default: {
                boolean mFullScreenMode = SettingsActivity.keepScreenOn;
                Log.d("SettingsActivity___", "startHelpActivity");
                Log.d("HelpActivity___", "startActivity");
                UserActionTracker.onActivityStart(HelpActivity.class);
                context.startActivity(new Intent(context, HelpActivity.class));
                break;
            }
        }
        return true;
    }
}
