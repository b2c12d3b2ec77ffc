package com.gallabex.android.boost.ads.external.prefs;

import android.util.Log;

/**
 * Utility class used to log debug events.
 */
public class DebugLog {

    /**
     * No setter exists, so logError prints only if this field is edited.
     */
    private static boolean enabled = false;

    /** print the log */
    public static void logError(String tag, String error) {
        if (isEnabled()) {
            Log.e(tag, error);
        }
    }

    private static boolean isEnabled() {
        return enabled;
    }

}
