package com.gallabex.android.boost.inside.junk.model;

/**
 * Declares no members, so subclasses inherit nothing from it.
 */
@SuppressWarnings("unused")
public class JunkNodeBase {
}
