package com.gallabex.android.boost.common.support;

/**
 * Posted when the user leaves the boost screen, so a scan still running stops.
 */
public class ReturnEvent extends ScanStopEvent {
}
