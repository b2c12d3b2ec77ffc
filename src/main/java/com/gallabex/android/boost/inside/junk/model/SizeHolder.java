/*
 * Wraps one mutable long size value, set at construction.
 */
package com.gallabex.android.boost.inside.junk.model;

public class SizeHolder {
    public long size;

    public SizeHolder(long size) {
        super();
        this.size = size;
    }
}
