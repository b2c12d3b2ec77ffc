/*
 * Stores one text string, written through setText.
 */
package com.gallabex.android.boost.inside.junk.model;

@SuppressWarnings("unused")
public final class JunkLabel {

    public JunkLabel() {
        super();
    }

    private String text;

    public final void setText(String text) {
        this.text = text;
    }

}
