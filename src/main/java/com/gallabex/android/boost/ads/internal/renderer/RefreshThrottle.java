/*
 * Decides from a timestamp in SharedPreferences whether more than thirty minutes have passed since
 * markRefreshed last ran. Both methods synchronize on the class.
 */
package com.gallabex.android.boost.ads.internal.renderer;

import android.content.Context;
import android.content.SharedPreferences;

public class RefreshThrottle {


    private static final long THIRTY_MINUTES = 1800000;
    private static final String KEY_PREFS = "fb_graes23mn";
    private static final String KEY_REFRESH_TIME = "fb_1002_hp_tm";

    public static synchronized boolean shouldRefresh(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(KEY_PREFS, 0);
        // A missing entry reads as -1, so the first call returns true. A true result stores 0, so
        // later calls also return true until markRefreshed stores the current time.
        long lastRefreshTime = prefs.getLong(KEY_REFRESH_TIME, -1);
        boolean result = false;

        // more than 30 minutes since the last mark
        if (System.currentTimeMillis() - lastRefreshTime > THIRTY_MINUTES) {
            prefs.edit().putLong(KEY_REFRESH_TIME, 0).commit();
            result = true;
        }
        return result;
    }

    public static synchronized void markRefreshed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(KEY_PREFS, 0);
        prefs.edit().putLong(KEY_REFRESH_TIME, System.currentTimeMillis()).commit();
    }
}
