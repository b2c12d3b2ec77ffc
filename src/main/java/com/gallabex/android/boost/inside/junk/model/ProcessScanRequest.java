package com.gallabex.android.boost.inside.junk.model;

/**
 * Asks BoostManager to scan the running processes and services.
 */
public class ProcessScanRequest {
}
