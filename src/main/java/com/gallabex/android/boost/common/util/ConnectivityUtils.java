/*
 * Reads the active network through ConnectivityManager and answers whether any network, or Wi-Fi
 * in particular, is connected. The boost and clean tip checks are aliases of those two answers.
 */
package com.gallabex.android.boost.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state; the home badges follow it as the lock screen's do: boost with any network,
 * clean with Wi-Fi.
 */
public class ConnectivityUtils {

    /**
     * Returns null when there is no manager, no active network, or the lookup throws; every caller
     * treats null as disconnected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only a connected active network of TYPE_WIFI counts, so with mobile data as the active
        // network this returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isBoostNeeded(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean shouldShowBoostTip(Context context) {
        return isBoostNeeded(context);
    }

    public static boolean isCleanNeeded(Context context) {
        return isWifiConnected(context);
    }

    public static boolean shouldShowCleanTip(Context context) {
        return isCleanNeeded(context);
    }
}
