/*
 * Checks how SplashActivity routes. With no extras it goes to MainActivitySlide. With "to" set to
 * a screen's simple class name, it opens that screen and passes "from" and other extras on. An
 * unknown name falls back to home. Routing happens after a delay, so most tests idle the main
 * looper two seconds before popping the next started activity. The recreate and newIntent tests
 * show that routing also runs from those paths.
 */
package com.gallabex.android.boost.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gallabex.android.boost.inside.phoneboost.PhoneBoostActivity;
import com.gallabex.android.boost.inside.junk.JunkCleanActivity;
import com.gallabex.android.boost.without.unlock.UnLockFinishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * "from" names the entry point, and "to" the simple class name of the screen to open.
     */
    private static Intent splashIntent(String from, String to) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("to", to);
        return intent;
    }

    /**
     * Returns null when nothing was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Fake looper time, so a two-second idle costs no real time.
     */
    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void appIconGoesHomeAfterKeyguardPollAndAdWait() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup().get();
        idle(2);
        Intent next = nextStarted();
        assertEquals(MainActivitySlide.class.getName(), next.getComponent().getClassName());
        // Splash finishes itself after handing off to home.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void toolbarOpensNamedScreenWithExtras() {
        Robolectric.buildActivity(SplashActivity.class,
                splashIntent("toolbar", PhoneBoostActivity.class.getSimpleName())).setup();
        idle(2);
        Intent next = nextStarted();
        assertEquals(PhoneBoostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("toolbar", next.getStringExtra("from"));
        // isFromStart is not in the splash intent, so Splash adds it when forwarding.
        assertTrue(next.getBooleanExtra("isFromStart", false));
    }

    @Test
    public void desktopOpensFinishPageWithSizeAndAdPosition() {
        Intent intent = splashIntent("desktop", UnLockFinishActivity.class.getSimpleName());
        // The size passes through unchanged, and Splash adds AD_POSITION 9 for this target.
        intent.putExtra("size", "35.2 MB");
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        idle(2);
        Intent next = nextStarted();
        assertEquals(UnLockFinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("35.2 MB", next.getStringExtra("size"));
        assertEquals(9, next.getIntExtra("AD_POSITION", 0));
    }

    @Test
    public void targetNamingNoScreenGoesHome() {
        // An unknown name does not throw; the route falls back to home.
        Robolectric.buildActivity(SplashActivity.class, splashIntent("lock", "NoSuchActivity")).setup();
        idle(2);
        assertEquals(MainActivitySlide.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void recreateRoutesByTheIntentAtOnce() {
        Intent intent = splashIntent("lock", JunkCleanActivity.class.getSimpleName());
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // No looper idle follows, so the forwarded intent must already be queued when recreate
        // returns.
        controller.recreate();
        Intent next = nextStarted();
        assertEquals(JunkCleanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lock", next.getStringExtra("from"));
    }

    @Test
    public void newIntentRoutesByItsOwnExtras() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup();
        // The new intent's from and to decide the route, not the extras-less intent the activity
        // was created with.
        controller.newIntent(splashIntent("toolbar", JunkCleanActivity.class.getSimpleName()));
        idle(2);
        assertEquals(JunkCleanActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
