package com.gallabex.android.boost.ads.external.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.gallabex.android.boost.ads.external.config.RemoteConfigKeys;
import com.gallabex.android.boost.main.MemoryBoostApplication;

/**
 * Remote values (written by GgclConfigFetcher) live in REMOTE_FILE, user switches and local times
 * in LOCAL_FILE. Numbers are stored as long, times in ms, intervals in seconds.
 */
public class AdPreferences {

    public static final String REMOTE_FILE = "preference_file_config";
    public static final String LOCAL_FILE = "ad_preferences";

    /** Mode 2: the user's own switch decides, and the setting row is shown. */
    private static final String USER_DECIDES = "2,0,24,1,1";
    private static final long RECENT_UNLOCK_MS = 60 * 1000L;

    private static SharedPreferences remote(Context context) {
        return context.getSharedPreferences(REMOTE_FILE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences local(Context context) {
        return context.getSharedPreferences(LOCAL_FILE, Context.MODE_PRIVATE);
    }

    private static String str(SharedPreferences sp, String key, String def) {
        try {
            return sp.getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    private static long num(SharedPreferences sp, String key, long def) {
        try {
            return sp.getLong(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    private static boolean bool(SharedPreferences sp, String key, boolean def) {
        try {
            return sp.getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    private static void putLong(Context context, String key, long value) {
        local(context).edit().putLong(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        local(context).edit().putBoolean(key, value).apply();
    }

    // Remote switch strings, "showCount,clickCount,hours,minInterval,enabled"
    public static String getRemoteLockState(Context context) {
        return str(remote(context), "remote_lock_state", USER_DECIDES);
    }

    public static String getRemoteUnlockState(Context context) {
        return str(remote(context), "remote_unlock_state", USER_DECIDES);
    }

    public static String getRemoteShortcutState(Context context) {
        return str(remote(context), "remote_shortcut_state", USER_DECIDES);
    }

    public static String getRemoteNotifyBarState(Context context) {
        return str(remote(context), "remote_notifybar_state", USER_DECIDES);
    }

    public static String getRemoteApkCleanState(Context context) {
        return str(remote(context), "remote_apkclean_state", USER_DECIDES);
    }

    public static String getFrequencyConfig(Context context) {
        return getRemoteApkCleanState(context);
    }

    public static String getRemoteInterstitialState(Context context) {
        return str(remote(context), "remote_interstitial_state", "");
    }

    public static int getRemoteIsobfState(Context context) {
        return (int) num(remote(context), "remote_isobf_state", 0);
    }

    public static String getRemoteApnoState(Context context) {
        return str(remote(context), "remote_apno_state", "");
    }

    public static String getRemoteApidState(Context context) {
        return str(remote(context), "remote_apid_state", "");
    }

    public static int getRemoteCacheState(Context context) {
        return (int) num(remote(context), "remote_cache_state", 0);
    }

    public static int getLockHitCount(Context context) {
        return (int) num(remote(context), "remote_lock_hit_count", 0);
    }

    public static boolean isRemoteOutShown(Context context) {
        return bool(remote(context), "remote_out_shown", false);
    }

    public static long getUnlockTimeInterval(Context context) {
        return num(remote(context), "remote_unlock_interval", 3600);
    }

    public static int getUnlockShowTime(Context context) {
        return (int) num(remote(context), "remote_unlock_show_time", 0);
    }

    public static int getAdClickZone(Context context, int position) {
        return (int) num(remote(context), "remote_ad_click_zone_" + position, 1);
    }

    public static long getAdReqInterval(Context context, int position) {
        return num(remote(context), "remote_ad_req_interval_" + position, 0);
    }

    // Phone, SMS, Wi-Fi, weather and screenshot screens
    public static boolean isRemotePhoneOpen(Context context) {
        return bool(remote(context), RemoteConfigKeys.phoneOpenStateKey, false);
    }

    public static long getPhoneInterval(Context context) {
        return num(remote(context), RemoteConfigKeys.remotePhoneIntervalTimeKey, 3600);
    }

    public static boolean isRemotePhoneAdOpen(Context context) {
        return bool(remote(context), RemoteConfigKeys.phoneIntOpenStateKey, false);
    }

    public static boolean isRemoteSmsOpen(Context context) {
        return bool(remote(context), RemoteConfigKeys.smsOpenStateKey, false);
    }

    public static boolean isWifiServerOpen(Context context) {
        return bool(remote(context), RemoteConfigKeys.wifiOpenStateKey, false);
    }

    public static int getWifiIntervalTime(Context context) {
        return (int) num(remote(context), RemoteConfigKeys.remoteWifiIntervalTimeKey, 3600);
    }

    public static boolean isWifiAdOpen(Context context) {
        return bool(remote(context), RemoteConfigKeys.wifiIntOpenStateKey, false);
    }

    public static boolean isWeatherServerOpen(Context context) {
        return bool(remote(context), RemoteConfigKeys.weatherOpenStateKey, false);
    }

    public static boolean isWeatherServiceEnabled(Context context) {
        return isWeatherServerOpen(context);
    }

    public static long getWeatherIntervalTime(Context context) {
        return num(remote(context), RemoteConfigKeys.remoteWeatherIntervalTimeKey, 3600);
    }

    public static boolean isWeatherAdOpen(Context context) {
        return bool(remote(context), RemoteConfigKeys.weatherIntOpenStateKey, false);
    }

    public static boolean isRemoteScreenShotOpen(Context context) {
        return bool(remote(context), RemoteConfigKeys.screenshotOpenStateKey, false);
    }

    public static long getScreenShotInterval(Context context) {
        return num(remote(context), RemoteConfigKeys.remoteScreenshotIntervalTimeKey, 3600);
    }

    public static boolean isRemoteScreenShotAdOpen(Context context) {
        return bool(remote(context), RemoteConfigKeys.screenshotIntOpenStateKey, false);
    }

    public static long getPhoneLastShowTime(Context context) {
        return num(local(context), RemoteConfigKeys.localPhoneIntervalKey, 0);
    }

    public static void setPhoneLastShowTime(Context context, long time) {
        putLong(context, RemoteConfigKeys.localPhoneIntervalKey, time);
    }

    public static long getWifiLastShowTime(Context context) {
        return num(local(context), RemoteConfigKeys.localWifiIntervalKey, 0);
    }

    public static void setWifiLastShowTime(Context context, long time) {
        putLong(context, RemoteConfigKeys.localWifiIntervalKey, time);
    }

    public static long getScreenShotLastShowTime(Context context) {
        return num(local(context), RemoteConfigKeys.localScreenshotIntervalKey, 0);
    }

    public static void setScreenShotLastShowTime(Context context, long time) {
        putLong(context, RemoteConfigKeys.localScreenshotIntervalKey, time);
    }

    // User switches
    public static boolean loadUserLockState(Context context) {
        return bool(local(context), "user_lock_state", false);
    }

    public static void setUserLockState(Context context, boolean on) {
        putBoolean(context, "user_lock_state", on);
    }

    public static boolean isLocalUnlockState(Context context) {
        return bool(local(context), "local_unlock_state", false);
    }

    public static void setLocalUnlockState(Context context, boolean on) {
        putBoolean(context, "local_unlock_state", on);
    }

    public static boolean isUserShortcutState(Context context) {
        return bool(local(context), "user_shortcut_state", false);
    }

    public static void setUserShortcutState(Context context, boolean on) {
        putBoolean(context, "user_shortcut_state", on);
    }

    public static boolean isUserNotifyBarState(Context context) {
        return bool(local(context), "user_notifybar_state", true);
    }

    public static void setUserNotifyBarState(Context context, boolean on) {
        putBoolean(context, "user_notifybar_state", on);
    }

    public static boolean isUserApkCleanState(Context context) {
        return bool(local(context), "user_apkclean_state", false);
    }

    public static void setUserApkCleanState(Context context, boolean on) {
        putBoolean(context, "user_apkclean_state", on);
    }

    public static boolean isShowAd(Context context) {
        return isUserApkCleanState(context);
    }

    // Local state
    public static long getInstallTime(Context context) {
        return num(local(context), "install_time", 0);
    }

    public static void setInstallTime(Context context, long time) {
        putLong(context, "install_time", time);
    }

    public static void setUnlockTime(Context context, long time) {
        putLong(context, "unlock_time", time);
    }

    public static boolean isRecentlyUnlocked(Context context) {
        return System.currentTimeMillis() - num(local(context), "unlock_time", 0) < RECENT_UNLOCK_MS;
    }

    public static void setUnlockTimeInterval(Context context, long time) {
        putLong(context, "unlock_show_time", time);
    }

    public static long getUnlockTimeIntervalRaw(Context context) {
        return num(local(context), "unlock_show_time", -1);
    }

    public static boolean isLockActState(Context context) {
        return bool(local(context), "lock_act_state", false);
    }

    public static void setLockActState(Context context, boolean on) {
        putBoolean(context, "lock_act_state", on);
    }

    public static void applyKeyguardLock(Context context, boolean locked) {
        putBoolean(context, "keyguard_lock", locked);
    }

    /** Counts one more display for the network (2 Facebook, 3 AdMob) and returns the count. */
    public static int getAdShowCount(int partner) {
        Context context = MemoryBoostApplication.appContext;
        if (context == null) {
            return 0;
        }
        long count = num(local(context), "ad_show_count_" + partner, 0) + 1;
        putLong(context, "ad_show_count_" + partner, count);
        return (int) count;
    }

    public static String getAndroidId(Context context) {
        String id = str(local(context), "android_id", "");
        if (id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null) {
                id = "";
            }
            local(context).edit().putString("android_id", id).apply();
        }
        return id;
    }
}
