package com.gallabex.android.boost.ads.internal.otherapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gallabex.android.boost.ads.external.config.RemoteConfigKeys;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.common.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the full-screen ad 2003 when the user enters an app of the remote whitelist and 2004 when
 * the user leaves one, each at most once per its remote interval. Does nothing while both remote
 * switches are off. Remote values: switches boolean, intervals long seconds, whitelist
 * comma-separated package names.
 */
public class OtherAppAdManager {
    private static final int ENTER_POSITION = 2003;
    private static final int EXIT_POSITION = 2004;
    private static final long POLL_MS = 2000;
    private static OtherAppAdManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean running;
    private String foreground;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!isEnabled(context)) {
                running = false;
                return;
            }
            check();
            handler.postDelayed(this, POLL_MS);
        }
    };

    private OtherAppAdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OtherAppAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new OtherAppAdManager(context);
        }
        return instance;
    }

    public static boolean shouldShow(Context context) {
        return isEnabled(context);
    }

    public static boolean isEnabled(Context context) {
        return remote(context, RemoteConfigKeys.enterAppAdKey, false)
                || remote(context, RemoteConfigKeys.exitAppAdKey, false);
    }

    public static void onUserPresent(Context context) {
        if (isEnabled(context)) {
            OtherAppAdManager manager = getInstance(context);
            manager.init(context);
            manager.start();
        }
    }

    /** The first whitelisted app other than this one, or "" when none is listed. */
    public static String getTargetPackage(Context context) {
        for (String pkg : whitelist(context)) {
            if (!pkg.equals(context.getPackageName())) {
                return pkg;
            }
        }
        return "";
    }

    /** Whether the package is installed. */
    public static boolean containsPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void load(Context context) {
        init(context);
    }

    /** Preloads the ads of the switches that are on. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (remote(context, RemoteConfigKeys.enterAppAdKey, false)) {
            AdCacheService.preload(ENTER_POSITION);
        }
        if (remote(context, RemoteConfigKeys.exitAppAdKey, false)) {
            AdCacheService.preload(EXIT_POSITION);
        }
    }

    public void show() {
        start();
    }

    /** Starts watching the foreground app; stops by itself once both switches are off. */
    public void start() {
        if (running || !isEnabled(context)) {
            return;
        }
        running = true;
        foreground = null;
        handler.post(poll);
    }

    private void check() {
        String current = currentPackage();
        if (current == null || current.equals(foreground)
                || current.equals(context.getPackageName())) {
            return;
        }
        String previous = foreground;
        foreground = current;
        List<String> list = whitelist(context);
        if (previous != null && list.contains(previous)) {
            showIfDue(EXIT_POSITION, RemoteConfigKeys.exitAppAdKey, RemoteConfigKeys.exitAppAdIntervalKey);
        } else if (list.contains(current)) {
            showIfDue(ENTER_POSITION, RemoteConfigKeys.enterAppAdKey, RemoteConfigKeys.enterAppAdIntervalKey);
        }
    }

    private void showIfDue(final int position, String switchKey, String intervalKey) {
        if (!remote(context, switchKey, false)) {
            return;
        }
        SharedPreferences local = context.getSharedPreferences(AdPreferences.LOCAL_FILE, Context.MODE_PRIVATE);
        String shownKey = "local_other_app_shown_" + position;
        long interval = remote(context, intervalKey, 3600L);
        if (System.currentTimeMillis() - local.getLong(shownKey, 0) <= interval * 1000) {
            return;
        }
        boolean shown = AdCacheService.showAd(position, context, new AdManager.CacheCallback() {
            @Override
            public void onCached() {
                AdCacheService.release(position);
                AdCacheService.preload(position);
            }
        });
        if (shown) {
            local.edit().putLong(shownKey, System.currentTimeMillis()).apply();
        } else {
            AdCacheService.preload(position);
        }
    }

    /** The app that last came to the foreground in the past minute, or null. */
    private String currentPackage() {
        if (Build.VERSION.SDK_INT < 22) {
            return null;
        }
        return AppUtils.getLastForegroundPackage(context, System.currentTimeMillis() - 60 * 1000);
    }

    private static List<String> whitelist(Context context) {
        List<String> list = new ArrayList<>();
        for (String pkg : remote(context, RemoteConfigKeys.otherAppWhitelistKey, "").split(",")) {
            if (pkg.trim().length() > 0) {
                list.add(pkg.trim());
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <T> T remote(Context context, String key, T def) {
        Object value = context.getSharedPreferences(AdPreferences.REMOTE_FILE, Context.MODE_PRIVATE).getAll().get(key);
        if (value != null && value.getClass() == def.getClass()) {
            return (T) value;
        }
        return def;
    }
}
