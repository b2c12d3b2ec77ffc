/*
 * Scans storage on its own thread in four phases (app caches, APK files, leftover Android/data
 * folders, ad folders) and reports each find on the default EventBus as it goes. run() resolves
 * the storage roots once and hands them to every phase in a fixed order. Each phase posts items
 * through postItem and is followed by its group-end IntHolder, and CleanTaskFinishedEvent always
 * comes last. cancel() may be called from any thread. It skips the phases not yet started and
 * unwinds the APK walk, but every group-end event and the finish event are still posted.
 */
package com.gallabex.android.boost.inside.junk.clean;

import com.gallabex.android.boost.common.MemoryBoostLocalService;
import com.gallabex.android.boost.common.support.IntHolder;
import com.gallabex.android.boost.common.support.JunkItemHolder;
import com.gallabex.android.boost.common.util.FileScanner;
import com.gallabex.android.boost.inside.junk.bean.JunkOptions;
import com.gallabex.android.boost.inside.junk.model.CleanTaskFinishedEvent;
import com.gallabex.android.boost.inside.junk.model.JunkItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * The junk scan. It walks the storage roots and posts each find as a JunkItemHolder whose item
 * carries its groupCode: 2 cache (app cache folders, the system cache row, the custom
 * folders), 1 obsolete APK, 5 residual Android/data folder of a package no longer installed,
 * 10 ad cache. Each group ends with its IntHolder: 2 cache, 4 APK, 3 residual, 5 ad.
 */
public final class CleanTask extends Thread {
    /**
     * String.matches needs the whole folder name to fit: an optional leading dot, then ad, ads,
     * adcache, ad_cache or adsdk, in any case. For example ".Ads" and "AdCache" match, while
     * "adsfolder" and "my_ads" do not.
     */
    private static final String AD_FOLDER = "(?i)\\.?(ads?|adcache|ad_cache|adsdk)";
    private MemoryBoostLocalService service;
    private List<JunkOptions> customFolders;
    /**
     * Package names that are never reported as cache or residual junk.
     */
    private Set whiteList;
    /**
     * Paths left out of every phase, matched by exact string equality with the candidate's
     * File.getPath().
     */
    private Set whitePaths;
    /**
     * Keys are the packages treated as installed: scanCaches reads their cache folders, and
     * scanResidual counts any Android/data folder not among them. Values are the labels shown on
     * cache rows.
     */
    private Map<String, String> packageLabels;
    /**
     * Only the sum of the values is used, as the size of the single system cache row.
     */
    private Map<String, Long> cacheSizes;
    /**
     * Written by cancel() on another thread and read between phases and at each directory of the
     * APK walk; volatile makes that write visible without locking.
     */
    private volatile boolean cancelled;

    /**
     * The lists and maps are stored by reference and read later on the scan thread.
     */
    public CleanTask(MemoryBoostLocalService service, List customFolders, List installedApps, HashSet whiteList,
                     Set whitePaths, Map packageLabels, Map cacheSizes, Map dataSizes) {
        this.service = service;
        this.customFolders = customFolders;
        this.whiteList = whiteList;
        this.whitePaths = whitePaths;
        this.packageLabels = packageLabels;
        this.cacheSizes = cacheSizes;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        List<File> roots = new ArrayList<File>();
        for (String path : new FileScanner(service).getStoragePaths()) {
            roots.add(new File(path));
        }
        if (!cancelled) {
            scanCaches(roots);
        }
        // This is posted even after a cancel, so a listener waiting for every group end is never
        // left waiting.
        post(new IntHolder(2));
        if (!cancelled) {
            for (File root : roots) {
                scanApks(root);
            }
        }
        post(new IntHolder(4));
        if (!cancelled) {
            scanResidual(roots);
        }
        post(new IntHolder(3));
        if (!cancelled) {
            scanAds(roots);
        }
        post(new IntHolder(5));
        post(new CleanTaskFinishedEvent());
    }

