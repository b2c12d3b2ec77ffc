/*
 * A JunkList whose addEntry appends a JunkSubItem through addItem, which also mirrors it while
 * collecting.
 */
package com.gallabex.android.boost.inside.junk.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public final class JunkAppGroup extends JunkList implements Serializable {
    public JunkAppGroup() {
        super();
    }

    public final void addEntry(JunkSubItem item) {
        addItem(item);
    }

}
