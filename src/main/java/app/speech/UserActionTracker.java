/*
 * Counts user actions per name, both in memory and in the prefsUserAction preferences. A separate
 * global counter is advanced only by screen openings and two system screen actions. Activity
 * lifecycle hooks call into it: creation sets up the app and battery monitor, registers the
 * activity and may load a full-screen ad. An ad load is requested only when the passed count is a
 * multiple of five and more than three minutes have passed since the previous request.
 */
package app.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import vellavio.battery.AppMain;
import app.remote.ViewUtils;

/**
 * Отслеживание действий пользователя
 */
public abstract class UserActionTracker {
    /**
     * Счетчики опраций пользователя
     */
    public final static HashMap<String, Integer> actionCounts = new HashMap<String, Integer>();
    /**
     * Время запуска
     */
    public static long startTime = System.currentTimeMillis();

    /**
     * Время последней реализации рекламы в миллисекундах
     */
    public static long lastAdTime;

    /**
     * Действие
     */
    public static int actionCount;
    /**
     * Просмотрено реклама
     */
    public static int adShowCount = 0;

    /**
     * Текущее отображаемое имя активности
     */
    public static String currentActivityName;
    /**
     * Отображено
     */
    public static boolean resumed;
    /**
     * Время возврата
     */
    public static long resumeTime;

    /**
     * Activity onCreate
     *
     * @param activity активность
     */
    static public void onActivityCreate(final AppCompatActivity activity) {
        // The application context, not the activity, is given to the app and monitor setup.
        final Context context = activity.getApplicationContext();

        AppMain.initialize(context);
        BatteryMonitor.ensureInitialized(context);

        final String actionName = activity.getClass().getSimpleName();
        UserActionTracker.registerAction(activity, actionName);

        // An activity whose simple name contains Activity raises the global count in
        // registerAction first. So the fifth, tenth and later multiples of five such creations can
        // request an ad.
        UserActionTracker.tryShowAd(activity, UserActionTracker.actionCount);
    }

    /**
     * Activity onPause
     *
     * @param activity активность
     */
    static public void onActivityPause(final AppCompatActivity activity) {
        final String activityName = activity.getClass().getSimpleName();

        final long pauseTime = System.currentTimeMillis();

        // resumeTime and currentActivityName come from the last onActivityResume, so the log shows
        // the span that screen was shown.
        Log.d("UserAction___", "activityPause: " + currentActivityName + "___" + ViewUtils.formatTime(resumeTime) + "---" + ViewUtils.formatTime(pauseTime));

        if("BatteryActivity".equals(activityName)) {
        }

        resumed = false;
    }

    /**
     * Activity onResume
     *
     * @param activity активность
     */
    static public void onActivityResume(final AppCompatActivity activity) {
        final String activityName = activity.getClass().getSimpleName();
        Log.d("UserAction___", "activityResume: " + activityName);

        if("BatteryActivity".equals(activityName)) {
        }

        currentActivityName = activityName;

        resumeTime = System.currentTimeMillis();
        resumed = true;
    }

    /**
     * Start activity
     *
     * @param activityClass {@link Class}
     */
    static public void onActivityStart(final Class activityClass) {
        final String actionName = activityClass.getSimpleName();
        Log.d("UserAction___", "activityStart: " + actionName);
    }

    /**
     * Число зафиксированых операций пользователя
     *
     * @param actionName Наименование операции
     * @return Число зафиксированых операций пользователя
     */
    static public int getActionCount(final String actionName) {
        // A name never registered counts as zero.
        Integer count0 = UserActionTracker.actionCounts.get(actionName);
        if (count0 == null) {
            count0 = 0;
        }
        Log.d("UserAction___", "getValueCount: " + actionName + "=" + count0);
        return count0.intValue();
    }

