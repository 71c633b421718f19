/*
 * A Cache that keeps nothing: lookups always miss, and stores, removals and clears are ignored.
 */
package nl.sydedex.client.caching;

import java.io.IOException;
import java.util.Iterator;

import nl.sydedex.client.api.caching.Cache;

/**
 * Implement the Cache interface but does not perform any actual operations
 * 
 * 
 */
public class NOPDefaultCache implements Cache {

	public NOPDefaultCache() {
	}

	public Object get(Object key) {
		return null;
	}

	public void store(Object key, Object value) throws IOException {
	}

	public void remove(Object key) {
	}

	public void clear() {
	}

	public boolean containsKey(Object key) {
		return false;
	}

	public Iterator memoryKeys() {
		// Null, not an empty iterator, so a caller iterating keys must check for null first.
		return null;
	}

	public int memorySize() {
		return 0;
	}

	public String getStatisticsOverview() {
		return null;
	}

}
