/*
 * Robolectric tests of the status notification under id 1, posted either directly by the app or by
 * the foreground BatteryService, depending on the settings. BatteryMonitorTest helpers store
 * preferences, start monitoring with a first battery broadcast, and send the later readings.
 * Robolectric only records started and stopped services, so runStartedServices acts as the system:
 * it builds the service and delivers each recorded intent to it. The notification's title, text,
 * icon and tap intent are then read through the shadow NotificationManager.
 */
package vellavio.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vellavio.battery.BatteryMonitorTest.AC;
import static vellavio.battery.BatteryMonitorTest.CHARGING;
import static vellavio.battery.BatteryMonitorTest.DISCHARGING;
import static vellavio.battery.BatteryMonitorTest.GOOD;
import static vellavio.battery.BatteryMonitorTest.battery;
import static vellavio.battery.BatteryMonitorTest.putPrefs;
import static vellavio.battery.BatteryMonitorTest.send;
import static vellavio.battery.BatteryMonitorTest.start;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.speech.BatteryEvent;
import app.speech.BatteryMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The status notification, posted directly or by the foreground service, per the setting. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    Application app;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The receiver list is emptied before the reset helper runs, so no receiver from another
        // test class gets this test's broadcasts.
        BatteryMonitor.receivers.clear();
        BatteryMonitorTest.newProcess(app);
        // Shadow of the system notification manager; getNotification(id) returns null once a
        // notification is cancelled.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        BatteryMonitorTest.newProcess(app);
    }

    static String title(Notification n) {
        // String.valueOf turns a missing extra into the text "null", so a failing assert prints a
        // message instead of throwing a NullPointerException.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** What the system does with the service intents the app sent: create once, then deliver each. */
    ServiceController<BatteryService> runStartedServices(ServiceController<BatteryService> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(BatteryService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
        return service;
    }

    @Test
    public void postedDirectlyWithTitleTextAndTapIntentThenRemovedWhenSwitchedOff() {
        putPrefs(app, null, "useService", false);
        start(app, battery(50, DISCHARGING, 0, GOOD, 250, 3900));
        send(app, battery(60, CHARGING, AC, GOOD, 250, 3900));

        assertNull(shadowOf(app).getNextStartedService());
        Notification n = notifications.getNotification(1);
        assertNotNull(n);
        // The title is a fixed prefix, then the current reading's 60 %, then the charging status's
        // default voice text.
        assertEquals("\uD83D\uDD0A 60% " + BatteryEvent.getTypeTwoEvent(CHARGING).defVoice, title(n));
        // first state of the charge (its percent), plug and health of the current one
        assertTrue(text(n), text(n).endsWith(" 60% " + BatteryEvent.getTypeFourEvent(AC).defVoice
                + "\n" + BatteryEvent.getTypeThreeEvent(GOOD).defVoice));
        // The small icon comes from the plug type's event, here AC.
        assertEquals(BatteryEvent.getTypeFourEvent(AC).iconId, n.getSmallIcon().getResId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(BatteryActivity.class.getName(), tap.getComponent().getClassName());

        // "never": the next reading removes it
        BatteryService.setEventUseSystemNotifications(app, 0);
        send(app, battery(61, CHARGING, AC, GOOD, 250, 3900));
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void foregroundServiceShowsUpdatesAndLeavesPerChargingSetting() {
        // The setting is stored as the string "2", not an int.
        putPrefs(app, null, "eventUseSystemNotifications", "2");
        start(app, battery(50, CHARGING, AC, GOOD, 250, 3900));
        // The first charging reading records a service start; delivering it puts the service in
        // the foreground.
        ServiceController<BatteryService> service = runStartedServices(null);

        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(n);
        // The foreground notification is also posted under id 1, so later checks read the same
        // slot in both modes.
        assertNotNull(notifications.getNotification(1));
        assertTrue(title(n), title(n).endsWith(" 50% " + BatteryEvent.getTypeTwoEvent(CHARGING).defVoice));
        assertEquals(BatteryActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Each new reading records one more start intent; it has to be delivered before the title
        // shows 51 %.
        send(app, battery(51, CHARGING, AC, GOOD, 250, 3900));
        runStartedServices(service);
        assertTrue(title(notifications.getNotification(1)), title(notifications.getNotification(1)).contains(" 51% "));

        // "charging and full" only: unplugging removes it and stops the service, which starts anew
        send(app, battery(51, DISCHARGING, 0, GOOD, 250, 3900));
        // A discharging reading records a stop instead of a start. destroy at 464 then does what
        // the system would.
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNull(notifications.getNotification(1));
        service.destroy();

        send(app, battery(52, CHARGING, AC, GOOD, 250, 3900));
        // With the old instance destroyed, passing null builds a new service for the next charging
        // reading.
        service = runStartedServices(null);
        assertNotNull(notifications.getNotification(1));
        // monitoring stopped (main screen button): the service is stopped and stays stopped
        BatteryMonitor.unregisterReceivers(app);
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        // After monitoring is stopped and the service destroyed, no start intent follows.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
