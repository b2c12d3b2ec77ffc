/*
 * Checks the settings page, the second pager page of MainActivitySlide. Each switch must write its
 * preference, the shortcut switch must broadcast install and uninstall requests, a remote config
 * string must hide a row, and the link rows must start the expected screens. settingsPage builds a
 * fresh home activity on each call, so a second call shows switches read back from stored
 * preferences. switchImage reports which drawable resource a switch shows, and countBroadcasts
 * tallies sent broadcasts by action.
 */
package com.gallabex.android.boost.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.common.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private static View settingsPage() {
        // The lock state is on before every build. That is why one click of img_off_on later
        // leaves loadUserLockState false.
        AdPreferences.setUserLockState(RuntimeEnvironment.getApplication(), true);
        MainActivitySlide home = Robolectric.buildActivity(MainActivitySlide.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Index 1 is the settings fragment. Its view is read after the looper idle so startup
        // posts have run.
        return home.getSupportFragmentManager().getFragments().get(1).getView();
    }

    private static int switchImage(View page, int id) {
        // Compares resource ids rather than drawable instances, since a new activity inflates new
        // drawables.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int countBroadcasts(String action) {
        int n = 0;
        // Broadcasts accumulate for the whole test, so a count covers every send since the test
        // began.
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void switchesPersistTheUsersChoice() {
        Context app = RuntimeEnvironment.getApplication();
        View page = settingsPage();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_unlock_on_off).getVisibility());

        // Each switch is clicked once, flipping its start state: unlock off to on, notification
        // bar on to off, APK clean off to on, lock on to off, and shortcut off to on.
        page.findViewById(R.id.img_unlock_off_on).performClick();
        page.findViewById(R.id.img_notification_off_on).performClick();
        page.findViewById(R.id.f1_appclean_img_off_on).performClick();
        page.findViewById(R.id.img_off_on).performClick();
        page.findViewById(R.id.img_short_off_on).performClick();

        assertTrue(AdPreferences.isLocalUnlockState(app));
        assertFalse(AdPreferences.isUserNotifyBarState(app));
        assertTrue(AdPreferences.isUserApkCleanState(app));
        assertFalse(AdPreferences.loadUserLockState(app));
        assertTrue(AdPreferences.isUserShortcutState(app));
        // Turning the shortcut on sends exactly one install broadcast.
        assertEquals(1, countBroadcasts("com.android.launcher.action.INSTALL_SHORTCUT"));

        // A second click turns the shortcut off and sends one uninstall broadcast.
        page.findViewById(R.id.img_short_off_on).performClick();
        assertFalse(AdPreferences.isUserShortcutState(app));
        assertEquals(1, countBroadcasts("com.android.launcher.action.UNINSTALL_SHORTCUT"));

        // A new activity rereads preferences, so each switch image must match the stored value.
        View again = settingsPage();
        assertEquals(R.drawable.switch_on, switchImage(again, R.id.img_unlock_off_on));
        assertEquals(R.drawable.switch_off, switchImage(again, R.id.img_notification_off_on));
        assertEquals(R.drawable.switch_on, switchImage(again, R.id.f1_appclean_img_off_on));
        assertEquals(R.drawable.switch_off, switchImage(again, R.id.img_short_off_on));
    }

    @Test
    public void rowIsHiddenWhenItsRemoteModeIsNotTwo() {
        // commit writes synchronously, so the value is stored before settingsPage builds the
        // activity that reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_file_config", Context.MODE_PRIVATE)
                .edit().putString("remote_unlock_state", "1,0,24,1,1").commit();
        View page = settingsPage();
        assertEquals(View.GONE, page.findViewById(R.id.rl_unlock_on_off).getVisibility());
        // Only the unlock row reacts to this key; the shortcut row stays visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_short_cut_on_off).getVisibility());
    }

    @Test
    public void rowsOpenMarketMailAboutAndPrivacy() {
        View page = settingsPage();
        Application app = RuntimeEnvironment.getApplication();
        page.findViewById(R.id.rl_mark).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        // The rate row targets the Play Store package, with the market URI built from this app's
        // package name.
        assertEquals("com.android.vending", market.getComponent().getPackageName());
        assertEquals(AppUtils.getMarketUri(app.getPackageName()), market.getData());
        page.findViewById(R.id.rl_feedback).performClick();
        // Feedback opens a chooser, while privacy starts an intent whose data is the privacy URI.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        page.findViewById(R.id.rl_privacy).performClick();
        assertEquals(AppUtils.getPrivacyUri(app), shadowOf(app).getNextStartedActivity().getData());
        page.findViewById(R.id.rl_about).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(AppUtils.getVersionName(),
                ((TextView) screen.findViewById(R.id.tv_version_name)).getText().toString());
        // Clicking the title area finishes the about screen.
        screen.findViewById(R.id.ll_title).performClick();
        assertTrue(screen.isFinishing());
    }
}
