/*
 * Answers memory and storage questions in bytes, each with a fallback chain so a value comes back
 * even when a source fails. Total RAM tries ActivityManager, then MemTotal from /proc/meminfo,
 * then the VM's maxMemory. Available RAM tries ActivityManager, then MemAvailable, then MemFree
 * plus Cached, and is capped at the total. Storage uses the data partition, falling back to the
 * root; process memory tries PSS, then VmRSS, then the resident page count in statm.
 */
package com.gallabex.android.boost.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;

import com.gallabex.android.boost.main.MemoryBoostApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * Memory and storage sizes in bytes. RAM comes from ActivityManager.MemoryInfo, or /proc/meminfo
 * when that gives no total; totals are never 0.
 */
public class MemoryUtils {

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            // A zero totalMem is treated as no answer, so callers move on to /proc instead of
            // trusting an unfilled struct.
            return info.totalMem > 0 ? info : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A "Key:  123 kB" value of the file, in bytes; 0 when absent or unreadable.
     */
    private static long readKb(String path, String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                // Matches the key together with its colon, so "Cached" cannot match "SwapCached".
                // A line "MemTotal:  3882156 kB" gives 3882156 * 1024 = 3975327744.
                if (line.startsWith(key + ":")) {
                    String[] parts = line.substring(key.length() + 1).trim().split("\\s+");
                    return Long.parseLong(parts[0]) * 1024L;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public static long getTotalMemory() {
        ActivityManager.MemoryInfo info = memoryInfo(MemoryBoostApplication.appContext);
        if (info != null) {
            return info.totalMem;
        }
        long total = readKb("/proc/meminfo", "MemTotal");
        // Math.max with 1 keeps the total above zero, so callers can divide by it.
        return total > 0 ? total : Math.max(Runtime.getRuntime().maxMemory(), 1);
    }

    public static long getAvailableMemory() {
        return getAvailableMemory(MemoryBoostApplication.appContext);
    }

    public static long getAvailableMemory(Context context) {
        long available;
        ActivityManager.MemoryInfo info = memoryInfo(context);
        if (info != null) {
            available = info.availMem;
        } else {
            available = readKb("/proc/meminfo", "MemAvailable");
            if (available == 0) {
                // When MemAvailable is absent, MemFree plus Cached stands in for it.
                available = readKb("/proc/meminfo", "MemFree") + readKb("/proc/meminfo", "Cached");
            }
        }
        // Capped at the total, so a used share computed from the two never goes below zero.
        return Math.min(available, getTotalMemory());
    }

    private static File storageDir() {
        File dir = Environment.getDataDirectory();
        // Falls back to the root when the data directory is missing or reports no size, so the
        // storage figures do not rest on a 0.
        if (dir == null || dir.getTotalSpace() <= 0) {
            dir = new File("/");
        }
        return dir;
    }

    public static long getTotalStorage() {
        return Math.max(storageDir().getTotalSpace(), 1);
    }

    public static long getFreeStorage() {
        return storageDir().getFreeSpace();
    }

    /**
     * PSS of the process, else its resident size from /proc; 0 only when nothing answers.
     */
    public static long getProcessMemory(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
            if (infos != null && infos.length > 0 && infos[0] != null && infos[0].getTotalPss() > 0) {
                // getTotalPss reports kilobytes, hence the multiplication by 1024.
                return infos[0].getTotalPss() * 1024L;
            }
        } catch (Throwable e) {
        }
        long rss = readKb("/proc/" + pid + "/status", "VmRSS");
        if (rss > 0) {
            return rss;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/statm"));
            // The second statm field counts resident pages, taken as 4096 bytes each, so 2500
            // pages gives 10240000 bytes.
            return Long.parseLong(reader.readLine().trim().split("\\s+")[1]) * 4096L;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static String getDefaultCountry() {
        return Locale.getDefault().getCountry();
    }
}
