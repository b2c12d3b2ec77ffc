/*
 * A BaseJunk subclass that adds nothing and carries only the base fields.
 */
package com.gallabex.android.boost.inside.junk.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public final class EmptyJunk extends BaseJunk implements Serializable {

    public EmptyJunk() {
        super();
    }

}
