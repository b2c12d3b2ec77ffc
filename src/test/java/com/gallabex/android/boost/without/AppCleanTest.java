/*
 * Robolectric tests for the package-change flow. A package broadcast for the seeded package leads
 * to MemoryBoostSupportService being started. Only when the user's APK-clean setting is on does it
 * also start AppCleanActivity, 200 ms later, whose dialog names the package's label. Each test
 * seeds the package through the shadow package manager, sends the broadcast with sendAndWait, then
 * builds whatever was started to inspect its dialog. Further tests follow the clean button through
 * SplashActivity to AppCleanFinishActivity, check the cancel button, and check the ad dialog used
 * when the remote_out_shown config flag is set.
 */
package com.gallabex.android.boost.without;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.common.MemoryBoostSupportService;
import com.gallabex.android.boost.main.SplashActivity;
import com.gallabex.android.boost.without.apkclean.AppChangeReceiver;
import com.gallabex.android.boost.without.apkclean.AppCleanActivity;
import com.gallabex.android.boost.without.apkclean.AppCleanFinishActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppCleanTest {

    /**
     * The seeded package and its non-localized label; the expected dialog strings are built from
     * LABEL, so it must match what install() writes.
     */
    private static final String PKG = "com.seed.app";
    private static final String LABEL = "Seeded App";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Drains every started-activity intent queued before the test body, so
        // getNextStartedActivity later returns only intents this test caused.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        shadowOf(app).clearStartedServices();
        // Robolectric registers a manifest receiver with its actions only; Android also keeps the
        // filter's <data android:scheme="package"/>, without which no package broadcast matches.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // The zero-scheme check keeps the patch from adding the scheme a second time when the
            // filter already has one.
            if (w.broadcastReceiver instanceof AppChangeReceiver && w.intentFilter.countDataSchemes() == 0) {
                w.intentFilter.addDataScheme("package");
            }
        }
    }

    /**
     * Advances the paused main looper by ms and runs every task due by then, which is how the
     * tests reach delayed posts without real waiting.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sends a package broadcast as the system would; the receiver's task runs at once, its start 200 ms later. */
    private Intent sendAndWait(String action) {
        // Runs AsyncTask bodies in line on the posting thread, so the receiver's background work
        // finishes while the broadcast is handled during the first idle; the finally block
        // restores the default executor even when an assertion throws.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            app.sendBroadcast(new Intent(action, Uri.parse("package:" + PKG)));
            // At 150 ms the 200 ms delayed start has not fired, so the null check proves the
            // delay; the second 150 ms, 300 ms in total, passes it.
            idle(150);
            assertNull(shadowOf(app).getNextStartedActivity());
            idle(150);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A package with only a name and a label is enough for the dialog to show LABEL.
     */
    private void install() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        pi.applicationInfo.nonLocalizedLabel = LABEL;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /**
     * Runs the activity through create, start and resume and reads tv_below from the newest
     * dialog, so it relies on the activity's own dialog being the last one created.
     */
    private String dialogText(Intent intent) {
        Robolectric.buildActivity(AppCleanActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_below)).getText().toString();
    }

    private boolean supportServiceStarted() {
        Intent intent;
        boolean started = false;
        // Every started-service intent is drained and OR-ed with the non-short-circuit operator,
        // so the queue ends empty and a later call sees only newer starts.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started |= MemoryBoostSupportService.class.getName().equals(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void installThenRemovalShowDialogWithLabel() {
        AdPreferences.setUserApkCleanState(app, true);
        install();
        Intent added = sendAndWait(Intent.ACTION_PACKAGE_ADDED);
        assertNotNull(added);
        assertTrue(supportServiceStarted());
        assertEquals(AppCleanActivity.class.getName(), added.getComponent().getClassName());
        // Three parts joined by single spaces: install_name, LABEL, install_name1.
        assertEquals(app.getString(R.string.install_name) + " " + LABEL + " " + app.getString(R.string.install_name1),
                dialogText(added));

        // The package is gone from the package manager before REMOVED arrives, yet the expected
        // text still carries LABEL, now ending with uninstall_name1.
        shadowOf(app.getPackageManager()).removePackage(PKG);
        Intent removed = sendAndWait(Intent.ACTION_PACKAGE_REMOVED);
        assertNotNull(removed);
        assertEquals(app.getString(R.string.install_name) + " " + LABEL + " " + app.getString(R.string.uninstall_name1),
                dialogText(removed));
    }

    @Test
    public void userSettingOffOpensNothing() {
        AdPreferences.setUserApkCleanState(app, false);
        install();
        assertNull(sendAndWait(Intent.ACTION_PACKAGE_ADDED));
        assertTrue(supportServiceStarted());
    }

    @Test
    public void cleanEndsOnFinishPage() {
        AdPreferences.setUserApkCleanState(app, true);
        install();
        Intent added = sendAndWait(Intent.ACTION_PACKAGE_ADDED);
        AppCleanActivity clean = Robolectric.buildActivity(AppCleanActivity.class, added).setup().get();
        // Clicking tv_clean finishes the activity and starts SplashActivity from it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clean).performClick();
        assertTrue(clean.isFinishing());

        Intent splash = shadowOf(clean).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The default 0 makes a missing AD_POSITION fail; the same 8 must come back from
        // AppCleanFinishActivity's getSourceType, so the splash carries it through.
        assertEquals(8, splash.getIntExtra("AD_POSITION", 0));
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Intent finish = null;
        // Polls up to 100 steps of 200 ms, 20 s of looper time, draining started activities each
        // step and keeping only an AppCleanFinishActivity intent.
        for (int i = 0; i < 100 && finish == null; i++) {
            idle(200);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (AppCleanFinishActivity.class.getName().equals(next.getComponent().getClassName())) {
                    finish = next;
                }
            }
        }
        assertNotNull(finish);
        AppCleanFinishActivity page = Robolectric.buildActivity(AppCleanFinishActivity.class, finish).setup().get();
        assertEquals(8, page.getSourceType());
    }

    /** Counts the back presses that the dialog's dismissal routes through; each logs a cancel event. */
    public static class CountingCleanActivity extends AppCleanActivity {
        int backs;

        @Override
        public void onBackPressed() {
            backs++;
            super.onBackPressed();
        }
    }

    @Test
    public void cancelLogsItsCancelOnce() {
        // Built straight from the packagename and isinstall extras, skipping the receiver, so no
        // seeded package or setting is involved.
        CountingCleanActivity clean = Robolectric.buildActivity(CountingCleanActivity.class,
                new Intent().putExtra("packagename", PKG).putExtra("isinstall", "1")).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        idle(500);
        assertTrue(clean.isFinishing());
        // Zero back presses means cancel finished the activity without going through onBackPressed
        // and the extra cancel event each press logs.
        assertEquals(0, clean.backs);
    }

    @Test
    public void cleanWithRemoteOutShownSwitchesToAdDialog() {
        AdPreferences.setUserApkCleanState(app, true);
        // commit() writes synchronously, so the flag is in place before the activity reads its
        // config.
        app.getSharedPreferences("preference_file_config", 0).edit().putBoolean("remote_out_shown", true).commit();
        install();
        AppCleanActivity clean = Robolectric.buildActivity(AppCleanActivity.class, sendAndWait(Intent.ACTION_PACKAGE_ADDED)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_clean).performClick();
        idle(500);

        // With the flag set, clean keeps the activity open and reuses the same dialog, rewriting
        // tv_name and filling the advertisement container instead of starting an activity.
        assertFalse(clean.isFinishing());
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.install_name_clean) + " " + LABEL + " " + app.getString(R.string.install_name_clean1),
                ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((ViewGroup) dialog.findViewById(R.id.advertisement)).getChildCount() > 0);
        assertNull(shadowOf(clean).getNextStartedActivity());
    }
}
