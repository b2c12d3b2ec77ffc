package com.gallabex.android.boost.inside.junk.model;

/**
 * Final and has no members, so it carries no state.
 */
@SuppressWarnings("unused")
public final class JunkTag {
}
