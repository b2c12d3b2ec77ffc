/*
 * Drives the junk-clean screen end to end with real worker threads. setUp installs one package and
 * writes three files to external storage: that app's cache, a stray apk, and the data folder of a
 * package that is never installed. A typical test opens JunkCleanActivity, builds the
 * MemoryBoostLocalService it asked for, waits for the result fragment, taps clean, and waits for
 * CleanFinishActivity. RealSleepClock lets worker threads sleep in real time while the main looper
 * stays paused, so waitUntil alternates looper idles with real sleeps. Services and host processes
 * started by a test are recorded in lists and stopped in tearDown.
 */
package com.gallabex.android.boost.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.MemoryBoostLocalService;
import com.gallabex.android.boost.inside.junk.CleanFinishActivity;
import com.gallabex.android.boost.inside.junk.JCResultFragment;
import com.gallabex.android.boost.inside.junk.JunkCleanActivity;
import com.gallabex.android.boost.inside.junk.clean.BatteryMonitor;
import com.gallabex.android.boost.inside.junk.clean.IgnoreListManager;
import com.gallabex.android.boost.inside.junk.clean.JunkCleaner;
import com.gallabex.android.boost.inside.junk.clean.MediaScannerRunner;
import com.gallabex.android.boost.inside.junk.model.JunkAppGroup;
import com.gallabex.android.boost.inside.junk.model.JunkItemInfo;
import com.gallabex.android.boost.inside.junk.model.JunkMerger;
import com.gallabex.android.boost.inside.junk.model.JunkStats;
import com.gallabex.android.boost.inside.progress.bean.BoostManager;
import com.gallabex.android.boost.main.MainActivitySlide;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Junk clean from the home page's button: scan storage into groups, clean the checked rows, open
 * the finish page; within 5 minutes of cleaning every group the screen opens "just cleaned".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JunkCleanTest.RealSleepClock.class)
public class JunkCleanTest {

