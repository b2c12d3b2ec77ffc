/*
 * Tests the lock screen that appears once MemoryBoostSupportService is created. Screen-on and
 * power-connected broadcasts show LockScreen after about a second, with a clock, a charge-time
 * line and buttons. It hides on a ringing call, an upward drag, a sideways page swipe, its disable
 * menu, or a button that leaves for another screen. Whether it shows depends on the user lock
 * state, the remote_lock_state string in preference_file_config, the call state and, for power,
 * which app the usage events put in front. LockScreen and ScreenStateMonitor keep static state, so
 * setUp clears their singletons, re-enables LockScreen and marks it hidden before creating the
 * service.
 */
package com.gallabex.android.boost.without;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.common.MemoryBoostSupportService;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.main.MainActivitySlide;
import com.gallabex.android.boost.main.SplashActivity;
import com.gallabex.android.boost.without.applock.PasswordVerifyActivity;
import com.gallabex.android.boost.without.lock.LockScreen;
import com.gallabex.android.boost.without.lock.ScreenStateMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private Application app;
    private ServiceController<MemoryBoostSupportService> support;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Phone-state permission is granted so reading the call state is allowed for the ringing
        // test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ReflectionHelpers.setStaticField(ScreenStateMonitor.class, "instance", null);
        ReflectionHelpers.setStaticField(LockScreen.class, "instance", null);
        ReflectionHelpers.setStaticField(LockScreen.class, "enabled", true);
        LockScreen.isShowing = false;
        // A sticky battery intent is returned to any later registration for
        // ACTION_BATTERY_CHANGED, so the lock screen sees charging at level 30 on AC without a
        // live broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // create() without startCommand is enough for the broadcasts below to reach the service's
        // handling.
        support = Robolectric.buildService(MemoryBoostSupportService.class).create();
    }

    @After
    public void tearDown() {
        support.destroy();
        // LockScreen's state is static and outlives this test class: leave nothing showing.
        ReflectionHelpers.setStaticField(LockScreen.class, "instance", null);
        ReflectionHelpers.setStaticField(LockScreen.class, "enabled", true);
        LockScreen.isShowing = false;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // 1100 ms clears the show delay, which the power test pins between 900 and 1100 ms.
        idle(1100);
    }

    private String text(int id) {
        // getInstance() is null when nothing was shown, so this throws in that case.
        return ((TextView) LockScreen.getInstance().findViewById(id)).getText().toString();
    }

    @Test
    public void screenOnShowsClockAndChargeTime() {
        AdPreferences.setUserLockState(app, true);
        // The minute may roll over between the two readings, so the clock may match either.
        String before = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        screenOn();
        String after = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());

        assertTrue(LockScreen.isShowing);
        assertTrue(LockScreen.getInstance().findViewById(R.id.hour_minute).isAttachedToWindow());
        String clock = text(R.id.hour_minute);
        assertTrue(clock, clock.equals(before) || clock.equals(after));
        // level 30 on AC: 70 min left at 1 min per percent
        assertEquals(app.getString(R.string.charging_time, "1 h 10"), text(R.id.lock_charging_lefttime));
    }

    @Test
    public void appLockButtonGoesThroughSplashFromLockAndDismisses() {
        AdPreferences.setUserLockState(app, true);
        AppUtils.setBoolean(app, "applock_isfirst", false);
        screenOn();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // With applock_isfirst false the app-lock button targets PasswordVerifyActivity; it goes
        // by way of SplashActivity with from and to extras and hides the lock screen.
        LockScreen.getInstance().findViewById(R.id.lock_applock).performClick();

        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("lock", splash.getStringExtra("from"));
        assertEquals(PasswordVerifyActivity.class.getSimpleName(), splash.getStringExtra("to"));
        assertFalse(LockScreen.isShowing);
    }

    @Test
    public void switchOffShowsNothing() {
        AdPreferences.setUserLockState(app, false);
        screenOn();
        assertFalse(LockScreen.isShowing);
        // With the switch off no LockScreen instance is ever created, not merely one kept hidden.
        assertNull(LockScreen.getInstance());
    }

    @Test
    public void disableTurnsTheSwitchOff() {
        AdPreferences.setUserLockState(app, true);
        screenOn();
        LockScreen lock = LockScreen.getInstance();
        // The clicks go in menu order: hiding_action, tv_turnoff, then tv_disable, which saves the
        // user lock state as off and hides the screen, so the next screen-on shows nothing.
        lock.findViewById(R.id.hiding_action).performClick();
        lock.findViewById(R.id.tv_turnoff).performClick();
        lock.findViewById(R.id.tv_disable).performClick();
        idle(100);

        assertFalse(AdPreferences.loadUserLockState(app));
        assertFalse(LockScreen.isShowing);
        screenOn();
        assertFalse(LockScreen.isShowing);
    }

    @Test
    public void ringingCallDismissesUntilIdle() {
        AdPreferences.setUserLockState(app, true);
        screenOn();
        assertTrue(LockScreen.isShowing);

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Both the shadow call state and the broadcast's EXTRA_STATE say ringing, so the two
        // sources agree.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle(100);
        assertFalse(LockScreen.isShowing);
        screenOn();
        // While the phone rings, a screen-on is ignored.
        assertFalse(LockScreen.isShowing);

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // After the call goes idle, 6 s of looper time pass before the next screen-on; the test
        // only shows that this wait is enough for showing to resume.
        idle(6000);
        screenOn();
        assertTrue(LockScreen.isShowing);
    }

    /**
     * Synthesizes a gesture sharing one downTime t: DOWN at the start, ten MOVEs 20 ms apart along
     * the straight line, UP at t + 220; e.g. move 5 sits halfway, at y0 + (y1 - y0) / 2.
     */
    private static void drag(View root, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void slidingUpOrSwipingToTheFirstPageDismisses() {
        AdPreferences.setUserLockState(app, true);
        screenOn();
        // Touches go to the root view so the whole window's handling sees them; its width and
        // height come from the attached window.
        View root = LockScreen.getInstance().findViewById(R.id.background).getRootView();
        int w = root.getWidth(), h = root.getHeight();
        // A straight upward drag from 60% to 10% of the height hides the screen within 500 ms.
        drag(root, w / 2f, h * 0.6f, w / 2f, h * 0.1f);
        idle(500);
        assertFalse(LockScreen.isShowing);

        screenOn();
        assertTrue(LockScreen.isShowing);
        // A sideways swipe that drifts a little upward still belongs to the pager.
        drag(root, w * 0.1f, h * 0.6f, w * 0.9f, h * 0.6f - 20);
        idle(1000);
        assertFalse(LockScreen.isShowing);
        // The pager path also sends the private user-present action, found among the recorded
        // broadcasts.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.speed.boost.cleaner.PRIVATE_ACTION_USER_PRESENT".equals(i.getAction())));
    }

    @Test
    public void hourWindowModeShowsOnlyWithinItsHours() {
        AdPreferences.setUserLockState(app, false);
        // Only remote_lock_state can show the screen here, since the user switch is off; its
        // second and third fields carry start and end hours. E.g. at hour 23 the first window is 1
        // to 2, which excludes 23, and the second is 23 to 0, which includes it; % 24 keeps every
        // hour in 0..23.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        app.getSharedPreferences("preference_file_config", Context.MODE_PRIVATE).edit()
                .putString("remote_lock_state", "1," + (hour + 2) % 24 + "," + (hour + 3) % 24 + ",1,1").commit();
        screenOn();
        assertFalse(LockScreen.isShowing);

        app.getSharedPreferences("preference_file_config", Context.MODE_PRIVATE).edit()
                .putString("remote_lock_state", "1," + hour + "," + (hour + 1) % 24 + ",1,1").commit();
        screenOn();
        assertTrue(LockScreen.isShowing);
    }

    @Test
    public void powerConnectedShowsOnlyWhileALauncherIsInFront() {
        AdPreferences.setUserLockState(app, true);
        // A MAIN/HOME/DEFAULT activity makes this package resolve as a launcher.
        ComponentName launcher = new ComponentName("com.seed.launcher", "com.seed.launcher.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, home);
        // From API 21 the process list holds only the app's own; the usage events name the front app.
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();

        // The latest foreground event names another app, so power connected shows nothing.
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.seed.other")
                .setTimeStamp(now - 2000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(1100);
        assertFalse(LockScreen.isShowing);

        // A newer event, 1 s before now, puts the launcher in front; showing then takes longer
        // than 900 ms and is done by 1100 ms.
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.seed.launcher")
                .setTimeStamp(now - 1000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(900);
        assertFalse(LockScreen.isShowing);
        idle(200);
        assertTrue(LockScreen.isShowing);
    }

    @Test
    public void turningBoostChargeOnAsksForOverlayPermissionAndOpensItsScreen() {
        // User lock off and overlay permission denied, so turning the switch on first asks for the
        // permission.
        AdPreferences.setUserLockState(app, false);
        ShadowSettings.setCanDrawOverlays(false);
        MainActivitySlide main = Robolectric.buildActivity(MainActivitySlide.class).setup().get();
        idle(500);
        // After idling, fragment index 1 is the settings page holding the img_off_on switch.
        View settings = main.getSupportFragmentManager().getFragments().get(1).getView();
        settings.findViewById(R.id.img_off_on).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals(app.getString(R.string.permission_float_dialogtip_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Queued intents are drained first; the positive button then opens the system
        // overlay-permission screen for this package and dismisses the dialog.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, open.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), open.getData());
        assertFalse(dialog.isShowing());

        ShadowSettings.setCanDrawOverlays(true);
        settings.findViewById(R.id.img_off_on).performClick();
        settings.findViewById(R.id.img_off_on).performClick();
        // With permission granted, neither of the two further clicks creates a dialog, since the
        // newest one is still the old one.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }
}
