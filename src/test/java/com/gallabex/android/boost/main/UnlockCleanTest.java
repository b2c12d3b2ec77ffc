/*
 * Follows the unlock clean flow end to end. A user-present broadcast, received while
 * MemoryBoostSupportService exists, starts UnLockCleanActivity, whose animation hands off through
 * SplashActivity to a finish page carrying the cleaned size. unlock turns the feature on, drains
 * stale intents, broadcasts and waits 3.5 s. cleanThroughSplash plays a clean screen and follows
 * Splash. The remaining tests cover cases where nothing may start: leaving mid-animation, an
 * unlock inside the interval, a configured tip window, and a locked keyguard. The @Before resets
 * static state that tests in one JVM share.
 */
package com.gallabex.android.boost.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.common.MemoryBoostSupportService;
import com.gallabex.android.boost.common.QuickFinishActivity;
import com.gallabex.android.boost.without.unlock.UnLockCleanActivity;
import com.gallabex.android.boost.without.lock.LockScreen;
import com.gallabex.android.boost.without.lock.ScreenStateMonitor;
import com.gallabex.android.boost.without.unlock.UnLockFinishActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnlockCleanTest {

    @Before
    public void freshProcess() {
        // A new process starts with no lock screen up and no screen monitor; earlier test classes
        // in this JVM may have left both.
        LockScreen.isShowing = false;
        // Cleared by field name through reflection, so renaming that field in ScreenStateMonitor
        // breaks this setup.
        ReflectionHelpers.setStaticField(ScreenStateMonitor.class, "instance", null);
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Unlocks with the unlock switch on and returns the activity intent started 3 s later, if any. */
    private static Intent unlock() {
        Application app = RuntimeEnvironment.getApplication();
        AdPreferences.setLocalUnlockState(app, true);
        // The service is only created, and it lives just for the broadcast and the wait; finally
        // destroys it even if the wait throws.
        ServiceController<MemoryBoostSupportService> service =
                Robolectric.buildService(MemoryBoostSupportService.class).create();
        try {
            // Drains intents queued by earlier steps, so a non-null result can only come from this
            // unlock.
            while (nextStarted() != null) {
            }
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            idle(3500);
            return nextStarted();
        } finally {
            service.destroy();
        }
    }

    /** Plays the clean animation of the given screen and follows Splash to the finish page. */
    private static Intent cleanThroughSplash(Class<? extends UnLockCleanActivity> screen, Intent start,
            Class<?> finishPage) {
        // setup makes the screen visible, which plays its animation. 4500 ms lets it end and start
        // Splash.
        Robolectric.buildActivity(screen, start).setup();
        idle(4500);
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("desktop", splash.getStringExtra("from"));
        assertEquals(finishPage.getSimpleName(), splash.getStringExtra("to"));
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        idle(2000);
        Intent finish = nextStarted();
        assertEquals(finishPage.getName(), finish.getComponent().getClassName());
        // The size must pass unchanged through Splash and must not be empty.
        assertEquals(splash.getStringExtra("size"), finish.getStringExtra("size"));
        assertFalse(finish.getStringExtra("size").isEmpty());
        return finish;
    }

    @Test
    public void unlockStartsTheCleanThatEndsOnUnlockFinishWithASize() {
        Intent clean = unlock();
        assertEquals(UnLockCleanActivity.class.getName(), clean.getComponent().getClassName());
        Intent finish = cleanThroughSplash(UnLockCleanActivity.class, clean, UnLockFinishActivity.class);
        assertEquals(9, finish.getIntExtra("AD_POSITION", 0));
        UnLockFinishActivity page = Robolectric.buildActivity(UnLockFinishActivity.class, finish).setup().get();
        // The finish page shows exactly the size string it was given.
        assertEquals(finish.getStringExtra("size"),
                ((TextView) page.findViewById(R.id.scan_junk_size)).getText().toString());
    }

    @Test
    public void leavingDuringTheCleanOpensNothing() {
        // Short of visible(), which would play the whole animation at once.
        ActivityController<UnLockCleanActivity> clean =
                Robolectric.buildActivity(UnLockCleanActivity.class).create().start().resume();
        // Drains stale intents so the final assertNull sees only starts caused after this point.
        while (nextStarted() != null) {
        }
        // Back press and teardown come before the animation ends; four seconds later nothing may
        // have been started.
        clean.get().onBackPressed();
        clean.pause().stop().destroy();
        idle(4000);
        assertNull(nextStarted());
    }

    @Test
    public void nothingStartsInsideTheInterval() {
        // The last unlock was one minute ago, inside the interval, so unlock starts nothing.
        AdPreferences.setUnlockTimeInterval(RuntimeEnvironment.getApplication(),
                System.currentTimeMillis() - 60 * 1000L);
        assertNull(unlock());
    }

    @Test
    public void withAShowTimeTheTipWindowShowsATipThatOpensTheClean() {
        Application app = RuntimeEnvironment.getApplication();
        // A positive show time makes the unlock show a tip window instead of starting the clean.
        app.getSharedPreferences("preference_file_config", Context.MODE_PRIVATE).edit()
                .putLong("remote_unlock_show_time", 5).commit();
        assertNull(unlock());
        // The tip is added straight to the window manager, so it is found among that shadow's
        // views, and exactly one is expected.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(1, windows.size());
        TextView tip = (TextView) windows.get(0).findViewById(R.id.tv_tip_content);
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.unlock_clean_tip))
                .contains(tip.getText().toString()));

        ((View) tip.getParent()).performClick();
        assertEquals(UnLockCleanActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().isEmpty());
    }

    @Test
    public void nothingShowsWhileTheKeyguardIsLocked() {
        Application app = RuntimeEnvironment.getApplication();
        // With the keyguard locked, unlock starts nothing, and a clean screen built directly
        // finishes at once without later opening Splash.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        assertNull(unlock());
        assertTrue(Robolectric.buildActivity(UnLockCleanActivity.class).setup().get().isFinishing());
        idle(4500);
        assertNull(nextStarted());
    }

    @Test
    public void shortcutActivityEndsOnQuickFinish() {
        // ACTION_MAIN, as a launcher shortcut sends. ShortCutActivity runs the same clean flow but
        // ends on QuickFinishActivity.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShortCutActivity.class)
                .setAction(Intent.ACTION_MAIN);
        cleanThroughSplash(ShortCutActivity.class, start, QuickFinishActivity.class);
    }

    @Test
    public void launchesCreateTheShortcutWithOneInstallBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        AdPreferences.setUserShortcutState(app, true);
        // Two launches with the shortcut preference on must still yield exactly one install
        // broadcast. That broadcast must target ShortCutActivity and carry an icon resource.
        Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup();
        Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup();
        int installs = 0;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
                installs++;
                Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                assertEquals(ShortCutActivity.class.getName(), target.getComponent().getClassName());
                assertTrue(broadcast.hasExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
            }
        }
        assertEquals(1, installs);
    }
}
