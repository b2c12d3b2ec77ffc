/*
 * Carries no fields; subscribers tell it apart only by its type.
 */
package com.gallabex.android.boost.inside.junk.model;

public final class CleanReminderEvent {
}
