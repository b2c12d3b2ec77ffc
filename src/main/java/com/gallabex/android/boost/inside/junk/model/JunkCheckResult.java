package com.gallabex.android.boost.inside.junk.model;

/**
 * BoostManager's answer to JunkCheckRequest.
 */
public final class JunkCheckResult extends SecondReadyEvent {

}