    /** Worker threads sleep for real, as on a device, instead of moving the paused clock. */
    @Implements(SystemClock.class)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        /**
         * Only SystemClock.sleep is replaced; every other SystemClock call keeps the paused-clock
         * behaviour.
         */
        @Implementation
        protected static void sleep(long millis) {
            // On the main thread, sleeping still just advances virtual time, so it never blocks
            // the looper that the tests drive step by step.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                // Any other thread blocks for the given real milliseconds.
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, so a worker being stopped still sees the
                // interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Only INSTALLED is installed in setUp, so files under REMOVED's data folder count as
     * leftovers of an app that is not installed.
     */
    private static final String INSTALLED = "com.example.cached";
    private static final String REMOVED = "com.example.gone";
    /**
     * Each service built in openJunkClean is kept here so that tearDown can destroy it.
     */
    private final List<ServiceController<MemoryBoostLocalService>> services = new ArrayList<>();
    /**
     * Live host OS processes from runningApp, killed forcibly in tearDown so that their sleep 600
     * does not outlive the run.
     */
    private final List<Process> hostProcesses = new ArrayList<>();
    private File cacheDir;
    private File apk;
    private File residualDir;

    @Before
    public void setUp() throws Exception {
        // Singletons and the default bus outlive a test in the sandbox; start each test afresh.
        for (Class<?> c : new Class<?>[]{EventBus.class, JunkCleaner.class, MediaScannerRunner.class,
                IgnoreListManager.class, BatteryMonitor.class, BoostManager.class}) {
            // EventBus keeps its default under a different field name from the other singletons. A
            // missing field throws NoSuchFieldException and fails setup.
            Field f = c.getDeclaredField(c == EventBus.class ? "defaultInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = INSTALLED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = INSTALLED;
        // The package is installed so that its cache folder belongs to a known app and its label
        // can be loaded.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        File root = Environment.getExternalStorageDirectory();
        cacheDir = new File(root, "Android/data/" + INSTALLED + "/cache");
        // The sizes 3, 5 and 7 KB differ, so each row's shown size identifies it. With the apk
        // unchecked, the checked total is 3 + 7 = 10 KB.
        write(new File(cacheDir, "thumbs.bin"), 3 * 1024);
        apk = new File(root, "Download/old.apk");
        write(apk, 5 * 1024);
        residualDir = new File(root, "Android/data/" + REMOVED);
        write(new File(residualDir, "files/save.dat"), 7 * 1024);
    }

    @After
    public void tearDown() {
        for (ServiceController<MemoryBoostLocalService> service : services) {
            service.destroy();
        }
        for (Process p : hostProcesses) {
            p.destroyForcibly();
        }
    }

    @Test
    public void scanShowsGroupsAndCleanDeletesCheckedRowsOnly() throws Exception {
        JunkCleanActivity activity = openJunkClean().get();
        StickyListHeadersListView list = waitForResults(activity);
        String label = RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo(INSTALLED, 0).loadLabel(activity.getPackageManager()).toString();

        // Groups 0, 1 and 2 hold the app cache, the apk and the leftover folder. The cache row is
        // named by the app's label, and the leftover row by the package name.
        row(list, 0, label, 3 * 1024);
        View apkRow = row(list, 1, "old.apk", 5 * 1024);
        row(list, 2, REMOVED, 7 * 1024);
        // There must be exactly these three rows and no others.
        assertEquals(3, list.getAdapter().getCount());

        ((CheckBox) apkRow.findViewById(R.id.junk_check)).performClick();
        tapClean(activity);
        Intent finish = waitForFinishPage(activity);

        // The 3 KB cache plus the 7 KB leftover gives "10KB"; the 5 KB apk was unchecked and is
        // not counted.
        assertEquals("10KB", finish.getStringExtra("size"));
        // The default is true, so a missing extra fails this check as well.
        assertFalse(finish.getBooleanExtra("isJustCleaned", true));
        // Deletion runs off the main thread, so the check waits for the files to go.
        waitUntil(() -> !cacheDir.exists() && !residualDir.exists());
        // The unchecked apk must survive the clean.
        assertTrue(apk.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reopenedWithinFiveMinutesOfCleaningEveryGroupShowsJustCleaned() throws Exception {
        ActivityController<JunkCleanActivity> controller = openJunkClean();
        JunkCleanActivity activity = controller.get();
        waitForResults(activity);
        tapClean(activity);
        // No row is unchecked here, so this clean removes the files of every group.
        assertFalse(waitForFinishPage(activity).getBooleanExtra("isJustCleaned", true));
        assertTrue(activity.isFinishing());
        controller.destroy();
        waitUntil(() -> !cacheDir.exists() && !apk.exists() && !residualDir.exists());

        // The second screen opens moments later, well within 5 minutes on the clock. It is set up
        // without a service, and it goes straight to the finish page with isJustCleaned true and
        // finishes itself.
        JunkCleanActivity again = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        Intent finish = shadowOf(again).getNextStartedActivity();
        assertEquals(CleanFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(finish.getBooleanExtra("isJustCleaned", false));
        assertTrue(again.isFinishing());
    }

    @Test
    public void cleaningTheClipboardRowEmptiesTheClipboard() throws Exception {
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The clipboard holds text before the scan starts.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "card 1234"));
        JunkCleanActivity activity = openJunkClean().get();
        waitForResults(activity);
        tapClean(activity);
        waitForFinishPage(activity);
        // The wait expects a clip whose first item has empty text; a null clip would throw from
        // the condition.
        waitUntil(() -> clipboard.getPrimaryClip().getItemAt(0).getText().length() == 0);
    }

    @Test
    public void everyScanListsRunningAppsUnderTheMemoryGroupAndCleanKillsOnlyCheckedOnes() throws Exception {
        // Real pids of live host processes, which the ActivityManager shadow reports as running
        // below.
        int alphaPid = runningApp("com.example.alpha", "Alpha");
        int betaPid = runningApp("com.example.beta", "Beta");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.alpha", alphaPid, new String[]{"com.example.alpha"}),
                new ActivityManager.RunningAppProcessInfo("com.example.beta", betaPid, new String[]{"com.example.beta"})));
        // A first scan is shown and left; the next one must list the running apps again.
        ActivityController<JunkCleanActivity> first = openJunkClean();
        waitForResults(first.get());
        // The first scan is taken through its full lifecycle before the second screen opens.
        first.pause().stop().destroy();

        JunkCleanActivity activity = openJunkClean().get();
        StickyListHeadersListView list = waitForResults(activity);
        // Group 4 is the memory group, and it starts collapsed.
        assertTrue(((ExpandableStickyListHeadersListView) list).isHeaderCollapsed(4));
        ((CheckBox) row(list, 4, "Alpha", -1).findViewById(R.id.junk_check)).performClick();
        // Beta is only checked for presence and stays checked. A size of -1 skips the size check,
        // because memory use varies.
        row(list, 4, "Beta", -1);
        tapClean(activity);
        waitForFinishPage(activity);
        // Killing happens on a worker thread. Beta, which stayed checked, must be killed, and
        // Alpha, which the click unchecked, must not be.
        waitUntil(() -> ShadowProcess.wasKilled(betaPid));
        assertFalse(ShadowProcess.wasKilled(alphaPid));
    }

    @Test
    public void withNoAnswerTheResultsShowAfter15SecondsAndBackFromToolbarGoesHome() throws Exception {
        // No service is created here, so nothing answers the polls and only the timeout ends the scan.
        ActivityController<JunkCleanActivity> controller = Robolectric.buildActivity(JunkCleanActivity.class,
                new Intent().putExtra("from", "toolbar")).create().start().resume();
        // Nothing answers, so only the timeout ends the scan: after 14 s there are still no
        // results, and after 16 s, past the 15 s mark, the result fragment is shown.
        JunkCleanActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(activity.getFragmentManager().findFragmentById(R.id.content) instanceof JCResultFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content) instanceof JCResultFragment);

        // Because the screen was opened with from "toolbar", back starts MainActivitySlide with
        // CLEAR_TOP and finishes this screen.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivitySlide.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aProgressMessageForACollectedScreenIsDropped() throws Exception {
        ActivityController<JunkCleanActivity> controller = Robolectric.buildActivity(JunkCleanActivity.class).create();
        JunkCleanActivity activity = controller.get();
        // Reflection reads the private handler and its weak reference to the activity.
        Field handlerField = JunkCleanActivity.class.getDeclaredField("cleanHandler");
        handlerField.setAccessible(true);
        Object handler = handlerField.get(activity);
        Field ref = handler.getClass().getDeclaredField("activityRef");
        ref.setAccessible(true);
        controller.destroy();
        // What the collector does once nothing else holds the destroyed screen.
        ((WeakReference<?>) ref.get(handler)).clear();
        // The test passes only if handling this progress message with a cleared reference throws
        // nothing.
        activity.updateProgress(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewAppGroupAddsItsSizeToTheGroupTotal() {
        JunkMerger merger = new JunkMerger();
        JunkStats stats = new JunkStats();
        merger.setValue(stats);
        JunkAppGroup group = new JunkAppGroup();
        // Of these constructor values, only the size of 4096 is checked below.
        group.setValue(new JunkItemInfo(2, null, 4096, INSTALLED, 2, true, "cache", INSTALLED, "/sdcard/cache", null));
        merger.addGroup(group);
        assertEquals(1, merger.getJunks().size());
        // Adding the group raises the total from 0 by the group's 4096 bytes.
        assertEquals(4096, stats.totalSize);
    }

    /** An installed app running as a live host process, so its memory can be read. */
    private int runningApp(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is the label that the rows show for this app.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // This needs a host with a sleep command on its PATH. The process lives for 600 s unless
        // tearDown kills it first.
        Process p = new ProcessBuilder("sleep", "600").start();
        hostProcesses.add(p);
        // Process.pid() is a long, and the Android process APIs take an int.
        return (int) p.pid();
    }

    private ActivityController<JunkCleanActivity> openJunkClean() {
        // setup() runs create through resume. The screen must record a start of
        // MemoryBoostLocalService among its service starts.
        ActivityController<JunkCleanActivity> controller = Robolectric.buildActivity(JunkCleanActivity.class,
                new Intent().putExtra("from", "main")).setup();
        Intent service = shadowOf(controller.get()).getNextStartedService();
        // Other service starts are skipped. If no start of MemoryBoostLocalService was recorded,
        // service becomes null and getComponent throws.
        while (!MemoryBoostLocalService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(controller.get()).getNextStartedService();
        }
        // Robolectric does not create a service on startService, so one is built from the recorded
        // intent and kept for tearDown.
        services.add(Robolectric.buildService(MemoryBoostLocalService.class, service).create());
        return controller;
    }

    private StickyListHeadersListView waitForResults(JunkCleanActivity activity) throws Exception {
        // Both the result fragment and its list view must exist before the list is read.
        waitUntil(() -> activity.getFragmentManager().findFragmentById(R.id.content) instanceof JCResultFragment
                && activity.findViewById(R.id.list) != null);
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.junk_clear_bottom_button).getVisibility());
        return list;
    }

    /** The row of the given group showing name and size (unchecked when negative), built as the list builds it. */
    private View row(StickyListHeadersListView list, int group, String name, long size) {
        StickyListHeadersAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, the same way the list builds it.
            View view = adapter.getView(i, null, list.getWrappedList());
            // The header id of a position is its group number.
            if (adapter.getHeaderId(i) == group
                    && name.equals(((TextView) view.findViewById(R.id.junk_name)).getText().toString())) {
                if (size >= 0) {
                    assertEquals(Formatter.formatFileSize(list.getContext(), size),
                            ((TextView) view.findViewById(R.id.junk_size)).getText().toString());
                }
                return view;
            }
        }
        throw new AssertionError("no row " + name + " in group " + group);
    }

