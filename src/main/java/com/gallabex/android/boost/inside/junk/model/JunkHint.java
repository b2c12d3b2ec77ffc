package com.gallabex.android.boost.inside.junk.model;

/**
 * Final and has no members, so it carries no state.
 */
public final class JunkHint {

}
