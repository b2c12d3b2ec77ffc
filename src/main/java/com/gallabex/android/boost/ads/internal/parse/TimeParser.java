/*
 * Gives the current hour of day, 0 to 23, from a calendar in the device's default time zone. The
 * singleton holds no state and ignores the context it is given.
 */
package com.gallabex.android.boost.ads.internal.parse;

import android.content.Context;

import java.util.Calendar;

/**
 * The device's local hour, for the hour windows of the remote switches.
 */
public class TimeParser {

    private static TimeParser instance;

    public static synchronized TimeParser getInstance(Context context) {
        if (instance == null) {
            instance = new TimeParser();
        }
        return instance;
    }

    public int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
