/*
 * Collects shared helpers: typed access to SharedPreferences files, the clean and boost
 * timestamps, cached app labels, and process and package lookups. It also installs and removes the
 * launcher shortcut, finds the foreground app from usage events and reads the cached weather text.
 * Every write uses commit, so each put blocks until the value reaches disk. Several methods are
 * thin aliases or return fixed values, so callers can ask through either name.
 */
package com.gallabex.android.boost.common.util;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.util.DisplayMetrics;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.main.MemoryBoostApplication;
import com.gallabex.android.boost.main.ShortCutActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App-wide helpers. Preferences live in one SharedPreferences file per file name; the calls
 * without a file name use "config".
 */
public class AppUtils {
    /**
     * The default file for the boolean flags and the shortcut flag; BoostCountUtils uses the same
     * file name.
     */
    private static final String CONFIG = "config";
    /**
     * A separate file whose keys are package names and whose values are the saved labels.
     */
    private static final String APP_NAMES = "app_names";
    private static final String SHORTCUT_CREATED = "shortcut_created";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private static SharedPreferences appPrefs(Context context) {
        // A separate file named after the package holds the junk-clean and boost timestamps.
        return prefs(context, context.getPackageName() + ".preferences");
    }

    /**
     * The stored value, or the default, as the boxed type asked for; a stored number of another
     * width is converted.
     */
    public static Object getConfigValue(Context context, String file, String key, Class type, Object def) {
        // getAll is used instead of a typed getter, so a value stored with another type is read
        // without a ClassCastException and then converted below.
        Object value = prefs(context, file).getAll().get(key);
        if (value == null) {
            value = def;
        }
        // A number is converted to the asked width. For example, a long 5 written by
        // GgclConfigFetcher and asked for as Integer.class comes back as the Integer 5; a long
        // beyond int range wraps through intValue.
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class) return n.intValue();
            if (type == Long.class) return n.longValue();
            if (type == Float.class) return n.floatValue();
            if (type == Double.class) return n.doubleValue();
        }
        // Any other mismatch falls back to the default: a String asked for as Boolean, or a number
        // asked for as an unlisted type such as Short. A null type skips this check.
        if (value != null && type != null && !type.isInstance(value)) {
            return def;
        }
        return value;
    }

    public static Object getPreference(Context context, String file, String key, Class type, Object def) {
        return getConfigValue(context, file, key, type, def);
    }

    public static void putPreference(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        // The stored type follows the value's runtime type, so getConfigValue can read it back. A
        // Double or any other object is stored as its toString text, and null removes the key.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    public static void putValue(Context context, String file, String key, long value) {
        // The long parameter is boxed as a Long, so this always stores a long.
        putPreference(context, file, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context, CONFIG).getBoolean(key, def);
    }

    public static boolean getConfigBoolean(Context context, String key, boolean def) {
        return getBoolean(context, key, def);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context, CONFIG).edit().putBoolean(key, value).commit();
    }

    public static String getToday() {
        // Locale.US keeps the eight digits ASCII whatever the device locale, while the default
        // time zone decides which day it is.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Stored as a string under last_junkclean_date, which JunkCleaner parses.
     */
    public static long getLastCleanTime(Context context) {
        try {
            // A missing key parses as "0", and text that is not a number also gives 0 through the
            // catch.
            return Long.parseLong(appPrefs(context).getString("last_junkclean_date", "0"));
        } catch (Exception e) {
            return 0;
        }
    }

    public static void saveCleanTime(Context context, long time) {
        // Stored as text rather than a long, matching what getLastCleanTime parses.
        appPrefs(context).edit().putString("last_junkclean_date", String.valueOf(time)).commit();
    }

    public static void setLastBoostTime(Context context, long time) {
        appPrefs(context).edit().putLong("lasttime_mem_boost", time).commit();
    }

    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // A package that is not installed, or any lookup failure, gives an empty string rather
            // than null.
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isSystemPackage(String packageName) {
        try {
            // Uses the application context, so no caller context is needed; an unknown package
            // counts as not a system app.
            ApplicationInfo info = MemoryBoostApplication.appContext.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static void saveAppName(Context context, String packageName, String label) {
        // A null package or label is ignored, so this call never clears a saved name.
        if (packageName != null && label != null) {
            prefs(context, APP_NAMES).edit().putString(packageName, label).commit();
        }
    }

    public static String getAppName(Context context, String packageName) {
        // Returns null when no label was saved, unlike getAppLabel, which returns an empty string.
        return prefs(context, APP_NAMES).getString(packageName, null);
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The result holds the width first, then the height, in pixels of the current display
        // metrics.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Extra gate of the remote hour-window mode; no further local rule applies.
     */
    public static boolean isEnabled(Context context) {
        // Always true, so isShowConditionMet always passes as well.
        return true;
    }

    public static boolean isShowConditionMet(Context context) {
        return isEnabled(context);
    }

    public static void initLocalState(Context context) {
    }

    public static String getPackagePrefix() {
        return "com.gallabex.android.boost";
    }

    public static String getProcessName(Context context) {
        // Matches this process's pid against the running processes. When none matches or the call
        // fails, the package name is returned.
        int pid = Process.myPid();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid && info.processName != null) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
        }
        return context.getPackageName();
    }

    public static String getMainProcessName() {
        // By default the main process takes the package name, so comparing getProcessName with
        // this tells whether code runs in the main process.
        return MemoryBoostApplication.appContext.getPackageName();
    }

    public static String getVersionName() {
        try {
            Context context = MemoryBoostApplication.appContext;
            // Returns an empty string when the package info cannot be read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static Uri getPrivacyUri(Context context) {
        return Uri.parse("https://docs.example/privacy-policy.html");
    }

    public static Uri getMarketUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }

    /**
     * Asks the launcher once for a home icon opening ShortCutActivity; the pref remembers it
     * until removeShortcut.
     */
    public static void createShortcut(Context context) {
        SharedPreferences sp = prefs(context, CONFIG);
        // The flag is set right after the broadcast, whether or not the launcher acts on it, so
        // the launcher is not asked again until removeShortcut clears the flag.
        if (sp.getBoolean(SHORTCUT_CREATED, false)) {
            return;
        }
        Intent intent = shortcutIntent(context, "com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.quickicon));
        // A false "duplicate" extra asks launchers that support it not to add a second icon with
        // the same name.
        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);
        sp.edit().putBoolean(SHORTCUT_CREATED, true).commit();
    }

    /**
     * The package that last moved to the foreground in the usage events since the given time, or
     * null when none did or there is no usage stats service. Needs API 22.
     */
    public static String getLastForegroundPackage(Context context, long since) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        // Events come in time order, so the last MOVE_TO_FOREGROUND seen wins; one Event object is
        // reused for every read.
        UsageEvents events = usm.queryEvents(since, System.currentTimeMillis());
        UsageEvents.Event event = new UsageEvents.Event();
        String last = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            // For example, A comes to the front, then B, then A again: A is returned.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                last = event.getPackageName();
            }
        }
        return last;
    }

    public static void addShortcut(Context context) {
        createShortcut(context);
    }

    public static void removeShortcut(Context context) {
        // The removal intent carries the same name and launch intent as the install, because
        // shortcutIntent builds both.
        context.sendBroadcast(shortcutIntent(context, "com.android.launcher.action.UNINSTALL_SHORTCUT"));
        // Clearing the flag lets createShortcut ask the launcher again.
        prefs(context, CONFIG).edit().putBoolean(SHORTCUT_CREATED, false).commit();
    }

    private static Intent shortcutIntent(Context context, String action) {
        // The icon's launch intent targets ShortCutActivity with ACTION_MAIN, and the icon's name
        // is the boost_finish_clean string.
        Intent launch = new Intent(context.getApplicationContext(), ShortCutActivity.class);
        launch.setAction(Intent.ACTION_MAIN);
        Intent intent = new Intent(action);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.boost_finish_clean));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        return intent;
    }

    public static boolean isGaEnabled() {
        return false;
    }

    /**
     * The weather text WeatherFetcher stores, or "" when none is cached.
     */
    public static String getCachedWeather(Context context) {
        // Reads the same file and key that WeatherFetcher writes.
        return prefs(context, "preference_file_config").getString("weather_info", "");
    }

    public static boolean isNetworkAvailable(Context context) {
        return ConnectivityUtils.isNetworkAvailable(context);
    }
}
