/*
 * Exposes a Cache through the CachingService interface, forwarding each call to it and logging the
 * key at debug level on store and remove. One constructor keeps the given cache as is; the other
 * also registers it with an EventAwareManager under a namespace, first wrapping any cache that is
 * not an EventAwareCache in an EventCache that delegates to it, so the field then holds the
 * wrapper.
 */
package nl.sydedex.client.caching.service;

import java.io.IOException;
import java.util.Iterator;

import nl.sydedex.client.api.caching.Cache;
import nl.sydedex.client.api.caching.EventAwareCache;
import nl.sydedex.client.api.event.EventAwareManager;
import nl.sydedex.client.api.service.CachingService;
import nl.sydedex.client.caching.CacheLogger;
import nl.sydedex.client.caching.EventCache;
import nl.sydedex.client.caching.EventCacheConfigBean;

public class CachingServiceImpl implements CachingService {
	
	private Cache cache;
	
	public CachingServiceImpl(Cache cache) {
		this.cache = cache;
	}
	
	public CachingServiceImpl(Cache cache, EventAwareManager eventAwareManager, String namespace) {
		if (cache instanceof EventAwareCache) {
			this.cache = cache;
			// The listener registered here is the same object kept in the field, so later calls go
			// through it.
			eventAwareManager.addListener((EventAwareCache) cache, namespace);
		} else {
			// wrap a plain cache so it can be registered for events
			EventCacheConfigBean ecConfig = new EventCacheConfigBean();
			ecConfig.setDelegate(cache);
			EventAwareCache eventCache = new EventCache(ecConfig);
			this.cache = eventCache;
			eventAwareManager.addListener(eventCache, namespace);
		}
	}
	
	public void store(Object key, Object obj) throws IOException {
        // When debug is enabled, a null key throws NullPointerException here before the cache is
        // reached.
        if(CacheLogger.log.isDebugEnabled()) {       
            CacheLogger.log.debug("Caching object using CacheKey " + key.toString());
        }
        cache.store(key, obj);
	}
	
	public void clear() {
		cache.clear();
	}
	
	public Object get(Object key) {
		return cache.get(key);
	}
	
	public void remove(Object key) {
        if(CacheLogger.log.isDebugEnabled()) {       
            CacheLogger.log.debug("Removing cached entry stored under key " + key.toString());
        }
        cache.remove(key);
	}
	
	public boolean containsKey(Object key) {
		return cache.containsKey(key);
	}
	
	public Iterator memoryKeys() {
		return cache.memoryKeys();
	}
	
	public int memorySize() {
		return cache.memorySize();
	}
	
	public String getStatisticsOverview() {
		return cache.getStatisticsOverview();
	}
}
