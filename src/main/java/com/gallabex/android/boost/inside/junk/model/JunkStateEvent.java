package com.gallabex.android.boost.inside.junk.model;

/**
 * JunkCleaner's answer to JunkStateRequestEvent.
 */
@SuppressWarnings("unused")
public final class JunkStateEvent extends FirstReadyEvent {
}
