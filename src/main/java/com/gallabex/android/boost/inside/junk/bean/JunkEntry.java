package com.gallabex.android.boost.inside.junk.bean;

import com.gallabex.android.boost.inside.junk.model.BaseJunk;

/**
 * Pairs a junk node with its row position. The no-argument constructor leaves junk null and
 * position zero.
 */
public class JunkEntry {

    public JunkEntry() {
        super();
    }

    public JunkEntry(BaseJunk junk, int position) {
        super();
        this.junk = junk;
        this.position = position;
    }

    private BaseJunk junk;
    private int position;

    public BaseJunk getJunk() {
        return junk;
    }

    public int getPosition() {
        return position;
    }

}
