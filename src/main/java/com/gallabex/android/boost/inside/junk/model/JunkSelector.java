/*
 * Holds a junk node and its position, both changed through setters; position starts at zero and
 * the junk at null.
 */
package com.gallabex.android.boost.inside.junk.model;

@SuppressWarnings("unused")
public final class JunkSelector {

    public JunkSelector() {
        super();
    }

    private int position = 0;
    private BaseJunk junk;

    public final BaseJunk getJunk() {
        return junk;
    }

    public final void setPosition(int pos) {
        position = pos;
    }

    public final void setJunk(BaseJunk junk) {
        this.junk = junk;
    }

    public final int getPosition() {
        return position;
    }

}
