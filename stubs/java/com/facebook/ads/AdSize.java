// Stand-in for the Facebook Audience Network SDK: no network; banner sizes.
package com.facebook.ads;

public class AdSize {
    /**
     * Holds no dimensions, unlike the real 320x50 size.
     */
    public static final AdSize BANNER_320_50 = new AdSize();

    private AdSize() {
    }
}
