package com.gallabex.android.boost.inside.junk.bean;

import com.gallabex.android.boost.inside.junk.model.BaseJunk;

/**
 * Pairs a junk node with a count. The no-argument constructor leaves junk null and count zero.
 */
public class JunkEntry {

    public JunkEntry() {
        super();
    }

    public JunkEntry(BaseJunk junk, int count) {
        super();
        this.junk = junk;
        this.count = count;
    }

    private BaseJunk junk;
    private int count;

    public BaseJunk getJunk() {
        return junk;
    }

    public int getCount() {
        return count;
    }

}
