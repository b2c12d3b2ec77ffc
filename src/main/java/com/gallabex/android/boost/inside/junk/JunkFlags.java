/*
 * Process-wide static flags telling whether a junk scan or a clean is running.
 */
package com.gallabex.android.boost.inside.junk;

public class JunkFlags {
    public static boolean scanning = false;

    public static boolean cleaning = false;
}
