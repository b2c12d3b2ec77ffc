package com.gallabex.android.boost.inside.junk.model;

/**
 * Starts the junk scan (CleanTask) once the service is ready.
 */
@SuppressWarnings("unused")
public final class ScanStartEvent extends StartCleanTaskEvent {
}
