package com.gallabex.android.boost.ads;

import static com.gallabex.android.boost.ads.LoopbackServer.idle;
import static com.gallabex.android.boost.ads.LoopbackServer.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallabex.android.boost.ads.internal.act.InterstitialActivity;
import com.gallabex.android.boost.ads.internal.otherapp.OtherAppAdManager;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.common.MemoryBoostSupportService;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * Issue 20: with both remote other-app switches on, USER_PRESENT starts OtherAppAdManager; the
 * listed app coming to the front shows the full-screen ad of 2003, leaving it shows 2004.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherAppAdTest {

    private static final String CONFIG = "{\"remote_enterappad_key\":true,\"remote_exitappad_key\":true,"
            + "\"remote_otherappwhiltelist_key\":\"com.example.game\",\"ggcl\":["
            + "{\"position\":2003,\"partner\":1,\"style\":4,\"priority\":1,\"tag\":\"enter_ad\"},"
            + "{\"position\":2004,\"partner\":1,\"style\":4,\"priority\":1,\"tag\":\"exit_ad\"}]}";

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LoopbackServer.start();
        LoopbackServer.answer(server, "/config", () -> CONFIG);
        LoopbackServer.answer(server, "/location", () -> "{\"country\":\"US\"}");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private long time = System.currentTimeMillis();

    /** The package comes to the front; returns the text of the full-screen ad that opens, or null. */
    private String toFront(String pkg) {
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
                .setTimeStamp(++time).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        idle(2100);
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (InterstitialActivity.class.getName().equals(i.getComponent().getClassName())) {
                return text(Robolectric.buildActivity(InterstitialActivity.class, i).setup().get().getWindow().getDecorView());
            }
        }
        return null;
    }

    private static String text(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText() + " " : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    @Test
    public void listedAppShowsEnterAdAndLeavingItShowsExitAd() throws Exception {
        waitFor(() -> OtherAppAdManager.isEnabled(app));
        Robolectric.buildService(MemoryBoostSupportService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        waitFor(() -> AdCacheService.getAdManager().getAd(2003) != null
                && AdCacheService.getAdManager().getAd(2004) != null);

        assertNull(toFront("com.example.mail"));
        assertTrue(toFront("com.example.game").contains("Kuklu ad enter_ad"));
        assertTrue(toFront("com.example.mail").contains("Kuklu ad exit_ad"));
    }
}
