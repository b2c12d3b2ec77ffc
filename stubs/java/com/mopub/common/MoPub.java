// Stand-in for the MoPub SDK: no network; location settings are only kept.
package com.mopub.common;

public class MoPub {
    public enum LocationAwareness { NORMAL, TRUNCATED, DISABLED }

    private static LocationAwareness awareness = LocationAwareness.NORMAL;
    private static int precision = 6;

    public static void setLocationAwareness(LocationAwareness value) {
        awareness = value;
    }

    public static void setLocationPrecision(int value) {
        precision = value;
    }
}
