/*
 * Checks that a new Wi-Fi connection opens WifiActivity with the network's SSID and a speed text.
 * The support service registers the connectivity receiver, which also records a last show.
 * intervalPassed rewrites that time 61 s back so a 60 interval has elapsed. connect fakes an
 * active, connected Wi-Fi network, broadcasts the connectivity change, idles past the screen's
 * delay and returns any WifiActivity intent.
 */
package com.gallabex.android.boost.ads.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.wifi.WifiActivity;
import com.gallabex.android.boost.common.MemoryBoostSupportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/** Issue 15 job 2: a new connection opens WifiActivity with the network's name and its speed. */
@RunWith(RobolectricTestRunner.class)
public class WifiScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Turns the Wi-Fi screen on or off and fixes its interval at 60.
     */
    private void seedSwitch(boolean on) {
        app.getSharedPreferences("preference_file_config", Context.MODE_PRIVATE).edit()
                .putBoolean("wifi_open_state_key", on)
                .putLong("remote_wifi_interval_time_key", 60L).commit();
    }

    /**
     * Advances only the main looper's virtual clock; no real time passes.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The last show (set when the receiver was registered) moves a full interval back. */
    private void intervalPassed() {
        // 61 000 ms is one second more than a 60-second interval, so the check is not a boundary
        // tie.
        app.getSharedPreferences("ad_preferences", Context.MODE_PRIVATE).edit()
                .putLong("local_wifi_interval_key", System.currentTimeMillis() - 61_000L).commit();
    }

    /** Connects to the Wi-Fi network "HomeNet" and lets the screen's 3 s delay pass. */
    private Intent connect() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The name comes back wrapped in quotes, which is why the assertions expect "\"HomeNet\"".
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A CONNECTED network of TYPE_WIFI as the active one makes the broadcast read as a Wi-Fi
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 100 ms more than the delay, so the delayed start has run before the drain.
        idle(3100);
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (WifiActivity.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void connectionAfterIntervalOpensScreenWithName() {
        seedSwitch(true);
        Robolectric.buildService(MemoryBoostSupportService.class).create();
        intervalPassed();
        Intent screen = connect();
        assertNotNull("WifiActivity opens", screen);
        assertEquals("\"HomeNet\"", screen.getStringExtra("wifi_name"));

        WifiActivity activity = Robolectric.buildActivity(WifiActivity.class, screen).setup().get();
        // Gives the activity's delayed work time to fill the speed text, which ends in "/s".
        idle(1000);
        assertEquals("\"HomeNet\"", ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_body)).getText().toString().endsWith("/s"));
    }

    @Test
    public void connectionInsideIntervalOpensNothing() {
        seedSwitch(true);
        Robolectric.buildService(MemoryBoostSupportService.class).create();
        // intervalPassed is not called, so the last show from registration is still inside the
        // interval.
        assertNull(connect());
    }

    @Test
    public void switchOffOpensNothing() {
        seedSwitch(false);
        Robolectric.buildService(MemoryBoostSupportService.class).create();
        intervalPassed();
        assertNull(connect());
    }
}
