package com.gallabex.android.boost;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.gallabex.android.boost.main.MainActivitySlide;
import com.gallabex.android.boost.main.MemoryBoostApplication;
import com.gallabex.android.boost.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartsTheAppAndOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MemoryBoostApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivitySlide.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(MainActivitySlide.class, home).setup();
    }
}
