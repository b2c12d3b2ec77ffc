package com.gallabex.android.boost.common.support;

/**
 * Stops a process scan in progress.
 */
public class ScanStopEvent {
}
