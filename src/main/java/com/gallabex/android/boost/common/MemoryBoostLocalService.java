/*
 * Background service that, on creation, registers a package add/remove receiver and starts worker
 * threads. The workers load the package-label cache, build the junk-cleaning, battery and boost
 * singletons, and fetch the media scanner monitor. Getters that need a worker's result join that
 * worker's thread first, so a caller blocks until that part of setup is done. The label cache is
 * shared with PackageChangeReceiver, which edits it only after cacheLoaded turns true. onStart
 * registers with EventBus and makes the service foreground, and onDestroy releases the boost
 * manager and ignore list if they were assigned, then unregisters the receiver and the bus.
 */
package com.gallabex.android.boost.common;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.support.BlankMarker;
import com.gallabex.android.boost.common.support.FlagMarkerA;
import com.gallabex.android.boost.common.support.FlagMarkerD;
import com.gallabex.android.boost.common.support.FlagMarkerE;
import com.gallabex.android.boost.common.support.FlagMarkerF;
import com.gallabex.android.boost.common.util.FileScanner;
import com.gallabex.android.boost.common.util.ScanHelper;
import com.gallabex.android.boost.inside.junk.clean.BatteryMonitor;
import com.gallabex.android.boost.inside.junk.clean.IgnoreListManager;
import com.gallabex.android.boost.inside.junk.clean.JunkCleaner;
import com.gallabex.android.boost.inside.junk.clean.MediaScannerRunner;
import com.gallabex.android.boost.inside.junk.model.ServicePingEvent;
import com.gallabex.android.boost.inside.junk.model.ServiceReadyEvent;
import com.gallabex.android.boost.inside.progress.bean.BoostManager;
import com.gallabex.android.boost.main.MemoryBoostApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemoryBoostLocalService extends Service {

    /**
     * Created in onCreate as a CopyOnWriteArraySet, so adds from loadPackageNames on one thread do
     * not break iteration on another.
     */
    public Set packageNames;
    /**
     * Null until CacheLoadTask assigns it; wrapped in a synchronized map because
     * PackageChangeReceiver edits it on the main thread while other threads may read it.
     */
    public Map packageLabels;
    /**
     * Written by CacheLoadTask on its own thread. PackageChangeReceiver touches packageLabels only
     * while this is true. Volatile, so a reader that sees true also sees the map.
     */
    public volatile boolean cacheLoaded;
    /**
     * Assigned by JunkInitTask on its worker thread and null until then; nothing here waits for
     * it.
     */
    public JunkCleaner scanner;
    public volatile MediaScannerRunner monitor;
    private PackageChangeReceiver packageReceiver;
    private Timer timer;
    private IgnoreListManager ignoreListManager;
    private MemoryBoostApplication app;
    private FileScanner fileScanner;
    private Thread junkInitThread;
    private Thread monitorInitThread;
    /**
     * Static, so every instance shares the one value last assigned by any JunkInitTask.
     */
    public static BatteryMonitor batteryMonitor;
    private BoostManager phoneBoost;

    /**
     * ignoreListManager is assigned by JunkInitTask on a worker thread, so this waits for that
     * thread.
     */
    public Set<String> getIgnoredPackages() {
        awaitTask(junkInitThread);
        return ignoreListManager.getUnignoredPackageSet();
    }

    public boolean isCacheLoaded() {
        return cacheLoaded;
    }

    /**
     * Does not wait: it returns false while MonitorInitTask has not yet assigned monitor, unlike
     * getScanHelper, which joins that thread.
     */
    public boolean isMonitoring() {
        if (monitor != null) {
            return monitor.isReady();
        } else {
            return false;
        }
    }

    public Set getPackageNames() {
        return loadPackageNames();
    }

    /**
     * Merges the ignore list's whitelist entries into packageNames and returns that same live set,
     * not a copy. The set is emptied first only when the application reports a last ad time of
     * zero; otherwise entries from earlier calls remain, and repeated entries collapse because it
     * is a set.
     */
    public Set loadPackageNames() {
        List<String> whitelist = new ArrayList<>();
        awaitTask(junkInitThread);
        whitelist = ignoreListManager.getWhitelistEntries();
        if (((MemoryBoostApplication)getApplication()).getLastAdTime() == 0 &&
                packageNames != null) {
            packageNames.clear();
        }
        for (String item : whitelist) {
            packageNames.add(item);
        }
        return packageNames;
    }

    /**
     * Waits for MonitorInitTask, which assigns monitor.
     */
    public ScanHelper getScanHelper() {
        awaitTask(monitorInitThread);
        return monitor.getHelper();
    }

    /**
     * Waits until a worker thread started in onCreate has finished, so the field it assigns is set
     * and visible here.
     */
    private static void awaitTask(Thread task) {
        try {
            task.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller. The method then returns before the
            // worker has finished, so the field that worker assigns may still be null.
            Thread.currentThread().interrupt();
        }
    }

    public Map getPackageLabels() {
        return packageLabels;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        fileScanner = new FileScanner(this);

        // The receiver reaches packageLabels and cacheLoaded through this back-reference. The
        // package data scheme is required because package broadcasts carry a package: data URI,
        // which a filter without a scheme would not match.
        packageReceiver = new PackageChangeReceiver();
        packageReceiver.service = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

        app = (MemoryBoostApplication)getApplication();
        app.setAdEnabled(true);


        // Created before any worker starts, so loadPackageNames finds a set here once onCreate has
        // returned.
        packageNames = new CopyOnWriteArraySet();
        cacheLoaded = false;
        // The three workers run concurrently. Only the junk and monitor threads are kept, so that
        // getters can join them.
        new Thread(new CacheLoadTask()).start();
        junkInitThread = new Thread(new JunkInitTask());
        junkInitThread.start();
        monitorInitThread = new Thread(new MonitorInitTask(this));
        monitorInitThread.start();
        // Guarded because onStart registers too, and EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        new Thread(new IdleTask(this)).start();

        // Resets the stored torch flag to off each time the service is created; commit writes
        // synchronously on this thread.
        app.getPrefs().edit().putBoolean("is_torch_on", false).commit();

        EventBus.getDefault().post(new FlagMarkerD());
    }

    @Override
    public void onDestroy() {
        // Each release is guarded because the service may be destroyed before JunkInitTask has
        // assigned these fields.
        if (phoneBoost != null) {
            phoneBoost.unregisterEventBus();
        }
        if (ignoreListManager != null) {
            ignoreListManager.release();
        }
        if (timer != null) {
            timer.cancel();
        }
        unregisterReceiver(packageReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(FlagMarkerE markerE) {
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(BlankMarker blankMaker) {
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(FlagMarkerA flagMarkerA) {
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(FlagMarkerF flagMarkerF) {
    }

    /**
     * Answers the boost screen's ping once BoostManager exists and listens.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ServicePingEvent ping) {
        // A ping that arrives before JunkInitTask reaches registerEventBus goes unanswered, so the
        // sender must ping again later.
        if (phoneBoost != null && EventBus.getDefault().isRegistered(phoneBoost)) {
            EventBus.getDefault().post(new ServiceReadyEvent());
        }
    }

    /**
     * Called from the base onStartCommand on each start. It re-registers with EventBus if needed
     * and posts notification 10001 to keep the service in the foreground.
     */
    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Notification noti = new Notification(R.drawable.courgar_shield_icon_trans, "Foreground Service Started.", System.currentTimeMillis());
        startForeground(10001, noti);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app = (MemoryBoostApplication)getApplication();
        // Passes 1 in place of the given flags. The base implementation calls onStart above and
        // returns its default sticky start mode.
        return super.onStartCommand(intent, 1, startId);
    }

    class IdleTask implements Runnable {
        public MemoryBoostLocalService service;

        IdleTask(MemoryBoostLocalService service) {
            this.service = service;
        }
        @Override
        public final void run() {
        }
    }

    class MonitorInitTask implements Runnable {
        public MemoryBoostLocalService service;

        MonitorInitTask(MemoryBoostLocalService service) {
            this.service = service;
        }

        @Override
        public final void run() {
            // Assigned on this worker thread and read by isMonitoring and getScanHelper on other
            // threads.
            service.monitor = MediaScannerRunner.getInstance(service);
        }
    }

    class JunkInitTask implements Runnable {

        @Override
        public final void run() {
            // Runs concurrently with the other tasks. onDestroy undoes registerEventBus and
            // register only if this task has assigned the fields.
            ignoreListManager = IgnoreListManager.getInstance(MemoryBoostLocalService.this);
            ignoreListManager.register();
            scanner = JunkCleaner.getInstance(MemoryBoostLocalService.this);
            batteryMonitor = BatteryMonitor.getInstance(MemoryBoostLocalService.this);

            // Registering the boost manager on EventBus is what lets the ping handler above start
            // answering.
            phoneBoost = BoostManager.getInstance(MemoryBoostLocalService.this);
            phoneBoost.registerEventBus();
        }
    }

    class CacheLoadTask implements Runnable {

        @Override
        public final void run() {
            cacheLoaded = false;
            FileScanner cache = new FileScanner(MemoryBoostLocalService.this);
            // The map is assigned before cacheLoaded becomes true, so the receiver never sees true
            // with a null map.
            packageLabels = Collections.synchronizedMap(cache.loadPackageLabels());
            cacheLoaded = true;
        }
    }
}
