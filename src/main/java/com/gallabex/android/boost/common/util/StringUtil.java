/*
 * Small string helpers: an emptiness test that also treats the literal "null" in any letter case
 * as empty, a locale-aware size formatter, and isTargetCountry, which is simply that emptiness
 * test.
 */
package com.gallabex.android.boost.common.util;

import android.content.Context;
import android.text.format.Formatter;

public class StringUtil {

    /**
     * Also true for the literal "null", which LocationInfoBean gives for an unknown country.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0 || "null".equalsIgnoreCase(s);
    }

    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * True while the country is unknown, so the location is fetched before the config.
     */
    public static boolean isTargetCountry(String country) {
        return isEmpty(country);
    }
}
