/*
 * Keeps one battery charging notification on screen, either posted straight through
 * NotificationManagerCompat or shown by running this service in the foreground. updateBatteryState
 * decides whether to show or remove it, initializeCurrentState keeps the single
 * BatteryNotification in currentState, and startNotification either posts it or starts the service
 * with an 'i' or 'u' operation intent built by buildOperationIntent. onStartCommand reads those
 * extras back in startForegroundNotification and calls startForeground, leaves the foreground on
 * 'd', and on other or null intents from API 26 on rebuilds a notification from lastIntent or
 * saved battery state. All state lives in static fields shared by the helpers and the running
 * instance. initialize or initializePreferences plus initializeResources must run before any
 * channel is built, because they set channelId, channelName and channelDescription.
 */
package vellavio.battery;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.speech.BatteryEvent;
import app.speech.BatteryMonitor;
import app.speech.BatteryNotification;
import app.speech.BatteryState;
import app.speech.SpeechEngine;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.logging.LogUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.remote.ViewUtils;

/**
 * All state is kept in static fields, so static helpers called from elsewhere in the app and the
 * running service instance read and write the same values within one process.
 */
public class BatteryService extends Service {
    /**
     * Set once when the class is loaded, so diagnostics can tell class loading apart from the
     * service creation time recorded in startTime.
     */
    public static final long createTime = System.currentTimeMillis();
    /**
     * startTime and startCount are updated only in onCreate, once per creation of a service
     * instance.
     */
    public static long startTime = 0;
    public static int startCount = 0;
    /**
     * The lastStart fields are updated on every onStartCommand; a positive lastStartId together
     * with a non-null monitor makes initialize keep the existing monitor.
     */
    public static long lastStartTime = 0;
    public static int lastStartCount = 0;
    public static int lastStartId = 0;
    /**
     * The last 'i' or 'u' intent, replayed from API 26 on when the service is started again with a
     * null or unknown operation.
     */
    public static Intent lastIntent;
    /**
     * The next three settings are filled by initializePreferences; eventUseSystemNotifications of
     * 0 stops permission requests, and a value above 0 lets onCreate create the channel.
     */
    public static boolean silentMode;
    public static boolean useService;
    public static int eventUseSystemNotifications;
    /**
     * Filled by initializeResources; a null channelId is the test that preferences and resources
     * have not been loaded yet.
     */
    public static String channelId;
    public static String channelName;
    public static String channelDescription;
    /**
     * A non-null monitor marks the service as wanted: onDestroy only rebuilds state while it is
     * set, and stopBatteryService clears it first.
     */
    public static BatteryMonitor monitor;
    /**
     * A null channelBuilder means the channel still has to be created; removeCurrentState clears
     * both cached builders.
     */
    public static NotificationChannelCompat.Builder channelBuilder = null;
    public static NotificationCompat.Builder notificationBuilder = null;
    /**
     * The single notification state, reused and version-bumped by initializeCurrentState rather
     * than replaced.
     */
    public static BatteryNotification currentState = null;

    /**
     * Clears monitor before stopping so the following onDestroy skips refreshOnDestroy; returns
     * the result of Context.stopService, true when a running service was asked to stop.
     */
    public static boolean stopBatteryService(Context c) {
        if (BatteryMonitor.verbose) {
            logServicesRunning(c);
        }
        Log.d("BatteryService___", "removeLocks");
        monitor = null;
        Log.d("BatteryService___", " ___ unbindService: null");
        final Intent st = new Intent(c, BatteryService.class);
        Log.d("BatteryService___", "stopService: " + st);
        return c.stopService(st);
    }

    /**
     * Wraps stopBatteryService so a failure to stop is only logged and never reaches the caller.
     */
    public static void stopServiceQuietly(Context c) {
        try {
            Log.d("BatteryService___", "stopServiceDestroyWithTry onDestroy: " +
                    stopBatteryService(c));
        } catch (Exception e) {
            Log.e("BatteryService___", "stopServiceDestroyWithTry onDestroy: ", e);
        }
    }

    /**
     * Shows or removes the notification for a new reading bs, with bsFirst as the earlier state
     * the status text is measured from.
     */
    public static void updateBatteryState(Context context,
                                          boolean playUnplugged,
                                          BatteryState bs,
                                          BatteryState bsFirst) {
        Object[] objDiag = getDiagnostics(context);
        String sDiag = ViewUtils.formatDiagnostics(objDiag);
        Log.d("BatteryService___",
                "updateBatteryState" +
                        "__.notify:" + eventUseSystemNotifications + "__.useService:" + useService +
                        "\n__.service: " + sDiag +
                        "__.bs:" + bs);
        // While the app counts as started recently, the check below fails, so any existing
        // notification is removed instead of shown.
        boolean recent = AppMain.isStartedRecently();
        BatteryNotification cs = currentState;
        // The notification is shown only when the app was not started recently, the status counts
        // as charging under the current setting, and notifications are enabled. Otherwise an
        // existing notification is removed.
        if (!recent && BatteryState.isChargingStatus(eventUseSystemNotifications, bs.status)
                && NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            // Reuses currentState when present, so a second charging reading updates the same
            // notification rather than adding another.
            final BatteryNotification ns = initializeCurrentState(playUnplugged, bs, bsFirst);
            startNotification(context, ns);
        } else if (cs != null) {
            // Removal happens only while a state exists, so repeated non-charging readings do not
            // cancel or stop the service again.
            removeNotification(context);
        }
    }

