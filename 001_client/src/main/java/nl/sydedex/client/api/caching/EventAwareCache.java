package nl.sydedex.client.api.caching;

import nl.sydedex.client.api.event.NamedEvent;

/**
 * A cache that drops the entries whose validity depends on an event when that event arrives.
 */
public interface EventAwareCache extends Cache {

    void processEvent(NamedEvent event);
}
