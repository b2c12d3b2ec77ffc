package com.gallabex.android.boost.inside.junk.model;

/**
 * Posted by JunkCleanActivity's poller until BoostManager answers.
 */
@SuppressWarnings("unused")
public final class SecondPollEvent extends JunkCheckRequest {

}
