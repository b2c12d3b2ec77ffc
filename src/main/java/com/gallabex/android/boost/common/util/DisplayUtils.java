/*
 * Converts density-independent pixels to pixels, rounding to nearest by adding 0.5 before
 * truncation.
 */
package com.gallabex.android.boost.common.util;

import android.content.res.Resources;

public class DisplayUtils {

    public static int dpToPx(float dp, Resources resources) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
