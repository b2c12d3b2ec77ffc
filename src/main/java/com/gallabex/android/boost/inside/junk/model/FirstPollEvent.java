package com.gallabex.android.boost.inside.junk.model;

/**
 * Posted by JunkCleanActivity's poller until JunkCleaner answers.
 */
@SuppressWarnings("unused")
public final class FirstPollEvent extends JunkStateRequestEvent {
}
