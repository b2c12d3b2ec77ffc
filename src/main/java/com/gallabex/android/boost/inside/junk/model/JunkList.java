/*
 * Junk node storing items; addItem also copies each item into visibleItems while collecting is
 * true, and collecting starts false.
 */
package com.gallabex.android.boost.inside.junk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class JunkList extends BaseJunk implements Serializable {

    List items = new ArrayList();

    public List getItems() {
        return items;
    }

    public void addItem(Object item) {
        items.add(item);
        if (collecting) {
            visibleItems.add(item);
        }
    }

    boolean collecting = false;
    List visibleItems = new ArrayList();

}
