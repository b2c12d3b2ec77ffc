/*
 * Covers the weather chain. With the switch on, the support service starts WeatherService, which
 * fetches from the local server into a cache and sets an alarm one interval ahead. Firing that
 * alarm, or broadcasting to WeatherReceiver, opens WeatherActivity with the cached JSON as an
 * extra. The served body's data field is itself an escaped JSON string, which the activity is
 * expected to parse into temperature, humidity and condition. Fetches run off the main thread, so
 * the waits pair main-looper idling with real sleeps.
 */
package com.gallabex.android.boost.ads.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.LoopbackServer;
import com.gallabex.android.boost.ads.internal.weather.WeatherActivity;
import com.gallabex.android.boost.ads.internal.weather.WeatherReceiver;
import com.gallabex.android.boost.ads.internal.weather.WeatherService;
import com.gallabex.android.boost.common.MemoryBoostSupportService;
import com.gallabex.android.boost.common.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/** Issue 15 job 1: the weather alarm opens WeatherActivity with the fetched weather. */
@RunWith(RobolectricTestRunner.class)
public class WeatherScreenTest {
    /**
     * The outer object has code 0 and a string data field holding the inner object. This whole
     * string is what gets cached and passed as the extra.
     */
    private static final String WEATHER = "{\"code\":0,\"data\":\"{\\\"temp\\\":21,\\\"humidity\\\":60,\\\"main\\\":\\\"Clouds\\\"}\"}";
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LoopbackServer.start();
        LoopbackServer.answer(server, "/weather", () -> WEATHER);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * An interval of 600 shows up in the alarm test as a trigger 600 000 ms after now.
     */
    private void seedSwitch(boolean on) {
        app.getSharedPreferences("preference_file_config", Context.MODE_PRIVATE).edit()
                .putBoolean("weather_open_state_key", on)
                .putLong("remote_weather_interval_time_key", 600L).commit();
    }

    /**
     * Drains started services, returning the first intent for cls or null; unrelated intents are
     * dropped.
     */
    private Intent startedService(Class<?> cls) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /**
     * Up to 600 rounds of 50 ms virtual idle plus 10 ms real sleep, about 6 s of wall time, so a
     * background fetch can finish. Returns the first matching intent or null.
     */
    private Intent waitForActivity(Class<?> cls) throws InterruptedException {
        for (int n = 0; n < 600; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) return i;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void alarmOpensScreenWithFetchedWeather() throws Exception {
        seedSwitch(true);
        Robolectric.buildService(MemoryBoostSupportService.class).create();
        Intent weatherService = startedService(WeatherService.class);
        assertNotNull("support service starts WeatherService", weatherService);

        // Runs the service with flags 0 and start id 1, which starts the fetch and schedules the
        // alarm.
        Robolectric.buildService(WeatherService.class, weatherService).create().startCommand(0, 1);
        // Polls up to 600 times 10 ms of real time for the background fetch to fill the cache.
        for (int n = 0; n < 600 && AppUtils.getCachedWeather(app).isEmpty(); n++) Thread.sleep(10);
        assertEquals(WEATHER, AppUtils.getCachedWeather(app));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // 600 seconds times 1000 is 600 000 ms. The virtual clock has not been idled since the
        // alarm was set, so elapsedRealtime still matches the scheduling moment.
        assertEquals(SystemClock.elapsedRealtime() + 600_000L, alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);

        Intent screen = waitForActivity(WeatherActivity.class);
        assertNotNull("WeatherActivity opens", screen);
        assertEquals(WEATHER, screen.getStringExtra("WeatherData"));
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, screen).setup().get();
        assertEquals("21", ((TextView) activity.findViewById(R.id.tv_temp)).getText().toString());
        assertEquals("60", ((TextView) activity.findViewById(R.id.tv_humidity)).getText().toString());
        // The inner object has no wind field, so the screen shows its placeholder.
        assertEquals("----", ((TextView) activity.findViewById(R.id.main_wind)).getText().toString());
        assertEquals("Clouds", ((TextView) activity.findViewById(R.id.tv_main)).getText().toString());
    }

    @Test
    public void emptyCacheFetchesBeforeOpening() throws Exception {
        seedSwitch(true);
        // Sent straight to the receiver before any fetch has cached anything, so it has to fetch
        // before the screen can open.
        app.sendBroadcast(new Intent(app, WeatherReceiver.class));
        Intent screen = waitForActivity(WeatherActivity.class);
        assertNotNull("WeatherActivity opens after the fetch", screen);
        assertEquals(WEATHER, screen.getStringExtra("WeatherData"));
        assertEquals(WEATHER, AppUtils.getCachedWeather(app));
        // After opening, the service is started again so a next alarm gets scheduled.
        assertNotNull("the service is restarted for the next alarm", startedService(WeatherService.class));
    }

    /** A target app installed after the first run reaches the next alarm's containsPkg. */
    @Test
    public void laterInstallReachesTheNextAlarm() {
        seedSwitch(true);
        // The whitelist names one package that is not yet installed.
        app.getSharedPreferences("preference_file_config", Context.MODE_PRIVATE).edit()
                .putString("remote_otherappwhiltelist_key", "com.example.weather").commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
        // Reads the intent stored inside the alarm's PendingIntent.
        Intent first = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // The default is true, so a false result can only come from the extra itself.
        assertFalse(first.getBooleanExtra("containsPkg", true));

        PackageInfo target = new PackageInfo();
        target.packageName = "com.example.weather";
        shadowOf(app.getPackageManager()).installPackage(target);
        // A new service run after the install, with start id 2, has to see the package now
        // present.
        Robolectric.buildService(WeatherService.class).create().startCommand(0, 2);
        Intent next = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // The default is false, so only a real true extra passes.
        assertTrue(next.getBooleanExtra("containsPkg", false));
    }

    @Test
    public void switchOffSetsNoAlarm() {
        seedSwitch(false);
        Robolectric.buildService(MemoryBoostSupportService.class).create();
        // With the switch off, the support service does not start WeatherService, and a direct run
        // schedules no alarm.
        assertNull(startedService(WeatherService.class));
        Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }
}
