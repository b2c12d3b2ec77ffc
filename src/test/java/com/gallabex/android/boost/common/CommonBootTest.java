/*
 * Checks that broadcasts reaching the app start MemoryBoostSupportService and leave the static
 * MemoryBoostApplication.activeCount at the value each trigger yields. It also checks that
 * MemoryBoostLocalService can be created, answer queries and go foreground while another thread
 * holds IgnoreListManager's lock. Each broadcast test reads the queue of service starts that the
 * Robolectric application shadow records, and setUp empties that queue first.
 */
package com.gallabex.android.boost.common;

import android.app.Application;
import android.content.Intent;

import com.gallabex.android.boost.inside.junk.clean.IgnoreListManager;
import com.gallabex.android.boost.main.MemoryBoostApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonBootTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Starts that were recorded when the application was created are dropped here, so
        // getNextStartedService returns only what the test itself triggered.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Sends the broadcast, idles the main looper so that the receiver runs, and pops the first
     * recorded service start. It asserts that this start is the support service and returns the
     * intent so that a caller can build that service from it.
     */
    private Intent broadcastAndTakeStartedService(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // The looper is paused, so a sent broadcast is only delivered when the looper is idled;
        // without this line no service start would be recorded.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(MemoryBoostSupportService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void bootCompletedStartsSupportService() {
        Intent started = broadcastAndTakeStartedService(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A boot broadcast leaves the count at 2, while the start-support action in the next test
        // leaves it at 3, so the two actions lead to different counts.
        assertEquals(2, MemoryBoostApplication.activeCount);
        // As Android would, create the service the receiver asked for.
        assertNotNull(Robolectric.buildService(MemoryBoostSupportService.class, started)
                .create().startCommand(0, 1).get());
    }

    @Test
    public void startSupportActionCountsAsThree() {
        broadcastAndTakeStartedService(new Intent(SupportServiceActions.startSupportAction));
        assertEquals(3, MemoryBoostApplication.activeCount);
    }

    @Test
    public void intentWithoutActionStillStartsSupportService() {
        // Calling onReceive directly skips the intent filter, so an intent whose action is null
        // still reaches the receiver. The start is recorded during the call, so no looper idle is
        // needed.
        new BootReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(MemoryBoostSupportService.class.getName(), started.getComponent().getClassName());
        // An intent with no action ends at the same count as a boot broadcast.
        assertEquals(2, MemoryBoostApplication.activeCount);
    }

    @Test
    public void localServiceGoesForegroundAndAnswersBeforeItsWorkersFinish() throws Exception {
        // While another thread holds IgnoreListManager's lock, as a slow database would, the
        // service's worker has not yet built its ignore list.
        CountDownLatch held = new CountDownLatch(1);
        // The latch is counted down only once the monitor is taken, so await() guarantees that the
        // lock is held before the service is built. Without it, the service could be created
        // before the lock was taken, and the blocked case would not be tested.
        new Thread(() -> {
            synchronized (IgnoreListManager.class) {
                held.countDown();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            }
        }).start();
        held.await();
        ServiceController<MemoryBoostLocalService> controller =
                Robolectric.buildService(MemoryBoostLocalService.class).create();
        MemoryBoostLocalService service = controller.get();
        // These getters run while the other thread may still hold the lock for up to 500 ms, and
        // both must return non-null.
        assertNotNull(service.getIgnoredPackages());
        assertNotNull(service.getPackageNames());

        controller.startCommand(0, 1);
        // A non-zero id shows that startForeground was called while handling the start command.
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
        // Destroying the service stops it so that its workers do not outlive this test.
        controller.destroy();
    }
}
