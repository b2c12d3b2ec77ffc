// Stand-in for the MoPub SDK: argument checks.
package com.mopub.common;

public class Preconditions {
    public static void checkNotNull(Object o) {
        if (o == null) throw new NullPointerException("Parameter cannot be null");
    }
}
