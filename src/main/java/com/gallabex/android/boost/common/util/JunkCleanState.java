/*
 * A process-wide flag, volatile so a write on one thread is seen by readers on others.
 */
package com.gallabex.android.boost.common.util;

/**
 * Set once the junk screen has cleaned, so late process rows are no longer added.
 */
public class JunkCleanState {
    public static volatile boolean cleaned = false;
}
