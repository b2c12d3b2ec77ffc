/*
 * Stores and reads the finished-boost count as an int under boost_count, in the same "config" file
 * AppUtils uses. A count never set reads as 0.
 */
package com.gallabex.android.boost.common.util;

import android.content.Context;

/**
 * Number of finished phone boosts, kept in the "config" preferences.
 */
public class BoostCountUtils {
    private static final String KEY = "boost_count";

    public static boolean isCountEnabled(Context context) {
        return true;
    }

    public static int getBoostCount(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt(KEY, 0);
    }

    public static void setBoostCount(Context context, int count) {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt(KEY, count).commit();
    }
}
