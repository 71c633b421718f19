package nl.sydedex.client.caching;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import nl.sydedex.client.api.event.NamedEvent;

import org.apache.commons.collections.map.MultiValueMap;

/**
 * EventRegistry is a central registry, which registers which key of an entry in the EventCcache is listening to a certain event.
 * 
 * 
 */
public class EventRegistry {

	// Use MultiValueMap to create a map of unknown number of cache keys per
	// event entry
	private MultiValueMap m_eventMap = new MultiValueMap();

	/**
	 * Register that the cache key is listening for this event.
	 * 
	 * @param e
	 * @param key
	 */
	public void register(NamedEvent e, Object key) {
		// Keys are wrapped in WeakReference so the registry never keeps a cache key alive on its
		// own; collected keys drop out of lookups.
		synchronized (this) {
			if (CacheLogger.log.isDebugEnabled()) {
				// With debug enabled, a null event or key throws here.
				CacheLogger.log.debug(new StringBuffer().append("Register in EventRegistry: ").append(e.toString())
						.append(" -> ").append(key.toString()).toString());
			}
			Collection coll = (Collection) m_eventMap.get(e);
			if (coll == null) {
				// MultiValueMap.put adds to the event's collection instead of replacing it.
				// Registering the same key twice stores two references, and keysForEvent returns
				// it twice.
				m_eventMap.put(e, new WeakReference(key));
			} else {
				// there is already an entry, so iterate over the collection and
				// collect all empty weak references.
				// They are removed afterwards, through the map's remove
				Iterator it = coll.iterator();
				// Dead references are collected first and removed after the loop, because removing
				// from the map while iterating its collection would break the iterator.
				Collection removeableWeakRef = new ArrayList();
				while (it.hasNext()) {
					Object obj = it.next();
					if (obj instanceof WeakReference) {
						WeakReference weakKey = (WeakReference) obj;
						if (weakKey != null) {
							Object refedObject = weakKey.get();
							if (refedObject == null) {
								removeableWeakRef.add(weakKey);
							}
						}
					}
				}
				// add the key as a WeakReference to the container
				m_eventMap.put(e, new WeakReference(key));
				// remove the removable weakreferences from the container
				it = removeableWeakRef.iterator();
				while (it.hasNext()) {
					// WeakReference uses identity equality, so only the exact dead reference found
					// above is removed.
					m_eventMap.remove(e, it.next());
				}
			}
		}
	}

	/**
	 * clears the registry
	 * 
	 */
	public void clear() {
		synchronized (this) {
			m_eventMap.clear();
		}
	}

	/**
	 * Returns an array with cache keys which are registered for the given event.
	 * 
	 * @param e
	 * @return
	 */
	public Serializable[] keysForEvent(NamedEvent e) {
		// The live references are copied under the lock, so building the array and logging run on
		// a snapshot outside it.
		Collection coll;
		synchronized (this) {
			Collection collFromMap = (Collection) m_eventMap.get(e);
			if (collFromMap == null) {
				// create empty Colletion 
				coll = new ArrayList(0);
			} else {
				// Create new ArrayList and add elements from the map, being processed
				coll = new ArrayList();
				Iterator it = collFromMap.iterator();
				while (it.hasNext()) {
					Object obj = it.next();
					if (obj instanceof WeakReference) {
						WeakReference weakKey = (WeakReference) obj;
						Object refedObject = weakKey.get();
						if (refedObject != null) {
							coll.add(refedObject);
						}
					}
				}
			}
		} // End synchronised block

		// Every registered key must be Serializable, or toArray throws ArrayStoreException.
		Serializable[] result = (Serializable[]) coll.toArray(new Serializable[coll.size()]);

		if (CacheLogger.log.isDebugEnabled() && result.length > 0) {
			StringBuffer buf = new StringBuffer().append("EventRegistry lookup of ").append(e.toString()).append(" -> ");
			for (int i = 0; i < result.length; i++) {
				buf.append(System.getProperty("line.separator")).append(result[i].toString());
			}
			CacheLogger.log.debug(buf.toString());
		}

		return result;
	}

	/**
	 * clear and dispose resources.
	 * 
	 */
	public void dispose() {
		// After dispose every other method throws NullPointerException.
		m_eventMap.clear();
		m_eventMap = null;
	}

}
