package nl.sydedex.client.caching;

import nl.sydedex.client.api.caching.Cache;

/** 
 * Interface for configuration of EventCache. Gives direction to the delegate cache.
 * 
 */
public interface EventCacheConfig {

	/**
	 * Returns the delegate to use.
	 * 
	 * @return   the delegate cache 
	 */
	public Cache getDelegate();
}
