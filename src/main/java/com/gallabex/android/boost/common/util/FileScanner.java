/*
 * Wraps a Context to answer what a scan asks: the installed packages and their labels, the custom
 * folders and storage roots to walk, what is in the foreground, and whether a package is kept or
 * ignored. Its only state is lastPackage, the last foreground answer, which getLastPackage reuses
 * instead of querying ActivityManager again. The keep checks hand off to PackageLists and
 * IgnoreListManager. The storage list merges the primary external directory with the volume roots
 * of every app-specific external directory.
 */
package com.gallabex.android.boost.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.gallabex.android.boost.inside.junk.bean.JunkOptions;
import com.gallabex.android.boost.inside.junk.clean.CustomFolderParser;
import com.gallabex.android.boost.inside.junk.clean.IgnoreListManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Looks up what the scans need: package labels, custom junk folders, storage roots, the
 * foreground package and the keep lists.
 */
public class FileScanner {
    private final Context context;
    /**
     * Null until the first getCurrentPackage. After that it holds that call's answer, which may be
     * the empty string.
     */
    private String lastPackage;

    public FileScanner(Context context) {
        this.context = context;
    }

    /**
     * Installed package name to label.
     */
    public Map<String, String> loadPackageLabels() {
        Map<String, String> labels = new HashMap<String, String>();
        try {
            PackageManager pm = context.getPackageManager();
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                CharSequence label = info.loadLabel(pm);
                // A package with no label is listed under its own name, so every installed package
                // maps to a non-null value.
                labels.put(info.packageName, label == null ? info.packageName : label.toString());
            }
        } catch (Exception e) {
        }
        return labels;
    }

    /**
     * The user's custom junk folders; the context must be an Activity or a Service.
     */
    @SuppressWarnings("unchecked")
    public List<JunkOptions> getJunkList() {
        return CustomFolderParser.loadCustomFolders(context);
    }

    /**
     * The foreground package seen by the last getCurrentPackage, or the current one.
     */
    public String getLastPackage() {
        // An empty string counts as a value here, so after a failed lookup the empty result keeps
        // coming back until getCurrentPackage runs again.
        return lastPackage != null ? lastPackage : getCurrentPackage();
    }

    public String getCurrentPackage() {
        lastPackage = foregroundPackage();
        return lastPackage;
    }

    private String foregroundPackage() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // The first foreground process in the list wins. Its first package is
                    // returned, or its process name when it lists no packages.
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (info.pkgList != null && info.pkgList.length > 0) {
                            return info.pkgList[0];
                        }
                        if (info.processName != null) {
                            return info.processName;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Empty string, not null, when nothing is in the foreground or the lookup fails.
        return "";
    }

    public boolean isWhitelisted(String packageName) {
        return PackageLists.getWhiteList().contains(packageName)
                || PackageLists.getBaseList().contains(packageName);
    }

    /**
     * In the ignore list the boost scan leaves unchecked.
     */
    public boolean isIgnored(String packageName) {
        return IgnoreListManager.getInstance(context.getApplicationContext())
                .getIgnoredPackageList().contains(packageName);
    }

    /**
     * Existing external storage roots, primary first.
     */
    public List<String> getStoragePaths() {
        // A LinkedHashSet keeps insertion order, so the primary root stays first, and it drops the
        // primary when getExternalFilesDirs reports it again.
        Set<String> paths = new LinkedHashSet<String>();
        addRoot(paths, Environment.getExternalStorageDirectory());
        try {
            for (File dir : context.getExternalFilesDirs(null)) {
                if (dir != null) {
                    String path = dir.getAbsolutePath();
                    // Cuts an app-specific path such as /storage/sdcard1/Android/data/pkg/files
                    // back to /storage/sdcard1, the volume root. The index > 0 test keeps whole
                    // any path that begins with /Android/.
                    int index = path.indexOf("/Android/");
                    addRoot(paths, new File(index > 0 ? path.substring(0, index) : path));
                }
            }
        } catch (Throwable e) {
        }
        return new ArrayList<String>(paths);
    }

    private static void addRoot(Set<String> paths, File root) {
        if (root != null && root.isDirectory()) {
            paths.add(root.getAbsolutePath());
        }
    }
}
