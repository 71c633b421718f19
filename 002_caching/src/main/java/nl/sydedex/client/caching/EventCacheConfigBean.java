package nl.sydedex.client.caching;

import nl.sydedex.client.api.caching.Cache;

/**
 * Simple, bean-pattern conformant EventCacheConfig implementation.
 * 
 * 
 */
public class EventCacheConfigBean implements EventCacheConfig {

	/**
	 * Stays null until setDelegate is called; any EventCache operation before that fails.
	 */
	private Cache delegate;

	/**
	 * Get delegate
	 * 
	 * @return
	 */
	public Cache getDelegate() {
		return delegate;
	}

	/**
	 * Set delegate
	 * 
	 * @param delegate
	 */
	public void setDelegate(Cache delegate) {
		this.delegate = delegate;
	}

}
