/*
 * Exercises the MainActivitySlide home screen: its two-page pager and tab indicator, the two back
 * presses needed to exit, the memory figures and feature rows on the first page, the tips dialog
 * shown at start, and the lifecycle of the first page's animations. startHome builds the activity
 * and idles the main looper 500 ms so startup posts have run. nextStartedClass pops the
 * application's started-activity queue. Preferences and shadows are set before startHome because
 * the screen reads them while starting.
 */
package com.gallabex.android.boost.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.appmanager.UserActivity;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.inside.junk.JunkCleanActivity;
import com.gallabex.android.boost.inside.phoneboost.PhoneBoostActivity;
import com.gallabex.android.boost.main.fragment.MainFragment;
import com.gallabex.android.boost.main.fragment.SettingFragment;
import com.gallabex.android.boost.main.myview.TipsDialog;
import com.gallabex.android.boost.without.applock.PasswordVerifyActivity;
import com.gallabex.android.boost.without.applock.SetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySlideTest {

    /**
     * The L suffix makes the product long, so 4 * GB stays exact instead of overflowing int
     * arithmetic.
     */
    private static final long GB = 1024L * 1024 * 1024;

    private static MainActivitySlide startHome() {
        MainActivitySlide home = Robolectric.buildActivity(MainActivitySlide.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return home;
    }

    /**
     * Each call consumes one queued intent, so calls must match clicks one for one. If nothing was
     * started, getComponent is called on null and the test fails at that click.
     */
    private static String nextStartedClass() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getClassName();
    }

    @Test
    public void pagerSwitchesByIndicatorTabAndSecondBackExits() {
        MainActivitySlide home = startHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof MainFragment);
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.alphaIndicator);

        // Clicking the second tab must move the pager and raise that tab's alpha to full while the
        // first tab dims.
        tabs.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.getSupportFragmentManager().getFragments().get(1) instanceof SettingFragment);
        assertEquals(1f, tabs.getChildAt(1).getAlpha(), 0.01f);
        assertTrue(tabs.getChildAt(0).getAlpha() < 1f);

        // The first back press only shows the quit hint toast; the second finishes the activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.quithint), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homePageShowsMemoryFiguresAndOpensItsScreens() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4 GB total and 1 GB available give 3 GB used, or 75%. The size text is expected as
        // used/total, each formatted with Formatter.formatFileSize.
        info.totalMem = 4 * GB;
        info.availMem = GB;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // Written before startHome, since the home screen reads its preferences during startup.
        AdPreferences.setUserLockState(app, true);

        MainActivitySlide home = startHome();
        int shown = Integer.parseInt(((TextView) home.findViewById(R.id.tv_storage_ratio)).getText().toString());
        assertTrue("75% used plus 1..20, got " + shown, shown >= 76 && shown <= 95);
        assertEquals(Formatter.formatFileSize(home, 3 * GB) + "/" + Formatter.formatFileSize(home, 4 * GB),
                ((TextView) home.findViewById(R.id.main_storage_size)).getText().toString());

        home.findViewById(R.id.rl_main_boost).performClick();
        assertEquals(PhoneBoostActivity.class.getName(), nextStartedClass());
        home.findViewById(R.id.rl_main_clean).performClick();
        assertEquals(JunkCleanActivity.class.getName(), nextStartedClass());
        home.findViewById(R.id.rl_main_appmanager).performClick();
        assertEquals(UserActivity.class.getName(), nextStartedClass());
        // Until "applock_isfirst" is set to false, the app lock row leads to password setup;
        // afterwards it leads to password verification.
        home.findViewById(R.id.rl_main_applock).performClick();
        assertEquals(SetPasswordActivity.class.getName(), nextStartedClass());
        AppUtils.setBoolean(app, "applock_isfirst", false);
        home.findViewById(R.id.rl_main_applock).performClick();
        assertEquals(PasswordVerifyActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void tipsDialogListsFeaturesLeftOffAndApplyTurnsTheCheckedOnesOn() {
        Context app = RuntimeEnvironment.getApplication();
        // Both conditions are set before startHome because the dialog is decided during startup.
        AdPreferences.setUserApkCleanState(app, true);
        ShadowSettings.setCanDrawOverlays(false);
        startHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TipsDialog);
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.lv_tips_content);
        // Unlock, boost charge and shortcut are offered; APK clean and the notification bar are on.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Unchecks the unlock tip, the first row after the header.
        list.getAdapter().getView(1, null, list).findViewById(R.id.cb_selected).performClick();
        // Apply turns on each feature still checked: the lock state and the shortcut. The
        // unchecked unlock tip stays off, and the dialog closes.
        dialog.findViewById(R.id.bt_apply1).performClick();
        assertTrue(AdPreferences.loadUserLockState(app));
        assertTrue(AdPreferences.isUserShortcutState(app));
        assertFalse(AdPreferences.isLocalUnlockState(app));
        assertFalse(dialog.isShowing());
        // The latest dialog is now a different one that is showing, so apply also opens a
        // follow-up dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homePageIconAnimationsStopWithItsView() {
        MainActivitySlide home = startHome();
        Fragment page = home.getSupportFragmentManager().getFragments().get(0);
        // A new view starts its looping animations; destroying it at once must stop them there.
        home.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // The icon is captured from the freshly attached view, because getView returns null once
        // the fragment is detached again.
        View icon = page.getView().findViewById(R.id.clean_main_img);
        home.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        // 700 ms of fake time would rotate the icon if its animation had survived the detach; a
        // rotation of zero shows it stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(0f, icon.getRotation(), 0f);
    }
}
