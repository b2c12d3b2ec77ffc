package com.gallabex.android.boost.inside.junk.model;

/**
 * Posted by CleanTask when its scan has ended.
 */
public final class CleanTaskFinishedEvent {
}
