package com.gallabex.android.boost.inside.junk.model;

/**
 * Asks whether the local service is up; the service answers with ServiceReadyEvent.
 */
public class ServicePingEvent {
}
