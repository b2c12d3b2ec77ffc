/*
 * Junk node with two child lists: junks holds every child, and visibleJunks mirrors it while
 * attached is true. close empties the visible list and detaches; refresh reattaches and appends
 * all of junks, which rebuilds the visible list after a close.
 */
package com.gallabex.android.boost.inside.junk.model;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class JunkGroup extends BaseJunk {

    public boolean attached = true;
    public List<BaseJunk> junks = new ArrayList<>();

    public void addJunk(BaseJunk junk) {
        junks.add(junk);
        if (attached) {
            visibleJunks.add(junk);
        }
    }

    /**
     * The same index goes into both lists, which holds up because they contain the same items
     * while attached.
     */
    public void addJunkAt(BaseJunk junk, int position) {
        junks.add(position, junk);
        if (attached) {
            visibleJunks.add(position, junk);
        }
    }

    public void clearJunks() {
        junks.clear();
        if (attached) {
            visibleJunks.clear();
        }
    }

    protected List visibleJunks = new ArrayList();

    public List getVisibleJunks() {
        return visibleJunks;
    }

    /**
     * Empties the visible list but keeps junks, so refresh can restore it.
     */
    public void close() {
        attached = false;
        visibleJunks.clear();
    }

    public List<BaseJunk> getJunks() {
        return junks;
    }

    public void refresh() {
        attached = true;
        visibleJunks.addAll(junks);
    }

}
