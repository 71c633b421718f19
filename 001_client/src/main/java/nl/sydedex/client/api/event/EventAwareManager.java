package nl.sydedex.client.api.event;

import nl.sydedex.client.api.caching.EventAwareCache;

/**
 * Hands the repository's change events to the caches registered for the event's namespace.
 */
public interface EventAwareManager {

    void addListener(EventAwareCache cache, String namespace);
}
