/*
 * Exercises the ongoing notification bar that MemoryBoostSupportService posts under id 10002. Each
 * entry in the bar opens SplashActivity with from/to extras, the close button cancels the bar and
 * turns the user's switch off, and a battery broadcast without a scale extra reposts the bar
 * instead of dropping it. setUp seeds both preference files so that the bar is allowed, and it
 * resets NotificationBarManager's static instance through reflection so that each test starts
 * without one.
 */
package com.gallabex.android.boost.common;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.FrameLayout;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.appmanager.UserActivity;
import com.gallabex.android.boost.inside.junk.JunkCleanActivity;
import com.gallabex.android.boost.inside.phoneboost.PhoneBoostActivity;
import com.gallabex.android.boost.main.MainActivitySlide;
import com.gallabex.android.boost.main.SplashActivity;
import com.gallabex.android.boost.without.applock.SetPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonNotificationBarTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Remote mode 2: the user's notification-bar switch decides; the user has it on.
        app.getSharedPreferences("preference_file_config", Context.MODE_PRIVATE).edit()
                .putString("remote_notifybar_state", "2,0,24,1,1").commit();
        // commit() writes synchronously, so both values are in place before the service reads
        // them.
        app.getSharedPreferences("ad_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("user_notifybar_state", true).commit();
        // A fresh process has no bar manager yet; earlier tests in this JVM may have made one.
        Field instance = NotificationBarManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null and the field is set to null.
        instance.set(null, null);
        // The shadow of the real NotificationManager records posted notifications by id for the
        // lookups below.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void idle(long millis) {
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Creates and starts the service, then runs 3 s of main-looper time so that anything the
     * service posted within that span is handled. Returns null if nothing is posted under 10002.
     */
    private Notification startSupportService() {
        Robolectric.buildService(MemoryBoostSupportService.class).create().startCommand(0, 1);
        idle(3000);
        return notifications.getNotification(10002);
    }

    /**
     * Clicks one entry of the inflated bar, idles so that the resulting start is handled, and
     * returns the next activity start the app recorded, or null if there is none.
     */
    private Intent clickEntry(View bar, int id) {
        bar.findViewById(id).performClick();
        idle(100);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void barEntriesOpenSplashAndCloseRemovesBarAndTurnsSettingOff() throws Exception {
        Notification bar = startSupportService();
        assertNotNull(bar);
        // FLAG_ONGOING_EVENT marks the bar as ongoing, so the user cannot swipe it away.
        assertTrue((bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // contentView is a RemoteViews. Applying it inflates real views in the test app, so clicks
        // fire the same intents the system would fire.
        View view = bar.contentView.apply(app, new FrameLayout(app));
        // ids and targets are parallel arrays: entry i must open SplashActivity with the simple
        // name of targets[i] in "to".
        int[] ids = {R.id.liner_main, R.id.liner_memory_speed, R.id.liner_app_manage,
                R.id.liner_rubbish_clean, R.id.liner_app_lock};
        Class<?>[] targets = {MainActivitySlide.class, PhoneBoostActivity.class, UserActivity.class,
                JunkCleanActivity.class, SetPasswordActivity.class};
        for (int i = 0; i < ids.length; i++) {
            Intent opened = clickEntry(view, ids[i]);
            assertNotNull(targets[i].getSimpleName(), opened);
            // Every entry goes through SplashActivity rather than straight to its target. The
            // target travels as a class simple name, with "toolbar" as the source.
            assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("toolbar", opened.getStringExtra("from"));
            assertEquals(targets[i].getSimpleName(), opened.getStringExtra("to"));
        }

        view.findViewById(R.id.notification_close).performClick();
        // Closing may finish off the main thread, so each round idles the looper for 100 ms and
        // sleeps 20 ms for real. The loop gives up after 50 rounds and stops early once the bar is
        // gone.
        for (int i = 0; i < 50 && notifications.getNotification(10002) != null; i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertNull(notifications.getNotification(10002));
        // Closing also clears the user's switch stored in ad_preferences.
        assertFalse(AdPreferences.isUserNotifyBarState(app));
    }

    @Test
    public void batteryBroadcastWithoutScaleKeepsTheBar() {
        assertNotNull(startSupportService());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The intent carries a level of 50 but no EXTRA_SCALE. All notifications were cancelled
        // just before, so finding 10002 afterwards means the receiver posted the bar again.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50));
        idle(1000);
        assertNotNull(notifications.getNotification(10002));
    }
}
