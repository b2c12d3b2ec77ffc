/*
 * Reads the battery temperature from the sticky ACTION_BATTERY_CHANGED intent, which
 * registerReceiver with a null receiver returns without registering anything.
 */
package com.gallabex.android.boost.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DeviceUtil {

    /**
     * Battery temperature in whole degrees from the sticky battery broadcast (tenths scaled down
     * to at most 100, as BatteryMonitor does); 0 when unknown.
     */
    public static int readTemperature(Context context) {
        int temperature = 0;
        try {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                temperature = battery.getIntExtra("temperature", 0);
            }
        } catch (Exception e) {
        }
        // Divides by 10 until the value is at most 100: 325 becomes 32, and 1200 becomes 120 and
        // then 12.
        while (temperature > 100) {
            temperature /= 10;
        }
        return temperature;
    }
}
