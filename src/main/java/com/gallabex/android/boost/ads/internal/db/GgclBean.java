package com.gallabex.android.boost.ads.internal.db;

/**
 * One placement: an ad of a network (partner) in a format (style) for a screen position.
 */
public class GgclBean {

    public int position;
    public int partner;
    public int style;

    public GgclBean(int position, int partner, int style) {
        this.position = position;
        this.partner = partner;
        this.style = style;
    }
}
