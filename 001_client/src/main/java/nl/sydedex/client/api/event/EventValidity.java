package nl.sydedex.client.api.event;

import nl.sydedex.client.api.caching.SourceValidity;

/**
 * Validity that ends when its event arrives.
 */
public interface EventValidity extends SourceValidity {

    NamedEvent getEvent();
}
