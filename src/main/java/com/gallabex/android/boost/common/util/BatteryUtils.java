/*
 * Estimates charging speed as minutes per battery percent. AC charging counts as 1; anything else,
 * such as USB, wireless or unplugged, counts as 3.
 */
package com.gallabex.android.boost.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Charging speed in minutes per battery percent.
 */
public class BatteryUtils {
    private static final long AC_RATE = 1;
    private static final long USB_RATE = 3;

    public static long getChargeRate(boolean ac) {
        return ac ? AC_RATE : USB_RATE;
    }

    /**
     * Rate for the charger currently plugged, read from the sticky battery broadcast.
     */
    public static long getChargeRate(Context context) {
        int plugged = 0;
        try {
            // Registering a null receiver only returns the sticky ACTION_BATTERY_CHANGED intent;
            // nothing stays registered.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            }
        } catch (Exception e) {
        }
        // Any failure leaves plugged at 0, so the slower USB rate is returned.
        return getChargeRate(plugged == BatteryManager.BATTERY_PLUGGED_AC);
    }
}
