/*
 * Base node of the junk tree: an untyped value payload, a selected flag, and a type code that
 * starts at zero.
 */
package com.gallabex.android.boost.inside.junk.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class BaseJunk implements Serializable {

    Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean selected = false;

    public int type = 0;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
