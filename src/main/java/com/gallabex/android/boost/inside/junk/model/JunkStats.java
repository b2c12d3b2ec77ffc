/*
 * Size totals, overall and checked, plus a count; JunkMerger updates the totals.
 */
package com.gallabex.android.boost.inside.junk.model;

public final class JunkStats {
    public JunkStats() {
        super();
    }

    public long totalSize;
    public long checkedSize;

    public int count;

}
