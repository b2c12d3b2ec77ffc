package com.gallabex.android.boost.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.common.MemoryBoostSupportService;
import com.gallabex.android.boost.common.QuickFinishActivity;
import com.gallabex.android.boost.without.unlock.UnLockCleanActivity;
import com.gallabex.android.boost.without.unlock.UnLockFinishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnlockCleanTest {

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
        ServiceController<MemoryBoostSupportService> service =
                Robolectric.buildService(MemoryBoostSupportService.class).create();
        try {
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
        assertEquals(finish.getStringExtra("size"),
                ((TextView) page.findViewById(R.id.scan_junk_size)).getText().toString());
    }

    @Test
    public void nothingStartsInsideTheInterval() {
        AdPreferences.setUnlockTimeInterval(RuntimeEnvironment.getApplication(),
                System.currentTimeMillis() - 60 * 1000L);
        assertNull(unlock());
    }

    @Test
    public void shortcutActivityEndsOnQuickFinish() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShortCutActivity.class)
                .setAction(Intent.ACTION_MAIN);
        cleanThroughSplash(ShortCutActivity.class, start, QuickFinishActivity.class);
    }

    @Test
    public void launchesCreateTheShortcutWithOneInstallBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        AdPreferences.setUserShortcutState(app, true);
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
