/*
 * Covers the reminder loop. NotifyBackgroundService sets an alarm aimed at AlarmReceiver, and
 * firing that alarm posts reminder 12250, which opens UnLockCleanActivity, when the remote switch
 * allows it. The receiver then starts the service again, which sets the next alarm. Robolectric
 * only records service starts, so the tests build the service from a recorded intent, fire its
 * alarm through the alarm shadow and idle the main looper. Each test seeds remote_notifybar_state
 * itself, while setUp turns the user's switch on for all tests.
 */
package com.gallabex.android.boost.common;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.gallabex.android.boost.receiver.AlarmReceiver;
import com.gallabex.android.boost.receiver.NotifyBackgroundService;
import com.gallabex.android.boost.without.unlock.UnLockCleanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonReminderTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // With the user's switch always on, only the remote value differs between the tests.
        app.getSharedPreferences("ad_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("user_notifybar_state", true).commit();
    }

    /**
     * The two tests differ only in the first field of this string: 2 in one, 0 in the other.
     */
    private void seedSwitch(String remote) {
        app.getSharedPreferences("preference_file_config", Context.MODE_PRIVATE).edit()
                .putString("remote_notifybar_state", remote).commit();
    }

    /** Creates the service from the intent the app recorded and returns the alarm it set. */
    private ShadowAlarmManager.ScheduledAlarm startReminderService(Intent intent) {
        // The intent must target the reminder service before it is built; an intent with no
        // component would throw here.
        assertEquals(NotifyBackgroundService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(NotifyBackgroundService.class, intent).create().startCommand(0, 1);
        // peekNextScheduledAlarm returns the earliest scheduled alarm without removing it, so
        // firing it later still works.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm must lie in the future when measured against elapsedRealtime.
        assertTrue(alarm.triggerAtTime > SystemClock.elapsedRealtime());
        return alarm;
    }

    /**
     * Drains the recorded service starts until one targets NotifyBackgroundService. Starts of
     * other services popped along the way are discarded, and the method returns null once the
     * queue is empty.
     */
    private Intent nextStartedReminderService() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (NotifyBackgroundService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void alarmIsSetAndFiringPostsReminderOpeningUnlockClean() {
        seedSwitch("2,0,24,1,1");
        // The Application starts the reminder service on launch.
        Intent fromApp = nextStartedReminderService();
        assertNotNull(fromApp);
        ShadowAlarmManager.ScheduledAlarm alarm = startReminderService(fromApp);

        // Firing sends the alarm's pending intent, and the idle that follows lets AlarmReceiver
        // run on the main looper.
        alarms.fireAlarm(alarm);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Notification reminder = notifications.getNotification(12250);
        assertNotNull(reminder);
        assertEquals(UnLockCleanActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // The receiver starts the service again, which sets the next alarm.
        Intent again = nextStartedReminderService();
        assertNotNull(again);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        assertNull(alarms.peekNextScheduledAlarm());
        startReminderService(again);
    }

    @Test
    public void switchOffPostsNoReminderButKeepsTheAlarm() {
        seedSwitch("0,0,24,1,1");
        // An intent is built directly because this test does not need the start recorded at
        // launch.
        ShadowAlarmManager.ScheduledAlarm alarm = startReminderService(
                new Intent(app, NotifyBackgroundService.class));
        // Launch-time starts are cleared, so the check after firing finds only the receiver's
        // restart.
        shadowOf(app).clearStartedServices();

        alarms.fireAlarm(alarm);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // With the remote field at 0, no reminder is posted, yet the receiver still restarts the
        // service, which keeps the alarm chain going.
        assertNull(notifications.getNotification(12250));
        assertNotNull(nextStartedReminderService());
    }
}
