/*
 * Exercises the app manager screen, UserActivity, against packages seeded into the shadow package
 * manager together with their sizes. Before each test, two user apps and one system app are
 * installed. open builds the screen, with an optional "from" extra, and polls until its list is
 * non-empty, since loading is asynchronous. shown renders each row to "label size" and sorts the
 * strings, so the adapter's order never matters. The tests cover the tabs, the uninstall intent,
 * removal on a package-removed broadcast that survives a tab reload, and the title and back
 * navigation.
 */
package com.gallabex.android.boost.boost;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.appmanager.AppInfo;
import com.gallabex.android.boost.appmanager.UserActivity;
import com.gallabex.android.boost.main.MainActivitySlide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: the app manager lists seeded user and system apps by tab and drops an uninstalled one,
 * also after a tab switch (issue 18).
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    private Application app;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        // 3 × 1024 × 1024 bytes shows as "3.0 MB" and 2048 as "2.0 KB", so sizes are formatted in
        // 1024-based units.
        install("com.example.notes", "Notes", 0, 3 * 1024 * 1024);
        install("com.example.music", "Music", 0, 2048);
        // FLAG_SYSTEM puts Clock on the system tab only.
        install("com.example.sysclock", "Clock", ApplicationInfo.FLAG_SYSTEM, 5 * 1024 * 1024);
    }

    private void install(String pkg, String label, int flags, long codeSize) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is added to every seeded app alongside the caller's flags.
        pi.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = codeSize;
        // Adding PackageStats means a size query for the package returns codeSize.
        shadowOf(app.getPackageManager()).addPackage(pi, stats);
    }

    private static ListView list(UserActivity ua) {
        return (ListView) ua.findViewById(R.id.user_listview);
    }

    /**
     * Each getView call uses a null convertView, so a fresh row is built for every field read.
     */
    private static List<String> shown(UserActivity ua) {
        ListView lv = list(ua);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            rows.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.app_name)).getText().toString()
                    + " " + ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.app_size)).getText().toString());
        }
        Collections.sort(rows);
        return rows;
    }

    /**
     * Up to 100 rounds of 20 ms real sleep plus 100 ms idle; fails the test if the list is still
     * empty after that.
     */
    private static UserActivity open(String from) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class);
        if (from != null) {
            intent.putExtra("from", from);
        }
        UserActivity ua = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && list(ua).getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (list(ua).getAdapter().getCount() == 0) {
            fail("apps never listed");
        }
        return ua;
    }

    @Test
    public void tabsListTheirAppsAndUninstallRemovesTheRow() throws Exception {
        UserActivity ua = open(null);
        assertEquals(Arrays.asList("Music 2.0 KB", "Notes 3.0 MB"), shown(ua));

        ua.findViewById(R.id.system_app).performClick();
        assertEquals(Arrays.asList("Clock 5.0 MB"), shown(ua));
        ua.findViewById(R.id.user_app).performClick();
        assertEquals(Arrays.asList("Music 2.0 KB", "Notes 3.0 MB"), shown(ua));

        ListView lv = list(ua);
        // Row order is not fixed, so this finds which of the two user rows is Notes.
        int notes = "com.example.notes".equals(((AppInfo) lv.getAdapter().getItem(0)).getPackageName()) ? 0 : 1;
        // The uninstall control on the Notes row must start ACTION_DELETE with a "package:" URI.
        lv.getAdapter().getView(notes, null, lv).findViewById(R.id.riple_uninstall).performClick();
        Intent delete = shadowOf(ua).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), delete.getData());

        // Removing the package from the shadow and then broadcasting the removal mirrors a
        // finished uninstall.
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        // 500 ms of virtual time lets the broadcast handling update the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("Music 2.0 KB"), shown(ua));

        // Issue 18: the tabs reload their lists, which must not bring the uninstalled app back.
        ua.findViewById(R.id.system_app).performClick();
        ua.findViewById(R.id.user_app).performClick();
        assertEquals(Arrays.asList("Music 2.0 KB"), shown(ua));
    }

    @Test
    public void titleFromLockReturnsHomeAndBackOtherwiseJustCloses() throws Exception {
        // Opened with from "lock", the title click must return to MainActivitySlide with CLEAR_TOP
        // and finish this screen.
        UserActivity fromLock = open("lock");
        fromLock.findViewById(R.id.user_title).performClick();
        Intent home = shadowOf(fromLock).getNextStartedActivity();
        assertEquals(MainActivitySlide.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(fromLock.isFinishing());

        UserActivity fromHome = open(null);
        // Without the extra, back only finishes the screen and starts nothing.
        fromHome.onBackPressed();
        assertNull(shadowOf(fromHome).getNextStartedActivity());
        assertTrue(fromHome.isFinishing());
    }
}
