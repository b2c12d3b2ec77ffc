package com.gallabex.android.boost.inside.junk.model;

/**
 * The local service's answer to ServicePingEvent, sent once BoostManager listens.
 */
public class ServiceReadyEvent {
}
