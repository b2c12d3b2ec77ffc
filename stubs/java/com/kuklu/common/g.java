// Stand-in for the Kuklu ads SDK (obfuscated names kept as called): argument check.
package com.kuklu.common;

public class g {
    public static void a(Object o) {
        if (o == null) throw new NullPointerException("Parameter cannot be null");
    }
}