    /** Taps the clean button; it clicks when its ripple has spread over it, frame by frame. */
    private static void tapClean(JunkCleanActivity activity) {
        View button = activity.findViewById(R.id.junk_clear_bottom_button);
        View list = activity.findViewById(R.id.list);
        // Both events share the same down time, and the up event is 50 ms later.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Each frame is drawn into an offscreen bitmap and followed by a 16 ms idle, for up to 500
        // frames (8 s of looper time). The loop stops as soon as the list is hidden, which shows
        // the click went through.
        Bitmap frame = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 500 && list.getVisibility() == View.VISIBLE; i++) {
            button.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(View.GONE, list.getVisibility());
    }

    private Intent waitForFinishPage(JunkCleanActivity activity) throws Exception {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && CleanFinishActivity.class.getName().equals(intent.getComponent().getClassName())) {
                // The finish page may be started only once.
                assertTrue(started[0] == null);
                started[0] = intent;
            }
            return started[0] != null;
        });
        // Another second of idling must record no further starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        return started[0];
    }

    /** Runs the main looper in small steps while the app's worker threads go on, up to 60 s. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is measured on the real clock with nanoTime, because the looper clock is
        // virtual.
        long end = System.nanoTime() + 60_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Each round advances the main looper by 5 ms and sleeps 10 ms for real, so that
            // worker threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(10);
        }
    }

    private static void write(File file, int size) throws Exception {
        // Parent folders are created first. The file is then filled with size zero bytes, so its
        // length equals size.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
