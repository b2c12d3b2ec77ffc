package com.gallabex.android.boost.inside.junk.model;

/**
 * Tells JunkCleanActivity that JunkCleaner is registered.
 */
@SuppressWarnings("unused")
public class FirstReadyEvent {
}
