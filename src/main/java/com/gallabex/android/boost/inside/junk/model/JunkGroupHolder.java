/*
 * Wraps a single JunkAppGroup reference, which getGroup returns.
 */
package com.gallabex.android.boost.inside.junk.model;

@SuppressWarnings("unused")
public final class JunkGroupHolder {
    private JunkAppGroup group;

    public JunkGroupHolder() {
        super();
    }

    public final JunkAppGroup getGroup() {
        return group;
    }

}
