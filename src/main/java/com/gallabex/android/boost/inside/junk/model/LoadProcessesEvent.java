package com.gallabex.android.boost.inside.junk.model;

/**
 * The phone boost screen's scan request; BoostManager hears it as a ProcessScanRequest.
 */
public class LoadProcessesEvent extends ProcessScanRequest {
}
