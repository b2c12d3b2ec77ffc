/*
 * Fieldless event type; ScanStartEvent is a subtype of it.
 */
package com.gallabex.android.boost.inside.junk.model;

public class StartCleanTaskEvent {
}
