/*
 * Formats a junk group's JunkStats.totalSize with the platform Formatter, whose units follow the
 * context's configuration. A null context returns the given text unchanged, just as a missing
 * group does.
 */
package com.gallabex.android.boost.common.util;

import android.content.Context;
import android.text.format.Formatter;

import com.gallabex.android.boost.inside.junk.model.JunkMerger;
import com.gallabex.android.boost.inside.junk.model.JunkStats;

public class GroupSizeFormatter {

    /**
     * The group's total size; the current text stays while the group holds no totals.
     */
    public static String format(JunkMerger group, String currentText, Context context) {
        if (group == null || !(group.getValue() instanceof JunkStats) || context == null) {
            return currentText;
        }
        return Formatter.formatFileSize(context, ((JunkStats) group.getValue()).totalSize);
    }
}