    private void scanCaches(List<File> roots) {
        // The system row sums every value: for example 3 MB and 5 MB give one 8 MB row. Nothing is
        // posted when the sum is zero.
        long systemSize = 0;
        for (Long size : cacheSizes.values()) {
            systemSize += size;
        }
        if (systemSize > 0) {
            postItem(new JunkItem(1, null, systemSize, null, 1, true, null, null, null, null), 2);
        }
        // Each installed package gets one row that merges its cache folder on every root. For
        // example 3 MB on internal storage plus 1 MB on a card gives a 4 MB row that lists both
        // paths.
        for (String pkg : packageLabels.keySet()) {
            Set<String> paths = new HashSet<String>();
            long size = 0;
            for (File root : roots) {
                File cache = new File(root, "Android/data/" + pkg + "/cache");
                long cacheSize = sizeOf(cache);
                if (cacheSize > 0 && !whiteList.contains(pkg) && !whitePaths.contains(cache.getPath())) {
                    paths.add(cache.getPath());
                    size += cacheSize;
                }
            }
            if (size > 0) {
                JunkItem item = new JunkItem(2, null, size, packageLabels.get(pkg), 2, true, null, pkg, null, null);
                item.categoryTwoPaths = paths;
                postItem(item, 2);
            }
        }
        Set<String> paths = new HashSet<String>();
        long size = 0;
        for (JunkOptions folder : customFolders) {
            for (File root : roots) {
                // A relative path is tried under each root, while an absolute path names the same
                // file on every pass of the root loop.
                File dir = new File(folder.path).isAbsolute() ? new File(folder.path) : new File(root, folder.path);
                // A directory contributes its direct children, so the folder itself is kept. A
                // plain file, or a path that does not exist, stands for itself.
                File[] children = dir.isDirectory() ? dir.listFiles() : new File[]{dir};
                for (File child : children) {
                    // exists() drops missing paths, and a false result from Set.add skips a path
                    // already counted, so an absolute folder met once per root is sized only once.
                    if (child.exists() && paths.add(child.getPath())) {
                        size += sizeOf(child);
                    }
                }
            }
        }
        if (size > 0) {
            JunkItem item = new JunkItem(41, null, size, null, 41, true, null, null, null, null);
            item.categoryFourPaths = paths;
            postItem(item, 2);
        }
    }

    private void scanApks(File dir) {
        File[] children = dir.listFiles();
        // listFiles gives null for a non-directory, which ends that branch. The cancel check here
        // stops the walk at the next directory entered.
        if (children == null || cancelled) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                scanApks(child);
            } else if (child.getName().toLowerCase().endsWith(".apk") && !whitePaths.contains(child.getPath())) {
                postItem(new JunkItem(1, null, child.length(), child.getName(), 0, true,
                        child.getPath(), null, child.getPath(), null), 1);
            }
        }
    }

    private void scanResidual(List<File> roots) {
        for (File root : roots) {
            File[] dirs = new File(root, "Android/data").listFiles();
            if (dirs == null) {
                continue;
            }
            for (File dir : dirs) {
                String pkg = dir.getName();
                long size = sizeOf(dir);
                // Empty folders (size 0) are skipped, as are folders of packages that are still
                // keys of packageLabels.
                if (dir.isDirectory() && size > 0 && !packageLabels.containsKey(pkg) && !whiteList.contains(pkg)
                        && !whitePaths.contains(dir.getPath())) {
                    JunkItem item = new JunkItem(5, null, size, pkg, 5, true, dir.getPath(), pkg, dir.getPath(), null);
                    item.fileName = dir.getPath();
                    item.dataFolder = dir.getPath();
                    postItem(item, 5);
                }
            }
        }
    }

    private void scanAds(List<File> roots) {
        // Only the direct children of each root are tested, so ad folders deeper in the tree are
        // never reported.
        for (File root : roots) {
            File[] dirs = root.listFiles();
            if (dirs == null) {
                continue;
            }
            for (File dir : dirs) {
                long size = sizeOf(dir);
                if (dir.isDirectory() && dir.getName().matches(AD_FOLDER) && size > 0 && !whitePaths.contains(dir.getPath())) {
                    JunkItem item = new JunkItem(0, null, size, dir.getName(), 4, true, dir.getPath(), null, dir.getPath(), null);
                    item.kind = 2;
                    item.categoryFourPaths = new HashSet<String>();
                    item.categoryFourPaths.add(dir.getPath());
                    postItem(item, 10);
                }
            }
        }
    }

    /**
     * Sums file lengths recursively. listFiles returns null for a regular file, so its own length
     * is used; a missing path measures 0, and so does an empty directory.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Sets the group code before posting. Items in group 2 also get kind 2, which scanAds sets
     * itself for its own items.
     */
    private void postItem(JunkItem item, int code) {
        item.groupCode = code;
        if (code == 2) {
            item.kind = 2;
        }
        post(new JunkItemHolder(item));
    }

    private static void post(Object event) {
        // The event is posted from the scan thread; the thread each subscriber runs on depends on
        // that subscriber's thread mode.
        EventBus.getDefault().post(event);
    }
}
