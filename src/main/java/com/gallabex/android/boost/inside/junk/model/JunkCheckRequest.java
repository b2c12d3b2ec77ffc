package com.gallabex.android.boost.inside.junk.model;

/**
 * Asks BoostManager whether it is registered; it answers with JunkCheckResult.
 */
@SuppressWarnings("unused")
public class JunkCheckRequest {
}
