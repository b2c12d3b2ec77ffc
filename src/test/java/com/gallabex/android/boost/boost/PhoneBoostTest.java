/*
 * Drives a boost end to end. The local service's manager subscribes on EventBus, and
 * PhoneBoostActivity scans the processes seeded into the shadow ActivityManager plus the
 * clipboard. The test unchecks one app, presses boost, and checks which processes were killed, the
 * size on the finish screen and the cleared clipboard. It then checks that the unchecked choice
 * carries into the next scan. The pids belong to real "sleep" processes on the host, which
 * tearDown destroys. EventBus's default instance is reset before each test so no earlier
 * subscriber receives this test's events.
 */
package com.gallabex.android.boost.boost;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.appmanager.FileSizeFormatter;
import com.gallabex.android.boost.common.MemoryBoostLocalService;
import com.gallabex.android.boost.common.bean.RunningProcessBean;
import com.gallabex.android.boost.inside.junk.model.ProcessScanRequest;
import com.gallabex.android.boost.inside.phoneboost.BoostFinishActivity;
import com.gallabex.android.boost.inside.phoneboost.PhoneBoostActivity;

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
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the boost screen lists seeded running apps and the clipboard, kills the checked ones
 * and remembers the unchecked one. The seeded processes are real host processes, so their
 * memory is read from /proc as getProcessMemoryInfo answers nothing here.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBoostTest {
    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";
    /**
     * Its length in characters is part of the expected freed size.
     */
    private static final String CLIP = "copied text";

    /**
     * Host processes to destroy in tearDown, whether or not the test passed.
     */
    private final List<Process> hostProcesses = new ArrayList<Process>();
    /**
     * Null unless a test starts the service; tearDown only destroys it when set.
     */
    private ServiceController<MemoryBoostLocalService> service;
    private Application app;

    @Before
    public void freshBus() throws Exception {
        // Clearing the static default makes EventBus.getDefault build a new bus, so subscribers
        // from earlier tests are gone.
        Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        for (Process p : hostProcesses) {
            // Each process runs "sleep 600", so without this it would outlive the test by up to
            // ten minutes.
            p.destroyForcibly();
        }
    }

    private int hostPid() throws Exception {
        // Needs a "sleep" command on the host. The long pid is cast to int to fit
        // RunningAppProcessInfo.
        Process p = new ProcessBuilder("sleep", "600").start();
        hostProcesses.add(p);
        return (int) p.pid();
    }

    private void install(String pkg, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /**
     * Up to 300 rounds of 100 ms idle plus 20 ms real sleep, about 6 s of wall time, then fails
     * naming what was awaited.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        fail("timed out: " + what);
    }

    private static ListAdapter rows(PhoneBoostActivity pb) {
        return ((ListView) pb.findViewById(R.id.swipProcessList)).getAdapter();
    }

    /** Index in the list (with its header) of the app row with that package, or -1. */
    private static int rowOf(PhoneBoostActivity pb, String pkg) {
        // Matches pkg against appLabel; the header and clipboard items are skipped because they
        // are not beans or do not match.
        ListAdapter a = rows(pb);
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof RunningProcessBean && pkg.equals(((RunningProcessBean) o).appLabel)) {
                return i;
            }
        }
        return -1;
    }

    private static View rowView(PhoneBoostActivity pb, int i) {
        ListView list = (ListView) pb.findViewById(R.id.swipProcessList);
        // A null convertView builds a fresh row bound to item i, so clicks on it act on that item.
        return list.getAdapter().getView(i, null, list);
    }

    private static void collectFinishes(PhoneBoostActivity pb, List<Intent> into) {
        // Drains every started activity and keeps only BoostFinishActivity intents, so a duplicate
        // start can be counted.
        for (Intent next; (next = shadowOf(pb).getNextStartedActivity()) != null; ) {
            if (BoostFinishActivity.class.getName().equals(next.getComponent().getClassName())) {
                into.add(next);
            }
        }
    }

    /**
     * Builds and fully sets up a new screen, then waits for the boost button to show, which marks
     * the end of the scan.
     */
    private ActivityController<PhoneBoostActivity> scan() throws InterruptedException {
        ActivityController<PhoneBoostActivity> c = Robolectric.buildActivity(PhoneBoostActivity.class).setup();
        final PhoneBoostActivity pb = c.get();
        waitFor("scan result", () -> pb.findViewById(R.id.speedupBoost).getVisibility() == View.VISIBLE);
        return c;
    }

    /** Left at once: the scan's endless shake and turn stop with the screen. */
    @Test
    public void scanAnimationsStopWithTheScreen() {
        // Created then destroyed at once. Capturing both transforms and then idling 10 s shows
        // whether any animation kept running.
        PhoneBoostActivity pb = Robolectric.buildActivity(PhoneBoostActivity.class).create().destroy().get();
        View shaken = pb.findViewById(R.id.img_scan);
        View turned = pb.findViewById(R.id.boost_scan_w);
        float shift = shaken.getTranslationX();
        float angle = turned.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A delta of 0 requires exact equality; any animation step would change the value.
        assertEquals(shift, shaken.getTranslationX(), 0f);
        assertEquals(angle, turned.getRotation(), 0f);
    }

    @Test
    public void boostKillsCheckedAppsOpensFinishOnceAndRemembersUnchecked() throws Exception {
        install(ALPHA, "Alpha");
        install(BETA, "Beta");
        int ownPid = hostPid();
        int alphaPid = hostPid();
        int betaPid = hostPid();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The app's own process is included so the test can check that it is never listed or
        // killed.
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), ownPid, new String[]{app.getPackageName()}),
                new ActivityManager.RunningAppProcessInfo(ALPHA, alphaPid, new String[]{ALPHA}),
                new ActivityManager.RunningAppProcessInfo(BETA, betaPid, new String[]{BETA})));
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", CLIP));

        // The host creates the service the app starts, as Android would.
        service = Robolectric.buildService(MemoryBoostLocalService.class).create().startCommand(0, 1);
        // The scan request would find no listener until the manager has subscribed, so this waits
        // for that first.
        waitFor("BoostManager listening", () -> EventBus.getDefault().hasSubscriberForEvent(ProcessScanRequest.class));

        // Only created, so the button can be checked before the scan result arrives.
        ActivityController<PhoneBoostActivity> first = Robolectric.buildActivity(PhoneBoostActivity.class).create();
        final PhoneBoostActivity pb = first.get();
        View boost = pb.findViewById(R.id.speedupBoost);
        assertFalse("Boost is pressable before the scan ends", boost.isClickable());
        first.start().resume().visible();
        waitFor("scan result", () -> pb.findViewById(R.id.speedupBoost).getVisibility() == View.VISIBLE);
        assertTrue(boost.isClickable());

        // Header, clipboard, the two apps; never the app itself.
        ListAdapter a = rows(pb);
        // The wrapped adapter excludes the header: clipboard plus two apps makes 3.
        assertEquals(3, ((HeaderViewListAdapter) a).getWrappedAdapter().getCount());
        assertEquals(-1, rowOf(pb, app.getPackageName()));
        assertEquals(pb.getString(R.string.clipboard), ((TextView) rowView(pb, 1).findViewById(R.id.tv_processname)).getText().toString());
        int alphaRow = rowOf(pb, ALPHA);
        int betaRow = rowOf(pb, BETA);
        assertEquals("Alpha", ((TextView) rowView(pb, alphaRow).findViewById(R.id.tv_processname)).getText().toString());
        assertEquals("Beta", ((TextView) rowView(pb, betaRow).findViewById(R.id.tv_processname)).getText().toString());
        // Beta's memory is recorded now because it makes up part of the expected freed size.
        long betaBytes = ((RunningProcessBean) a.getItem(betaRow)).getMemory();
        // At least 1024 bytes, a non-zero reading from a live process.
        assertTrue(((RunningProcessBean) a.getItem(alphaRow)).getMemory() >= 1024);
        assertTrue(((TextView) rowView(pb, betaRow).findViewById(R.id.tv_mem)).getText().toString().matches("[0-9.]+(KB|MB)"));

        // Uncheck Alpha, then boost.
        rowView(pb, alphaRow).findViewById(R.id.check_layout).performClick();
        assertFalse(((RunningProcessBean) a.getItem(alphaRow)).checked);
        // After the change, the two unit labels must still match.
        assertEquals(((TextView) pb.findViewById(R.id.unit)).getText().toString(),
                ((TextView) pb.findViewById(R.id.unit2)).getText().toString());
        boost.performClick();

        List<Intent> finishes = new ArrayList<Intent>();
        // Loops until a finish intent has arrived and Beta's pid is killed, for up to 150 rounds.
        for (int i = 0; i < 150 && !(finishes.size() > 0 && ShadowProcess.wasKilled(betaPid)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            collectFinishes(pb, finishes);
        }
        // Three more virtual seconds give any second finish start a chance to appear, so the count
        // of one is meaningful.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        collectFinishes(pb, finishes);
        assertEquals("finish page starts", 1, finishes.size());
        // Alpha is unchecked and the app's own process is never listed, so the freed size is
        // Beta's memory plus the clipboard text's length.
        assertEquals(FileSizeFormatter.format(betaBytes + CLIP.length()), finishes.get(0).getStringExtra("size"));
        assertTrue(pb.isFinishing());
        assertTrue(ShadowProcess.wasKilled(betaPid));
        assertTrue(shadowOf(am).isPackageForceStopped(BETA));
        assertFalse(ShadowProcess.wasKilled(alphaPid));
        assertFalse(shadowOf(am).isPackageForceStopped(ALPHA));
        assertFalse(ShadowProcess.wasKilled(ownPid));
        // Passes only if the clipboard no longer holds CLIP.
        assertFalse(cm.hasPrimaryClip() && CLIP.equals(String.valueOf(cm.getPrimaryClip().getItemAt(0).getText())));
        // The first screen is torn down before the second scan, so only one screen is live.
        first.pause().stop().destroy();

        // The next scan shows Alpha unchecked.
        PhoneBoostActivity again = scan().get();
        int row = rowOf(again, ALPHA);
        // The row index must be above 0, because index 0 is the header.
        assertTrue(row > 0);
        // The second scan must show Alpha still unchecked.
        assertFalse(((RunningProcessBean) rows(again).getItem(row)).checked);
    }
}
