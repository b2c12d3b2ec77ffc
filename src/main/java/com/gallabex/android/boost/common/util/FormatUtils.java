/*
 * Formats an int size by handing it to FileSizeFormatter.format.
 */
package com.gallabex.android.boost.common.util;

import com.gallabex.android.boost.appmanager.FileSizeFormatter;

public class FormatUtils {

    public static String formatSize(int size) {
        return FileSizeFormatter.format(size);
    }
}