    /**
     * Applies the content of one notification to the shared builder in place; capacityPercent is
     * only logged. A true useSystemSound selects the first speaker symbol and makes the
     * notification silent; startForegroundNotification passes the inverse of the intent's sound
     * flag, so a notification with sound on gets silent false.
     */
    public static void updateNotificationBuilder(final NotificationCompat.Builder builder,
                                                 final boolean useSystemSound, final int iconId,
                                                 final int ledARGB, final int capacityPercent,
                                                 final String batteryOn, final String batteryMsg) {
        Log.d("BatteryService___", "updateNotificationBuilder: " +
                useSystemSound + "___" + iconId + "___" + ledARGB + "___" +
                capacityPercent + "___" + batteryOn + "___" + batteryMsg);
        // The symbol chosen here prefixes the title so the sound setting is visible in the
        // notification itself.
        final String speakerIcon = useSystemSound ? "\uD83D\uDD07" : "\uD83D\uDD0A";
        final String argFirst = speakerIcon + " " + batteryOn;
        builder.setSmallIcon(iconId);
        builder.setColor(ledARGB);
        builder.setContentTitle(argFirst);
        builder.setContentText(batteryMsg);
        builder.setSilent(useSystemSound);

        // The light uses the same color as the icon tint, blinking 500 ms on and 500 ms off.
        builder.setLights(ledARGB, 500, 500);

        // BigTextStyle lets a long status message expand instead of being cut to one line.
        final NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(batteryMsg);
        builder.setStyle(bigStyle);
    }

    /**
     * Loads preferences and resources only on the first call, when channelId is still null. A new
     * BatteryMonitor is made unless a start id has been recorded and a monitor exists; for
     * example, before any onStartCommand lastStartId is 0, so every call replaces monitor.
     */
    public static void initialize(Context context) {
        if (channelId == null) {
            final SharedPreferences bsp = ViewUtils.getPreferences(context);
            initializePreferences(bsp);
            final Resources resources = context.getResources();
            initializeResources(resources);
        }
        AppMain.initialize(context);
        BatteryMonitor.ensureInitialized(context);
        if (lastStartId > 0 && monitor != null) {
            return;
        }
        Log.d("BatteryService___", "initialize: " + lastStartId);
        monitor = new BatteryMonitor();
    }

    /**
     * Returns true when the POST_NOTIFICATIONS check passes; if the check throws, the permission
     * is treated as granted.
     */
    public static boolean hasNotificationPermission(Context context) {
        int result;
        try {
            result = ContextCompat.checkSelfPermission(
                    context, Manifest.permission.POST_NOTIFICATIONS);
            Log.d("BatteryService___", "checkSelfPermission: " + result);
        } catch (Exception e) {
            Log.e("BatteryService___", "checkSelfPermissionWithTry", e);
            result = PackageManager.PERMISSION_GRANTED;
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a builder whose tap opens BatteryActivity; the PendingIntent is immutable from API 23
     * on and uses request code 0 for every notification.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, String channelId) {
        Log.d("BatteryService___", "createNotificationBuilder: " + channelId);
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        Intent notificationIntent = new Intent(context, BatteryActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, pendingFlags);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, channelId);

        b.setPriority(NotificationCompat.PRIORITY_HIGH);
        b.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Together with reusing one cached builder and the id 1, updates of the shown notification
        // do not alert again.
        b.setOnlyAlertOnce(true);
        // The notification stays after a tap; it is removed only by removeNotification or when the
        // foreground service stops.
        b.setAutoCancel(false);
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        b.setDefaults(Notification.DEFAULT_ALL);
        b.setContentIntent(contentIntent);
        return b;
    }

    /**
     * Creates the channel builder with lights enabled; the same channelId is passed to
     * createNotificationBuilder so notifications land in this channel.
     */
    public static NotificationChannelCompat.Builder createNotificationChannelBuilder(String c_id, String c_name, String c_descr) {
        Log.d("BatteryService___", "createNotificationChannelBuilder: "
                + c_id + "___" + c_name + "___" + c_descr);
        // high importance
        final NotificationChannelCompat.Builder builder = new NotificationChannelCompat.Builder(c_id, 4);
        builder.setName(c_name);
        builder.setDescription(c_descr);
        builder.setLightsEnabled(true);
        return builder;
    }

