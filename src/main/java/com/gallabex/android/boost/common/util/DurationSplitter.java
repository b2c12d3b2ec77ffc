/*
 * Splits a minute count into whole hours and leftover minutes, so 135 gives {2, 15}.
 */
package com.gallabex.android.boost.common.util;

public class DurationSplitter {

    /**
     * Minutes to {hours, minutes}.
     */
    public static long[] split(long minutes) {
        return new long[]{minutes / 60, minutes % 60};
    }
}
