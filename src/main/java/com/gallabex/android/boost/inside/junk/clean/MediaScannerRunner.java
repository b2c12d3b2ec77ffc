/*
 * Runs ScanHelper's scan of the service once, on a background thread started when the single
 * instance is created, and reports through isReady whether it has finished. Tracking on the
 * application is switched off before the scan and back on only after it completes; if the scan
 * throws, ready stays false and tracking stays off.
 */
package com.gallabex.android.boost.inside.junk.clean;

import com.gallabex.android.boost.common.MemoryBoostLocalService;
import com.gallabex.android.boost.common.util.ScanHelper;
import com.gallabex.android.boost.main.MemoryBoostApplication;

public final class MediaScannerRunner {
    private MemoryBoostLocalService service;
    private static MediaScannerRunner instance = null;
    private ScanHelper helper;
    /**
     * Volatile so isReady on other threads sees what the scan thread writes.
     */
    private volatile boolean ready = true;
    private MemoryBoostApplication app = null;

    public final boolean isReady() {
        return this.ready;
    }

    /**
     * Lazily creates the single instance; later calls ignore their service argument.
     */
    public static MediaScannerRunner getInstance(MemoryBoostLocalService service) {
        MediaScannerRunner runner;
        if(instance != null) {
            runner = instance;
        } else {
            runner = new MediaScannerRunner(service);
            instance = runner;
        }

        return runner;
    }

    private MediaScannerRunner(MemoryBoostLocalService service) {
        this.service = service;
        this.app = (MemoryBoostApplication)this.service.getApplication();
        this.ready = false;
        this.app.setTrackingEnabled(false);
        this.helper = new ScanHelper();
        (new Thread(new ScanRunnable(this))).start();
    }

    private void initialize() {
        try {
            this.ready = false;
            this.helper.scan(this.service);
            this.ready = true;
            this.app.setTrackingEnabled(true);
        } catch (Exception ignored) {
        }

    }

    /**
     * The helper may still be scanning; isReady tells whether its results are complete.
     */
    public final ScanHelper getHelper() {
        return this.helper;
    }

    final class ScanRunnable implements Runnable {
        final MediaScannerRunner owner;

        ScanRunnable(MediaScannerRunner owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            this.owner.initialize();
        }
    }
}
