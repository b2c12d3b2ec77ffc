/*
 * Checks that the remote config fetched at app start from a local HTTP server reaches the
 * preferences, the ad source table and the screen-on overlay, and that malformed answers leave the
 * built-in defaults in place. The server answers /config from a supplier that reads a volatile
 * static field. The second test can therefore swap in bad bodies and run the fetcher directly,
 * then restore the good body in a finally block. Both tests first poll until the start-up fetch
 * has stored its lock state, so that fetch cannot land in the middle of an assertion.
 */
package com.gallabex.android.boost.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.gallabex.android.boost.ads.LoopbackServer.idle;
import static com.gallabex.android.boost.ads.LoopbackServer.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.db.OrmDBHelper;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.parse.GgclConfigFetcher;
import com.gallabex.android.boost.ads.internal.util.AdSourceConfig;
import com.gallabex.android.boost.common.MemoryBoostSupportService;
import com.gallabex.android.boost.main.AdConfigHelper;
import com.gallabex.android.boost.without.lock.ScreenStateMonitor;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;

/**
 * Issue 5: the app's start fetches the config and location from a loopback server at the address
 * in res/values/config_ads.xml; the server is up before the app is created.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Tests compare the stored preference with this exact string; its fields are never interpreted
     * here.
     */
    private static final String LOCK_ON = "1,0,23,1,1";
    /**
     * One entry for position 6; the test expects partner to come back as platform, style as format
     * and tag as unit id.
     */
    private static final String CONFIG = "{\"remote_lock_state\":\"" + LOCK_ON + "\","
            + "\"ggcl\":[{\"position\":6,\"partner\":14,\"style\":3,\"priority\":1,\"tag\":\"remote_mopub_6\"}]}";

    private static HttpServer server;
    /**
     * Volatile because the server reads it on its own thread while a test thread swaps it.
     */
    private static volatile String configBody = CONFIG;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LoopbackServer.start();
        // The supplier runs on every request, so changing configBody changes later answers without
        // restarting the server.
        LoopbackServer.answer(server, "/config", () -> configBody);
        LoopbackServer.answer(server, "/location", () -> "{\"country\":\"US\"}");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Counts the views the shadow window manager holds; an added overlay raises the count by one.
     */
    private static int windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size();
    }

    @Test
    public void startFetchTurnsTheLockOnAndSetsThePlacement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The start-up fetch runs asynchronously, so both stored values are polled for before
        // anything is asserted.
        waitFor(() -> LOCK_ON.equals(AdPreferences.getRemoteLockState(app)));
        waitFor(() -> "US".equals(new LocationInfoBean(app).getCountry()));

        assertTrue(AdConfigHelper.isBoostChargeEnabled(app));
        // Exactly the one remote entry for position 6 is expected, not the defaults.
        ArrayList<AdSource> sources = AdSourceConfig.loadSources(6);
        assertEquals(1, sources.size());
        assertEquals(14, sources.get(0).getPlatform());
        assertEquals(3, sources.get(0).getFormat());
        assertEquals("remote_mopub_6", sources.get(0).getUnitId());

        ServiceController<MemoryBoostSupportService> service =
                Robolectric.buildService(MemoryBoostSupportService.class).create();
        // The monitor is obtained and released, then obtained again, so the one used below is made
        // after a release with this service's context.
        ScreenStateMonitor.getInstance(service.get()).release();
        ScreenStateMonitor.getInstance(service.get());
        // Counted after setup, so only the reaction to the broadcast changes the number.
        int before = windows(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1100);
        assertEquals(before + 1, windows(app));
        service.destroy();
    }

    @Test
    public void malformedAnswerLeavesTheDefaults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waiting first keeps a late start-up fetch from overwriting the reset below.
        waitFor(() -> LOCK_ON.equals(AdPreferences.getRemoteLockState(app)));
        // Clearing the remote preferences and emptying the placement table means each bad answer
        // is judged against the defaults, not the earlier good config.
        app.getSharedPreferences(AdPreferences.REMOTE_FILE, Context.MODE_PRIVATE).edit().clear().commit();
        OrmDBHelper.getHelper().getGgclDao().replaceAll(new JSONArray());

        // The first body is the good config cut 5 characters short, so it fails to parse. The
        // second parses, but its entry has no position or tag.
        String[] bad = {CONFIG.substring(0, CONFIG.length() - 5),
                "{\"remote_lock_state\":\"" + LOCK_ON + "\",\"ggcl\":[{\"partner\":14,\"style\":3}]}"};
        try {
            for (String body : bad) {
                configBody = body;
                // Calling run() directly does the fetch on the test thread, so the assertions
                // follow it without polling.
                GgclConfigFetcher.getInstance(app, "test").run();

                // Mode 2 and a disabled charge switch are what the app reports when no remote lock
                // state is stored.
                assertEquals(2, AdConfigHelper.getBoostChargeSwitchMode(app));
                assertFalse(AdConfigHelper.isBoostChargeEnabled(app));
                ArrayList<AdSource> sources = AdSourceConfig.loadSources(6);
                // Five sources led by platform 11 are the defaults for position 6, showing the bad
                // entry was not stored.
                assertEquals(5, sources.size());
                assertEquals(11, sources.get(0).getPlatform());
            }
        } finally {
            // Restored even when an assertion fails, because the field and server are static and
            // shared by the class.
            configBody = CONFIG;
        }
    }
}
