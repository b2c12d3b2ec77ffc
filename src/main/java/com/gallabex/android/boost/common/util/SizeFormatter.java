/*
 * Formats byte counts for display. getUnitType picks KB, MB or GB by threshold, and the int
 * formatSize prints the bare number with one decimal, leaving the unit label to the caller. The
 * long overloads hand off to FileSizeFormatter or the platform Formatter. getCurJunkSize totals
 * the shared ScanHelper's cache map.
 */
package com.gallabex.android.boost.common.util;

import android.content.Context;
import android.text.format.Formatter;

import com.gallabex.android.boost.appmanager.FileSizeFormatter;

import java.io.File;
import java.util.Map;

/**
 * Byte sizes for the boost and unlock-clean screens. Unit types: 1 KB, 2 MB, 3 GB.
 */
public class SizeFormatter {
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    public static int getUnitType(int bytes) {
        // An int tops out near 2 GB, so type 3 covers 1 GB up to that limit.
        if (bytes >= GB) {
            return 3;
        }
        if (bytes >= MB) {
            return 2;
        }
        return 1;
    }

    /**
     * The number alone, in the unit getUnitType gives.
     */
    public static String formatSize(int bytes) {
        switch (getUnitType(bytes)) {
            case 3:
                // For example, 1610612736 bytes is 1.5 GB and prints "1.5". String.format uses the
                // default locale, so some locales print a comma instead.
                return String.format("%.1f", (float) bytes / GB);
            case 2:
                return String.format("%.1f", (float) bytes / MB);
            default:
                // Everything under 1 MB, including 0 and negatives, is printed in KB, so 512 gives
                // "0.5".
                return String.format("%.1f", (float) bytes / KB);
        }
    }

    public static String formatBytes(long bytes) {
        return FileSizeFormatter.format(bytes);
    }

    public static String formatSize(long bytes, Context context) {
        return Formatter.formatFileSize(context, bytes);
    }

    /**
     * App caches found by the last ScanHelper scan, or this app's own cache folders when none
     * has run.
     */
    public static long getCurJunkSize(Context context) {
        long total = 0;
        for (Map.Entry<String, Long> entry : ScanHelper.getInstance().getCacheSizes().entrySet()) {
            total += entry.getValue();
        }
        // Any zero sum triggers the fallback, whether no scan ran or every app reported an empty
        // cache.
        if (total == 0) {
            total = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        }
        return total;
    }

    /**
     * Walks the tree recursively. A directory whose listFiles returns null, such as an unreadable
     * one, adds nothing.
     */
    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }
}
