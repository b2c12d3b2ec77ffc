/*
 * Holds two int constants, 1 and 2, and a private array of both, all set in the static
 * initializer.
 */
package com.gallabex.android.boost.inside.progress.bean;

import java.io.Serializable;

public class ProcessConstants implements Serializable {
    public static final int first;
    public static final int second;
    private static final int[] values;

    static {
        first = 1;
        second = 2;
        values = (new int[] { first, second });
    }
}
