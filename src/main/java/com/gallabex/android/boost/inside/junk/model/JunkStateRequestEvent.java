package com.gallabex.android.boost.inside.junk.model;

/**
 * Asks JunkCleaner for its state; it answers with JunkStateEvent.
 */
@SuppressWarnings("unused")
public class JunkStateRequestEvent {
}
