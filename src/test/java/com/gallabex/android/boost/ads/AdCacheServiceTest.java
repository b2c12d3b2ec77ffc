package com.gallabex.android.boost.ads;

import static com.gallabex.android.boost.ads.LoopbackServer.idle;
import static com.gallabex.android.boost.ads.LoopbackServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.act.InterstitialActivity;
import com.gallabex.android.boost.ads.internal.db.OrmDBHelper;
import com.gallabex.android.boost.ads.internal.loader.CacheCallback;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Issue 4: the screens' calls into AdCacheService, with placement rows of fresh unit ids so no ad
 * cached by an earlier test is found.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCacheServiceTest {

    private Application app;
    private int calls;
    private final CacheCallback callback = new CacheCallback() {
        @Override
        public void onCached() {
            calls++;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String run = "_" + System.nanoTime();
        JSONArray rows = new JSONArray()
                .put(row(1, 11, 1, "banner1" + run))
                .put(row(3, 11, 1, "banner3" + run))
                .put(row(4, 11, 1, "banner4" + run))
                .put(row(6, 2, 3, "_fbnative6" + run))
                .put(row(10, 11, 4, "int10" + run))
                .put(row(11, 1, 4, "house11" + run))
                .put(row(12, 11, 4, "int12" + run))
                .put(row(14, 11, 1, "banner14" + run));
        OrmDBHelper.getHelper().getGgclDao().replaceAll(rows);
    }

    private static JSONObject row(int position, int partner, int style, String tag) throws Exception {
        return new JSONObject().put("position", position).put("partner", partner)
                .put("style", style).put("priority", 1).put("tag", tag);
    }

    private static boolean cached(int position) {
        return AdCacheService.getAdManager().getAd(position) != null;
    }

    @Test
    public void preloadedAdShowsInTheContainerAndCrossFades() throws Exception {
        AdCacheService.preload(1);
        waitFor(() -> cached(1));

        FrameLayout container = new FrameLayout(app);
        AdCacheService.showAdInto(1, container);
        assertEquals(1, container.getChildCount());
        ViewGroup slot = container.getChildAt(0).findViewById(R.id.ad_container);
        AdView ad = (AdView) slot.getChildAt(0);
        assertTrue(((TextView) ad.getChildAt(0)).getText().toString().contains("banner1_"));

        AdCacheService.showAdInto(1, container);
        assertEquals(2, container.getChildCount());
        idle(1100);
        assertEquals(1, container.getChildCount());
        assertTrue(((ViewGroup) container.getChildAt(0).findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);
    }

    /** Display accounting: a Facebook ad, once shown, is not offered again. */
    @Test
    public void shownFacebookAdLeavesTheCache() throws Exception {
        AdCacheService.preload(6);
        waitFor(() -> cached(6));

        FrameLayout container = new FrameLayout(app);
        AdCacheService.showAdInto(6, container);
        assertEquals(1, container.getChildCount());
        assertNull(AdCacheService.getAdManager().getAd(6));
    }

    @Test
    public void showAdIntoWithNothingCachedShowsTheNextLoadedAd() throws Exception {
        FrameLayout container = new FrameLayout(app);
        AdCacheService.showAdInto(3, container);
        assertEquals(0, container.getChildCount());
        waitFor(() -> container.getChildCount() == 1);
    }

    @Test
    public void releaseDropsTheWaitingListener() throws Exception {
        FrameLayout container = new FrameLayout(app);
        AdCacheService.showAdInto(4, container);
        AdCacheService.release(4);
        waitFor(() -> cached(4));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void interstitialOpensAndItsCloseCallsBackOnce() throws Exception {
        AdCacheService.preload(10);
        waitFor(() -> cached(10));

        assertTrue(AdCacheService.showAd(10, app, callback));
        idle(500);
        assertEquals(1, calls);
        idle(2000);
        assertEquals(1, calls);
        assertNull(AdCacheService.getAdManager().getAd(10));
    }

    @Test
    public void hostedInterstitialCallsBackOnceWhenItsScreenCloses() throws Exception {
        AdCacheService.preload(11);
        waitFor(() -> cached(11));

        assertTrue(AdCacheService.showAd(11, app, callback));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<InterstitialActivity> screen =
                Robolectric.buildActivity(InterstitialActivity.class, started).setup();
        ViewGroup slot = screen.get().findViewById(R.id.ad_container);
        assertEquals(1, slot.getChildCount());
        // The binder names the privacy icon, so the renderer reaches it (hidden: the stand-in has none).
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.iv_privacy_icon).getVisibility());
        assertEquals(0, calls);

        screen.get().findViewById(R.id.close).performClick();
        screen.pause().stop().destroy();
        idle(500);
        assertEquals(1, calls);

        // The closed ad is not shown, nor reported, a second time.
        ActivityController<InterstitialActivity> again =
                Robolectric.buildActivity(InterstitialActivity.class, started).setup();
        assertTrue(again.get().isFinishing());
        again.destroy();
        assertEquals(1, calls);
    }

    @Test
    public void showAdWithNothingCachedReturnsFalse() {
        assertFalse(AdCacheService.showAd(12, app, callback));
        idle(500);
        assertEquals(0, calls);
    }

    @Test
    public void showAdLeavesAnInlineAdAloneAndReturnsFalse() throws Exception {
        AdCacheService.preload(14);
        waitFor(() -> cached(14));

        assertFalse(AdCacheService.showAd(14, app, callback));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(AdCacheService.getAdManager().getAd(14));
        idle(500);
        assertEquals(0, calls);
    }
}
