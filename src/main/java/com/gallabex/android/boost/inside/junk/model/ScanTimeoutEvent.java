package com.gallabex.android.boost.inside.junk.model;

/**
 * Posted when the 15 s scan time is up; cancels the running scan.
 */
@SuppressWarnings("unused")
public final class ScanTimeoutEvent extends CancelCleanEvent {

}
