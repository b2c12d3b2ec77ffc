package com.gallabex.android.boost.inside.junk.model;

/**
 * Tells JunkCleanActivity that BoostManager is registered.
 */
@SuppressWarnings("unused")
public class SecondReadyEvent extends ServiceReadyEvent {
}
