/*
 * Collects the installed package list and per-package cache and data sizes into maps that other
 * code reads after a scan. scan first zeroes every package, then fills sizes directly from
 * StorageStatsManager where it can, and sends the rest to the hidden getPackageSizeInfo. That
 * method's callbacks write the maps from other threads and can arrive after scan returns. This is
 * why the maps are ConcurrentHashMap, and readers may see values change.
 */
package com.gallabex.android.boost.common.util;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;

import com.gallabex.android.boost.common.MemoryBoostLocalService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lists the installed apps and their cache and data sizes for the junk scan. The last one
 * constructed is the one getInstance returns.
 */
public class ScanHelper {
    private static final long WAIT_MS = 2000;
    private static ScanHelper instance;

    /**
     * Handed out by getLock for callers to synchronize on; nothing in this class locks it.
     */
    private final Object lock = new Object();
    /**
     * Guarded by its own monitor. getInstalledApps returns a copy, so callers can iterate while a
     * scan replaces the contents.
     */
    private final List<PackageInfo> installedApps = new ArrayList<PackageInfo>();
    /**
     * Package name to bytes. ConcurrentHashMap because late getPackageSizeInfo callbacks write
     * here while others read.
     */
    private final Map<String, Long> cacheSizes = new ConcurrentHashMap<String, Long>();
    private final Map<String, Long> dataSizes = new ConcurrentHashMap<String, Long>();

    public ScanHelper() {
        instance = this;
    }

    public static synchronized ScanHelper getInstance() {
        if (instance == null) {
            instance = new ScanHelper();
        }
        return instance;
    }

    public Object getLock() {
        return lock;
    }

    public List<PackageInfo> getInstalledApps() {
        synchronized (installedApps) {
            return new ArrayList<PackageInfo>(installedApps);
        }
    }

    public Map<String, Long> getCacheSizes() {
        return cacheSizes;
    }

    public Map<String, Long> getDataSizes() {
        return dataSizes;
    }

    /**
     * Every package starts at 0. From Android 8 the sizes come from StorageStatsManager (needs
     * usage access); the rest are asked of getPackageSizeInfo, and answers within WAIT_MS replace
     * the 0, later ones still land. Never throws.
     */
    public void scan(MemoryBoostLocalService service) {
        try {
            PackageManager pm = service.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            if (packages == null) {
                return;
            }
            synchronized (installedApps) {
                installedApps.clear();
                installedApps.addAll(packages);
            }
            List<String> pending = new ArrayList<String>();
            for (PackageInfo info : packages) {
                // The zero entries keep every package present even if no size ever arrives for it.
                cacheSizes.put(info.packageName, 0L);
                dataSizes.put(info.packageName, 0L);
                if (!queryStorageStats(service, info.packageName)) {
                    pending.add(info.packageName);
                }
            }
            // Looked up even when nothing is pending. If the method is missing, the outer catch
            // ends the scan, keeping the sizes gathered so far.
            Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            // Counts one per pending package, and each callback or failed invoke counts down once,
            // so await ends when all have answered or WAIT_MS passes. With nothing pending the
            // count is 0 and await returns at once.
            final CountDownLatch latch = new CountDownLatch(pending.size());
            for (String packageName : pending) {
                try {
                    method.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                            // A failed answer leaves the zero in place. Sizes add the internal and
                            // external parts, so a 3 MB cache plus a 1 MB external cache stores 4
                            // MB.
                            if (stats != null && succeeded) {
                                cacheSizes.put(stats.packageName, stats.cacheSize + stats.externalCacheSize);
                                dataSizes.put(stats.packageName, stats.dataSize + stats.externalDataSize);
                            }
                            latch.countDown();
                        }
                    });
                } catch (Exception e) {
                    latch.countDown();
                }
            }
            // The boolean result is dropped, so to the caller a timeout looks the same as
            // completion.
            latch.await(WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
        }
    }

    private boolean queryStorageStats(Context context, String packageName) {
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        try {
            StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageStats stats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle());
            cacheSizes.put(packageName, stats.getCacheBytes());
            // getDataBytes includes the cache, so the cache is subtracted to keep the two maps
            // apart. For example, 50 MB of data with 8 MB of cache stores 42 MB.
            dataSizes.put(packageName, stats.getDataBytes() - stats.getCacheBytes());
            return true;
        } catch (Throwable e) {
            // Any failure, such as missing usage access, sends the package down the
            // getPackageSizeInfo path instead.
            return false;
        }
    }
}
