package nl.sydedex.client.caching;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;

import nl.sydedex.client.api.caching.Cache;
import nl.sydedex.client.api.caching.CachedResponse;
import nl.sydedex.client.api.caching.EventAwareCache;
import nl.sydedex.client.api.caching.SourceValidity;
import nl.sydedex.client.api.event.EventValidity;
import nl.sydedex.client.api.event.NamedEvent;

/**
 * Simple EventAwareCache implementation, which delegates the basic operations to a delegate implementation and subscribes
 * to all events which are released by sources in cached objects. 
 * <br>
 * Every instances has its own EventRegistry instance to hold all registration sfor EventValidity-objects and keys of cached objects.
 * The configuration is held by an instance of {@link EventCacheConfig}-implementation, whose reference will be hold after creation
 * of an EventCache instance. 
 * 
 */
public class EventCache implements EventAwareCache {

	/**
	 * The delegate is read from this config on every call, so a delegate swapped in the config
	 * takes effect at once, while the registry keeps the keys it already holds.
	 */
	private EventCacheConfig config;
	private EventRegistry eventRegistry;
	
	/**
	 * Constructor with EventCacheConfig.
	 * @param config
	 */
	public EventCache(EventCacheConfig config) {
		this.config = config;
		this.eventRegistry = new EventRegistry();
	}

	/** 
	 * @see nl.sydedex.client.api.caching.EventAwareCache#processEvent(nl.sydedex.client.api.event.NamedEvent)
	 */
	public void processEvent(NamedEvent e) {
		if (e!=null) {
			// Registrations are not removed after the event fires, so the same event later removes
			// these keys again if they are still reachable.
			Serializable[] keys = this.eventRegistry.keysForEvent(e);
			if (keys == null) {
				return;
			}
			for (int i = 0; i < keys.length; i++) {	
				if (keys[i] != null) {
					this.getDelegate().remove(keys[i]);
				}
			}
		}
	}
	
	/**
	 * Get the cachedObject for the given key from the delegate.
	 * @param key
	 * @return Cached object or null
	 */
	public Object get(Object key) {
		// Only the response inside a CachedResponse is returned, although store keeps the whole
		// wrapper in the delegate.
		Object obj = this.getDelegate().get(key);
		if (obj != null && obj instanceof CachedResponse) {
			return ((CachedResponse)obj).getResponse();
		}
		return obj;
	}

	/**
	 * Stores a key-value-pair in the delegate cache. Before, it checks if the given object is a
	 * CachedResponse. If this is the case, all its SourceValidity objects will be checked,
	 * if they are from type EventValidity. The NamedEvent-objects of found EventValidities are registered
	 * by the EventRegistry object belonging to this EventCache instance.
	 * @param key
	 * @param value
	 */
	public void store(Object key, Object value) throws IOException {
		// Registration happens before the delegate store, so if store throws, the event
		// registration remains.
		if (value instanceof CachedResponse) {
			CachedResponse cr = (CachedResponse)value;
			// A CachedResponse must return a non-null validity array, or this loop throws
			// NullPointerException.
			SourceValidity[] srcvals = cr.getValidityObjects();
			for (int i=0; i<srcvals.length; i++) {
				if (srcvals[i] instanceof EventValidity) {
					EventValidity validity = (EventValidity)srcvals[i];
					NamedEvent event = validity.getEvent();
					// The registry holds the key only weakly, so it must stay strongly reachable
					// elsewhere, for example inside the delegate, or the registration silently
					// disappears.
					this.eventRegistry.register(event, key);
				}
			}
		}
		this.getDelegate().store(key, value);
	}

	/**
	 * Removes the key and the belonging object (if there is any), using delegate.
	 * @param key
	 */
	public void remove(Object key) {
		// The registry is not updated, so a later event may remove this key again, which has no
		// effect.
		this.getDelegate().remove(key);		
	}

	/**
	 * clears the cache, using delegate. Event registry is not cleared.
	 */
	public void clear() {
		this.getDelegate().clear();		
	}

	/**
	 * Checks for key, using delegate
	 * @param key
	 * @return   true if found
	 */
	public boolean containsKey(Object key) {
		return this.getDelegate().containsKey(key);
	}

	/**
	 * return iterator over memory-keys, using delegate
	 * @return   Iterator or null
	 */
	public Iterator memoryKeys() {
		return this.getDelegate().memoryKeys();
	}

	/**
	 * return value for the size of the cache, using delegate
	 * @return
	 */
	public int memorySize() {
		return this.getDelegate().memorySize();
	}

	/**
	 * Get statistics data in a readable string format, using delegate
	 * @return
	 */
	public String getStatisticsOverview() {
		return this.getDelegate().getStatisticsOverview();
	}
	
	/**
	 * Get delegate, from EventCacheConfig
	 * @return
	 */
	private Cache getDelegate() {
		// Throws NullPointerException if the config has no delegate set.
		return this.config.getDelegate();
	}
}
