package com.gallabex.android.boost.inside.junk.model;

/**
 * Starts the process scan that fills the memory group; it ends with IntHolder(1).
 */
public final class ClipboardScanEvent extends ProcessScanRequest {

}
