package com.gallabex.android.boost.without;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.common.MemoryBoostSupportService;
import com.gallabex.android.boost.without.lock.LockScreen;
import com.gallabex.android.boost.without.lock.ScreenStateMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private Application app;
    private ServiceController<MemoryBoostSupportService> support;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ReflectionHelpers.setStaticField(ScreenStateMonitor.class, "instance", null);
        ReflectionHelpers.setStaticField(LockScreen.class, "instance", null);
        ReflectionHelpers.setStaticField(LockScreen.class, "enabled", true);
        LockScreen.isShowing = false;
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        support = Robolectric.buildService(MemoryBoostSupportService.class).create();
    }

    @After
    public void tearDown() {
        support.destroy();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1100);
    }

    private String text(int id) {
        return ((TextView) LockScreen.getInstance().findViewById(id)).getText().toString();
    }

    @Test
    public void screenOnShowsClockAndChargeTime() {
        AdPreferences.setUserLockState(app, true);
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
    public void switchOffShowsNothing() {
        AdPreferences.setUserLockState(app, false);
        screenOn();
        assertFalse(LockScreen.isShowing);
        assertNull(LockScreen.getInstance());
    }

    @Test
    public void disableTurnsTheSwitchOff() {
        AdPreferences.setUserLockState(app, true);
        screenOn();
        LockScreen lock = LockScreen.getInstance();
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
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle(100);
        assertFalse(LockScreen.isShowing);
        screenOn();
        assertFalse(LockScreen.isShowing);

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle(6000);
        screenOn();
        assertTrue(LockScreen.isShowing);
    }
}
