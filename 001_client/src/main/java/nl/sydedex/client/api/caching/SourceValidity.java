package nl.sydedex.client.api.caching;

import java.io.Serializable;

/**
 * Marker for what a cached response stays valid on.
 */
public interface SourceValidity extends Serializable {
}