    /**
     * Finds this service in a list of running services by comparing class names; returns the first
     * match, or null for an empty list or no match.
     */
    public static ActivityManager.RunningServiceInfo
    findRunningService(List<ActivityManager.RunningServiceInfo> allList) {
        final String serviceName = BatteryService.class.getName();
        for (ActivityManager.RunningServiceInfo service : allList) {
            if (serviceName.equals(service.service.getClassName())) {
                return service;
            }
        }
        return null;
    }

    /**
     * Builds a flat array of alternating labels and values for ViewUtils.formatDiagnostics, adding
     * the notification's version and times when currentState is set.
     */
    public static Object[] getDiagnostics(Context context) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.RunningServiceInfo service = manager == null
                ? null : findRunningService(manager.getRunningServices(Integer.MAX_VALUE));
        final boolean isWorking = service != null;
        final long activeSince = service == null ? 0 : service.activeSince;

        final Object[] objDiag = {
                "notifications areNotificationsEnabled", NotificationManagerCompat.from(context).areNotificationsEnabled(),
                "notifications checkSelfPermission", hasNotificationPermission(context),
                "service running", isWorking,
                "service time", ViewUtils.formatTimeShort(activeSince),
                "service create time", ViewUtils.formatTimeShort(BatteryService.createTime),
                "service start time", ViewUtils.formatTimeShort(BatteryService.startTime),
                "service starts count", BatteryService.startCount,
                "service last start time", ViewUtils.formatTimeShort(BatteryService.lastStartTime),
                "service last start count", BatteryService.lastStartCount,
                "service last startId", BatteryService.lastStartId,
        };
        final BatteryNotification cs = BatteryService.currentState;
        // Notification fields are appended only when a state exists, so the array length depends
        // on currentState.
        if (cs != null) {
            return ViewUtils.appendPairs(objDiag,
                    "notification versionNo", cs.versionNumber,
                    "notification createTime", ViewUtils.formatTime(cs.createTime),
                    "notification updateTime", ViewUtils.formatTime(cs.lastUpdateTime),
                    "notification bsTime", ViewUtils.formatTime(cs.currentState.time)
            );
        }
        return objDiag;
    }

    /**
     * Notifications count as allowed only when the system switch is on and the runtime permission
     * check passes.
     */
    public static boolean areNotificationsAllowed(Context context) {
        // The user may disable notifications in the system settings
        final boolean nm = NotificationManagerCompat.from(context).areNotificationsEnabled();
        LogUtils.logBoolean("areNotificationsEnabled: ", "BatteryService___", nm);
        return nm && hasNotificationPermission(context);
    }

    /**
     * Creates currentState on first use; afterwards updates sound, current and previous readings
     * on the same object and bumps its version, which startNotification uses to choose between an
     * initial 'i' and an update 'u'.
     */
    public static BatteryNotification initializeCurrentState(boolean playUnplugged,
                                                             final BatteryState bs,
                                                             final BatteryState bsFirst) {
        BatteryNotification ns = BatteryService.currentState;
        if (ns == null) {
            ns = new BatteryNotification(playUnplugged, bs, bsFirst);
            BatteryService.currentState = ns;
        } else {
            ns.soundEnabled = playUnplugged;
            ns.currentState = bs;
            ns.previousState = bsFirst;
            ns.incrementVersion();
        }
        Log.d("BatteryService___", "initializeCurrentState: " + ns);
        return ns;
    }

    /**
     * Defaults when a key is missing: silentMode true, useService true,
     * eventUseSystemNotifications 1.
     */
    public static void initializePreferences(final SharedPreferences bsp) {
        BatteryService.silentMode =
                bsp.getBoolean("silentMode", true);
        BatteryService.useService =
                bsp.getBoolean("useService", true);
        BatteryService.eventUseSystemNotifications =
                ViewUtils.getIntPreference(bsp, "eventUseSystemNotifications", 1);
        Log.d("BatteryService___", "initializePreferences: " +
                BatteryService.silentMode + "___" + BatteryService.useService
                + "___" + BatteryService.eventUseSystemNotifications);
    }

    /**
     * The channel id is a fixed string, while name and description are the app name followed by
     * localized resource strings.
     */
    public static void initializeResources(final Resources resources) {
        final Locale locale = AppMain.usLocale;
        final int cfgName = R.string.app_name;
        final int cfgNotify = R.string.notifications;
        final int cfgDescr = R.string.battery_notification_channel;

        final String appName = resources.getString(cfgName);
        final String channelBase = "vellavio.battery";
        Log.d("BatteryService___", "initializeResources: " + channelBase + "___" + appName);
        final String notify = resources.getString(cfgNotify);
        BatteryService.channelName = appName + " " + notify;
        BatteryService.channelId = channelBase;
        final String descr = resources.getString(cfgDescr);
        BatteryService.channelDescription = appName + " " + descr;
    }

    /**
     * Rebuilds the notification from the last saved battery reading; with no saved reading nothing
     * is shown or started.
     */
    public static void refreshOnDestroy(Context context) {
        initialize(context);
        final BatteryState bs = BatteryMonitor.getLastSavedState(context);
        if (bs != null) {
            final boolean playUnplugged = SpeechEngine.isSoundOn();
            BatteryState bsFirst = BatteryMonitor.getProperFirst(context, bs);
            initializeServiceBackground(context, playUnplugged, bs, bsFirst);
        }
    }

    /**
     * Does nothing when the service setting is off. Before API 26 it starts the service with 'c',
     * which onStartCommand only logs there, then lets updateBatteryState decide about the
     * notification; from API 26 on the service is started only through startNotification.
     */
    public static void initializeServiceBackground(Context context,
                                                   boolean playUnplugged,
                                                   BatteryState bs, BatteryState bsFirst) {
        boolean isAndroidO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        final Object[] objDiag = getDiagnostics(context);
        final String sDiag = ViewUtils.formatDiagnostics(objDiag);
        Log.d("BatteryService___",
                "onCreate initializeServiceBackground" + ".notify:" + eventUseSystemNotifications +
                        ".useService:" + useService + "\n__.service: " + sDiag + "__.bs:" + bs);
        if (!useService) {
            return;
        }
        if (!isAndroidO) {
            startServiceOperation(context, 'c', null);
        }
        updateBatteryState(context, playUnplugged, bs, bsFirst);
    }

    /**
     * Logs every running service reported by ActivityManager and then whether this service is
     * among them; stopBatteryService calls it only when BatteryMonitor.verbose is set.
     */
    public static void logServicesRunning(Context context) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        final List<ActivityManager.RunningServiceInfo> allList =
                manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : allList) {
            final String when = ViewUtils.formatTime(info.activeSince);
            final ComponentName service  = info.service;
            Log.d("BatteryService___", "logServicesRunning: "
                    + service.getPackageName()
                    + "__" + service.getClassName()
                    + "___" + service.getClass().getName()
                    + "___" + when);
        }
        final ActivityManager.RunningServiceInfo batteryService = findRunningService(allList);
        Log.d("BatteryService___", "logServicesRunning.findBatteryServiceRunning: " + batteryService);
    }

    /**
     * Request code 1 is the code requestNotificationPermission uses: it shows one of two messages
     * and returns whether the permission was granted. Any other code returns true.
     */
    public static boolean processPermissionResult(
            AppCompatActivity activity, int requestCode,
            int result) {
        boolean granted = result == PackageManager.PERMISSION_GRANTED;
        Log.d("BatteryService___", "processPermission.code:" + requestCode + "__.result:" + result
                + ".granted:" + granted);
        switch (requestCode) {
            case 1: {
                Locale l = AppMain.usLocale;
                final String granting = activity.getString(granted ? R.string.eq : R.string.grandMark);
                ViewUtils.showMessage(activity, granting);
                return granted;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Re-posts the existing state after bumping its version, so startNotification sends an update
     * rather than an initial start; without a state it does nothing.
     */
    public static void refreshBatteryState(Context context) {
        final BatteryNotification cs = currentState;
        Log.d("BatteryService___", "refreshBatteryStateIfExists onStartCommand "
                + BatteryService.lastStartId + "___"
                + BatteryService.lastStartCount + "___" + cs);
        if (cs == null) {
            return;
        }
        cs.incrementVersion();
        startNotification(context, cs);
    }

    /**
     * Sound is on only when system notifications are requested and either silent mode is off or
     * the ringer is normal. For example, true with silentMode true and the ringer not normal gives
     * false. An unchanged value returns early and avoids a needless re-post.
     */
    public static void updateSoundState(Context context, boolean useSystemNotification) {
        final BatteryNotification cs = currentState;
        Log.d("BatteryService___", "refreshBatteryStateIfExists onStartCommand "
                + BatteryService.lastStartId + "___" + BatteryService.lastStartCount + "___" + cs);
        if (cs == null) {
            return;
        }
        boolean playUnplugged;
        if (useSystemNotification) {
            if (BatteryService.silentMode) {
                playUnplugged = BatteryMonitor.isRingerNormal(context);
            } else {
                playUnplugged = true;
            }
        } else {
            // useSystemNotification is false in this branch, so sound is off.
            playUnplugged = useSystemNotification;
        }
        if (cs.soundEnabled == playUnplugged) {
            return;
        }
        cs.soundEnabled = playUnplugged;
        cs.incrementVersion();
        startNotification(context, cs);
    }

    /**
     * Clearing both builders forces the channel and the notification builder to be created again
     * on the next post.
     */
    public static void removeCurrentState() {
        Log.d("BatteryService___", "removeCurrentState:" + BatteryService.currentState);
        BatteryService.currentState = null;
        BatteryService.notificationBuilder = null;
        BatteryService.channelBuilder = null;
    }

    /**
     * Cancels the notification with null tag and id 1, the id that notify, startForeground and
     * buildOperationIntent use, then stops or demotes the service and forgets the state; any
     * exception is only logged.
     */
    public static void removeNotification(Context context) {
        try {
            Log.d("BatteryService___", "removeNotification: " + 1);
            NotificationManagerCompat.from(context).cancel(null, 1);
            // Stops the foreground service: from O on, a start through startForegroundService
            // would have to call startForeground; before O it only leaves the foreground.
            if (BatteryService.useService) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopBatteryService(context);
                else startServiceOperation(context, 'd', null);
            }
            removeCurrentState();
        } catch (Exception e) {
            Log.e("BatteryService___", "removeServiceOrNotificationWithTry: ", e);
        }
    }

    /**
     * Asks for POST_NOTIFICATIONS with request code 1 and returns whether a rationale should be
     * shown. The rationale is checked only on API 33 and later; below that the permission is
     * filtered out and the method returns before any request.
     */
    public static boolean requestNotificationPermission(Activity activity) {
        boolean ansT = false;
        final String perm = Manifest.permission.POST_NOTIFICATIONS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || !TextUtils.equals(perm, Manifest.permission.POST_NOTIFICATIONS)) {
            ansT = ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        LogUtils.logBoolean("requestPermission.shouldShowRequestPermissionRationale: ", "BatteryService___", ansT);

        final String[] ds = {perm};
        Set<Integer> rationaledAndIgnored = new HashSet<>();
        for (int i = 0; i < ds.length; i++) {
            // A null or empty permission name throws before anything is requested.
            if (ds[i] == null || ds[i].length() == 0) {
                throw new IllegalArgumentException("Permission request for permissions "
                        + Arrays.toString(ds) + " must not contain null or empty values");
            }
            // POST_NOTIFICATIONS needs no runtime request before API 33
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(ds[i], Manifest.permission.POST_NOTIFICATIONS)) {
                // The index is remembered so the entry can be left out of the request array.
                rationaledAndIgnored.add(i);
            }
        }
        int size = rationaledAndIgnored.size();
        final String[] requestPermissions;
        if (size > 0) {
            requestPermissions = new String[ds.length - size];
        } else {
            requestPermissions = ds;
        }
        if (size > 0) {
            // Every entry was filtered, as happens below API 33, so the method returns without
            // showing any dialog.
            if (size == ds.length) {
                return ansT;
            }
            int j = 0;
            for (int i = 0; i < ds.length; i++) {
                if (!rationaledAndIgnored.contains(i)) {
                    requestPermissions[j++] = ds[i];
                }
            }
        }
        // The result arrives in the activity's permission callback, where processPermissionResult
        // handles code 1.
        ActivityCompat.requestPermissions(activity, ds, 1);
        return ansT;
    }

    /**
     * Skips the request entirely when the setting is 0; otherwise asks only when the system switch
     * or the runtime permission is missing.
     */
    public static void requestPermissionIfNeeded(Activity context) {
        if (eventUseSystemNotifications == 0) {
            return;
        }
        if (!areNotificationsAllowed(context.getApplicationContext())) {
            requestPermissionWithTry(context);
        }
    }

    /**
     * Any exception from the request is logged and reported as true.
     */
    public static boolean requestPermissionWithTry(Activity context) {
        try {
            return requestNotificationPermission(context);
        } catch (Exception e) {
            Log.e("BatteryService___", "requestPermissionWithTry", e);
            return true;
        }
    }

    /**
     * Writes only when the value changes; it is stored as a string, so initializePreferences reads
     * it back through ViewUtils.getIntPreference, and commit writes synchronously.
     */
    public static void setEventUseSystemNotifications(final Context context, final int value) {
        Log.d("BatteryService___", "setPrefEVENT_USE_SYSTEM_NOTIFICATIONS: "
                + BatteryService.eventUseSystemNotifications
                + "->" + value);
        if (BatteryService.eventUseSystemNotifications != value) {
            BatteryService.eventUseSystemNotifications = value;
            final String sValue = LogUtils.concat("", value);
            final SharedPreferences preferences = ViewUtils.getPreferences(context);
            final SharedPreferences.Editor e = preferences.edit();
            e.putString("eventUseSystemNotifications", sValue);
            e.commit();
        }
    }

    /**
     * Sends an operation intent to this service; from API 26 on it uses startForegroundService,
     * which obliges the service to call startForeground shortly after starting.
     */
    public static void startServiceOperation(
            Context context, char serviceOperation, final BatteryNotification ns) {
        Log.d("BatteryService___", "onStartCommand startService: "
                + BatteryService.lastStartId
                + " " + BatteryService.lastStartCount + " " + serviceOperation + " " + ns);
        final Intent st = buildOperationIntent(new Intent(context, BatteryService.class), serviceOperation, ns);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("BatteryService___", "startServiceForeground onStartCommand " + st);
            ContextCompat.startForegroundService(context, st);
        } else {
            Log.d("BatteryService___", "startServiceBackground onStartCommand " + st);
            context.startService(st);
        }
    }

    /**
     * The start intent of the service button: the 'i' operation for the given states. A cleared
     * state falls back to the last recorded one.
     */
    public static Intent buildStartIntent(boolean sound, BatteryState bs, BatteryState bsFirst) {
        // When both bs and the last recorded state are null, no state is attached and the intent
        // carries only the 'i' operation; a null bsFirst falls back to the chosen state.
        final BatteryState s = bs != null ? bs : BatteryMonitor.lastState;
        return buildOperationIntent(new Intent(), 'i', s == null ? null : initializeCurrentState(sound, s, bsFirst != null ? bsFirst : s));
    }

    /**
     * Starts the service with an intent of buildStartIntent; a start refused by the system (API 31+
     * from the background) gives false.
     */
    public static boolean start(Context context, Intent intent) {
        try {
            // setClass changes the caller's intent in place and returns it, so the intent passed
            // in is addressed to this service afterwards.
            ContextCompat.startForegroundService(context, intent.setClass(context, BatteryService.class));
            return true;
        } catch (Exception e) {
            Log.e("BatteryService___", "start: " + intent, e);
            return false;
        }
    }

    /**
     * Always writes the operation char; with a state it also writes id 1, version, reading time,
     * capacity, sound flag, icon and color for the plugged type, title and body. These keys must
     * match the ones startForegroundNotification reads back.
     */
    public static Intent buildOperationIntent(final Intent st, char serviceOperation, final BatteryNotification ns) {
        st.putExtra("OPERATION_TYPE", serviceOperation);
        if (ns != null) {
            // The same id 1 is cancelled by removeNotification and passed to notify and
            // startForeground, so every path addresses one notification.
            int id = 1;
            st.putExtra("NOTIFY_ID", id);
            st.putExtra("NOTIFY_VERSION_NO", ns.versionNumber);
            st.putExtra("BS_CREATE_TIME", ns.currentState.time);
            st.putExtra("BS_CAPACITY_PERCENT", ns.currentState.getCapacityPercent());
            final boolean batterySound = ns.soundEnabled;
            st.putExtra("NOTIFY_SOUND_ON", batterySound);
            final BatteryEvent notifyEvent = BatteryEvent.getTypeFourEvent(ns.currentState.plugged);
            final int iconId = notifyEvent.iconId;
            st.putExtra("NOTIFY_ICON_ID", iconId);
            final int colorId = notifyEvent.colorId;
            st.putExtra("NOTIFY_COLOR_ID", colorId);
            final String batteryOn = BatteryNotification.titleString(ns.currentState);
            final String batteryMsg = BatteryNotification.statusString(ns.currentState, ns.previousState);
            st.putExtra("NOTIFY_CONTENT_TITLE", batteryOn);
            st.putExtra("NOTIFY_CONTENT_BODY", batteryMsg);
        }
        return st;
    }

    /**
     * With the service setting on it sends an 'i' or 'u' intent; otherwise it posts the
     * notification directly, creating the channel once. Returns true on success; on any exception
     * the state is cleared and false is returned.
     */
    public static boolean startNotification(Context context, BatteryNotification ns) {
        try {
            if (useService) {
                // A version of 0 marks a state that has not been updated yet and is sent as 'i';
                // later versions are sent as 'u'.
                char serviceOperation = ns.versionNumber == 0 ? 'i' : 'u';
                startServiceOperation(context, serviceOperation, ns);
                Log.d("BatteryService___", "startServiceOrNotificationWithTry bindService.isBinderAlive: "
                        + null);
            } else {
                Log.d("BatteryService___", "startNotificationDirect: " + ns);
                final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
                if (BatteryService.channelBuilder == null) {
                    final NotificationChannelCompat.Builder channel = createNotificationChannelBuilder(BatteryService.channelId,
                            BatteryService.channelName, BatteryService.channelDescription);
                    manager.createNotificationChannel(channel.build());
                    BatteryService.channelBuilder = channel;
                }
                final int id = 1;
                final Notification notification = ns.buildNotification(context);
                manager.notify(id, notification);
            }
            return true;
        } catch (Exception e) {
            Log.e("BatteryService___", "startServiceOrNotificationWithTry: " + ns, e);
            removeCurrentState();
        }
        return false;
    }

    /**
     * Binding only logs the operation and version extras; the returned Binder exposes no methods
     * of this service.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        char serviceOperation = 'x';
        int notifyId = 0;
        if (intent != null) {
            serviceOperation = intent.getCharExtra("OPERATION_TYPE", 'x');
            notifyId = intent.getIntExtra("NOTIFY_VERSION_NO", -1);
        }
        Log.d("BatteryService___", "___ onBind bindService" +
                " onCreate " + serviceOperation + " " + notifyId + " " + intent);
        return new Binder();
    }

    @Override
    public final void onCreate() {
        if (startTime > 0) {
            Log.d("BatteryService___",
                    "initialize onCreate previous" +
                            " startTime:" + ViewUtils.formatTime(startTime));
        }
        startTime = System.currentTimeMillis();
        ++startCount;

        Log.d("BatteryService___", "initialize onCreate" +
                " createTime: " + ViewUtils.formatTime(createTime) +
                "___" + BatteryService.startCount + "___" + BatteryService.lastStartCount +
                "___" + BatteryService.lastStartId + "___" + useService +
                "___" + BatteryService.eventUseSystemNotifications);
        boolean started = AppMain.isStartedRecently();
        if (!started) {
            final Context context = getApplicationContext();
            if (channelId == null) {
                final SharedPreferences bsp = ViewUtils.getPreferences(context);
                initializePreferences(bsp);
                final Resources resources = context.getResources();
                initializeResources(resources);
            }
            if (BatteryService.useService) {
                initialize(context);
            }
            // The channel is created here only when system notifications are enabled and no
            // channel was created yet in this process.
            boolean recreate = (BatteryService.eventUseSystemNotifications > 0)
                    && channelBuilder == null;
            if (recreate) {
                final NotificationChannelCompat.Builder channel = createNotificationChannelBuilder(BatteryService.channelId,
                        BatteryService.channelName, BatteryService.channelDescription);
                final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
                manager.createNotificationChannel(channel.build());
                BatteryService.channelBuilder = channel;
            }
            super.onCreate();
        }
    }

    @Override
    public final void onDestroy() {
        Log.d("BatteryService___", "___ stopServiceDestroy onTerminate onDestroy bindService : "
                + BatteryService.currentState);
        // When the service setting is on, destroy rebuilds state from the last battery reading and
        // may show or start again, unless the app itself stopped it (stopBatteryService clears
        // monitor first).
        if (useService && monitor != null) {
            refreshOnDestroy(getApplicationContext());
        }
        super.onDestroy();
    }

    /**
     * Records start statistics, then dispatches on the operation char; a null intent or missing
     * extra gives 'x'. START_STICKY lets the system restart the service after it is killed, and
     * then the default branch handles the restart.
     */
    @Override
    public final int onStartCommand(final Intent intent,
                                    final int flags,
                                    final int startId) {
        BatteryService.lastStartTime = System.currentTimeMillis();
        BatteryService.lastStartId = startId;
        ++BatteryService.lastStartCount;
        char serviceOperation = 'x';
        if (intent != null) {
            serviceOperation = intent.getCharExtra("OPERATION_TYPE", 'x');
        }
        final Context context = getApplicationContext();
        switch (serviceOperation) {
            case 'i':
            case 'u':
                // Kept so a later restart without usable extras can show the same notification
                // again.
                BatteryService.lastIntent = intent;
                startForegroundNotificationWithTry(context, startId, intent);
                break;
            case 'd':
                Log.d("BatteryService___", "stopForeground: " + true);
                // Passing true also removes the foreground notification.
                this.stopForeground(true);
                break;
            // From API 26 on a notification must be shown, so it tries in order: lastIntent with a
            // positive NOTIFY_ID, the current intent with one, the last saved battery state, then
            // a live reading combined with preferences.
            default: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The system may restart a sticky service with a null intent
                    if (BatteryService.lastIntent != null) {
                        int id = BatteryService.lastIntent.getIntExtra("NOTIFY_ID", -1);
                        if (id > 0) {
                            Log.d("BatteryService___", "onStartCommand recovery mLastIntent:" + serviceOperation);
                            startForegroundNotificationWithTry(context, startId, BatteryService.lastIntent);
                            break;
                        }
                    }
                    if (intent != null) {
                        int id = intent.getIntExtra("NOTIFY_ID", -1);
                        if (id > 0) {
                            Log.d("BatteryService___", "onStartCommand recovery intent:" + serviceOperation);
                            startForegroundNotificationWithTry(context, startId, intent);
                            break;
                        }
                    }
                    Log.d("BatteryService___", "onStartCommand recovery direct:" + serviceOperation);
                    // initialize is needed here because the process may have been restarted with
                    // empty static fields.
                    initialize(context);
                    BatteryNotification ns = null;
                    final BatteryState actualBS = BatteryMonitor.getLastSavedState(context);
                    if (actualBS != null) {
                        final boolean playUnplugged = SpeechEngine.isSoundOn();
                        final BatteryState bsFirst = BatteryMonitor.getProperFirst(context, actualBS);
                        ns = new BatteryNotification(playUnplugged, actualBS, bsFirst);
                    }
                    if (ns == null) {
                        // For example, with no live reading but a state in preferences, both ended
                        // and started become that stored state.
                        final BatteryState last = BatteryMonitor.createBatteryStateNow(context, 'i');
                        final BatteryState first = BatteryMonitor.buildFromPreferences(ViewUtils.getPreferences(context));
                        if (last != null || first != null) {
                            final BatteryState ended, started;
                            if (last == null) {
                                ended = first;
                                started = ended;
                            } else {
                                ended = last;
                                started = first != null ? first : ended;
                            }
                            // pickProperFirst chooses the start state for the status text; sound
                            // is off for a notification rebuilt this way.
                            final BatteryState firstCorrected = BatteryMonitor.pickProperFirst(ended, started);
                            ns = new BatteryNotification(false, ended, firstCorrected);
                        }
                    }
                    if (ns != null) {
                        Log.d("BatteryService___", "startForegroundWithNotification: "
                                + BatteryService.lastStartId + "___" + ns);
                        // The channel is recreated on this path without being cached in
                        // channelBuilder.
                        final NotificationChannelCompat.Builder channel = createNotificationChannelBuilder(BatteryService.channelId,
                                BatteryService.channelName, BatteryService.channelDescription);
                        final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
                        manager.createNotificationChannel(channel.build());
                        int id = 1;
                        final Notification notification = ns.buildNotification(context);
                        // Calling startForeground with id 1 meets the foreground requirement and
                        // shows the same notification id as the other paths.
                        this.startForeground(id, notification);
                    }
                    break;
                } else {
                    // Before API 26 there is no foreground requirement, so nothing is shown here.
                    Log.d("BatteryService___", "onStartCommand recovery no notification "
                            + serviceOperation);
                }
                break;
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Creates the channel and shared builder when missing, reads the extras written by
     * buildOperationIntent and calls startForeground. Missing text falls back: with no title and
     * no body and a capacity of 80, both become LogUtils.concat of "" and 80.
     */
    public final void startForegroundNotification(Context context, int startId, Intent intent) {
        LogUtils.logInt(startId, "startForegroundWithNotification: ", "BatteryService___");
        if (BatteryService.channelBuilder == null) {
            final NotificationChannelCompat.Builder channel = createNotificationChannelBuilder(BatteryService.channelId,
                    BatteryService.channelName, BatteryService.channelDescription);
            final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.createNotificationChannel(channel.build());
            BatteryService.channelBuilder = channel;
        }
        // id, with default -1, is the value passed to startForeground; notifyId, with default 0,
        // is only logged.
        final int id = intent.getIntExtra("NOTIFY_ID", -1);
        int notifyId = intent.getIntExtra("NOTIFY_ID", 0);
        int notifyVersion = intent.getIntExtra("NOTIFY_VERSION_NO", -1);
        long bsTime = intent.getLongExtra("BS_CREATE_TIME", 0);
        int capacity = intent.getIntExtra("BS_CAPACITY_PERCENT", 0);
        boolean useSystemSound = intent.getBooleanExtra("NOTIFY_SOUND_ON", false);
        Log.d("BatteryNotification___",
                "buildNotification:" + ViewUtils.formatTime(bsTime)
                        + ".id:" + notifyId + ".vn:" + notifyVersion + ".sound:" + useSystemSound
                        + ".cap:" + capacity);
        final int iconId = intent.getIntExtra("NOTIFY_ICON_ID", 0);
        final int colorId = intent.getIntExtra("NOTIFY_COLOR_ID", 0);
        final String batteryOn = intent.getStringExtra("NOTIFY_CONTENT_TITLE");
        final String batteryMsg = intent.getStringExtra("NOTIFY_CONTENT_BODY");
        String batteryOnF = batteryOn == null ? LogUtils.concat("", capacity) : batteryOn;
        String batteryMsgF = batteryMsg == null ? batteryOnF : batteryMsg;
        // Reusing one cached builder keeps setOnlyAlertOnce and the other settings of
        // createNotificationBuilder across updates.
        NotificationCompat.Builder builder = BatteryService.notificationBuilder;
        if (builder == null) {
            builder = createNotificationBuilder(context, BatteryService.channelId);
            BatteryService.notificationBuilder = builder;
        }
        // updateNotificationBuilder treats its flag as "silent", so the intent's sound flag is
        // inverted before the call.
        final boolean ignoreSystemSound = !useSystemSound;
        updateNotificationBuilder(builder, ignoreSystemSound, iconId, colorId, capacity, batteryOnF, batteryMsgF);
        this.startForeground(id, builder.build());
    }

    /**
     * Any exception while going foreground is logged and the shared state and builders are
     * cleared, so the next post starts from a fresh state.
     */
    public final void startForegroundNotificationWithTry(Context context, final int startId, Intent intent) {
        try {
            startForegroundNotification(context, startId, intent);
        } catch (Exception e) {
            Log.e("BatteryService___",
                    "startForegroundWithNotificationWithTry: " + intent, e);
            removeCurrentState();
        }
    }
}
