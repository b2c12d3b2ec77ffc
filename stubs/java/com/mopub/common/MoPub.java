// Stand-in for the MoPub SDK: no network and no location use; the location settings do nothing.
package com.mopub.common;

public class MoPub {
    public enum LocationAwareness { TRUNCATED }

    public static void setLocationAwareness(LocationAwareness value) {
    }

    public static void setLocationPrecision(int value) {
    }
}