    /**
     * Отследить действие пользователя
     *
     * @param context {@link Context}, контекст
     * @param actionNameValue String, имя операции
     * @return Число зафиксированых операций
     */
    static public int registerAction(final Context context, final String actionNameValue) {
        Log.d("UserAction___", "registerAction: " + actionNameValue);
        int actionCount0 = getActionCount(actionNameValue);
        // At Integer.MAX_VALUE the count restarts from 0 before the increment, so it becomes 1
        // instead of overflowing to a negative.
        if (actionCount0 == Integer.MAX_VALUE) {
            actionCount0 = 0;
        }
        actionCount0 = actionCount0 + 1;
        // Only names containing Activity, the power usage summary action or the app details
        // settings action advance the global counter; actionSpeak and actionAd do not.
        if (actionNameValue.contains("Activity")
                || actionNameValue.contains(Intent.ACTION_POWER_USAGE_SUMMARY)
                || actionNameValue.contains("android.settings.APPLICATION_DETAILS_SETTINGS")) {
            if(UserActionTracker.actionCount == Integer.MAX_VALUE) {
                UserActionTracker.actionCount = 0;
            }
            UserActionTracker.actionCount = UserActionTracker.actionCount + 1;
        }

        UserActionTracker.actionCounts.put(actionNameValue, actionCount0);
        Log.d("UserAction___", "getPreferences: prefsUserAction");
        final SharedPreferences prefs0 = context.getSharedPreferences("prefsUserAction", Context.MODE_PRIVATE);
        final SharedPreferences.Editor e = prefs0.edit();
        e.putInt(actionNameValue, actionCount0);
        // apply saves in the background; getActionCount reads the in-memory map.
        e.apply();
        return actionCount0;
    }

    /**
     * Register speak action / Зарегистрировать действие синтеза речи
     * @param activity Активность
     */
    static public void registerSpeakAction(final Activity activity) {
        final int count1 = registerAction(activity, "actionSpeak");
        // Every hundredth speak, such as 100 or 200, also speaks the failure text when speech is
        // available.
        if ((count1 % 100) == 0 && SpeechEngine.isSpeakAvailable()) {
            SpeechEngine.speakText(SpeechEngine.failureText);
        }

        // The ad check here uses the speak count, so the 5th, 10th and later multiples of five
        // speaks qualify.
        tryShowAd(activity, count1);
    }

    static public void tryShowAd(final Activity activity, final int actionCount0) {
        Log.d("UserAction___", "tryToShowAdd: " + actionCount0);

        long advDelay;

        // Zero means no ad has been requested yet, so the time check is skipped.
        if(lastAdTime != 0) {
            advDelay = 3 * 60 * 1000; // 3 минуты
            // More than 180000 ms must have passed since the last request.
            boolean addTimeOk = (advDelay < (System.currentTimeMillis() - lastAdTime));
            Log.d("UserAction___", "isAddTimeOk: " + addTimeOk);
            if(!addTimeOk) {
                return;
            }
        }

        boolean addCountOk;
        addCountOk = (actionCount0 % 5) == 0;

        Log.d("UserAction___", "isAddCountOk: " + actionCount0 + "___" + addCountOk);
        if (addCountOk) {
            Log.d("UserAction___", "showFullscreenAdd");

            String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

            if(AppMain.debugOn || "2025-03-31".equals(ViewUtils.formatDate(Calendar.getInstance()))) {
                AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"; // full-screen ad test
            }

            Log.d("AdMachine___", "loadInterstitialAd.unitId:" + AD_UNIT_ID);
            final AdRequest adRequest = new AdRequest.Builder().build();
            final InterstitialAdListener loadParams = new InterstitialAdListener();
            // The listener is given the activity before the load starts.
            loadParams.activity = activity; // контекст

            InterstitialAd.load(
                    activity,
                    AD_UNIT_ID,
                    adRequest,
                    loadParams);

            // Registering actionAd does not call back into tryShowAd, so it cannot recurse.
            registerAction(activity, "actionAd");

            // The time is taken when loading is requested, not when the ad appears, so the
            // three-minute wait starts from the request.
            lastAdTime = System.currentTimeMillis();
        }
    }

}
