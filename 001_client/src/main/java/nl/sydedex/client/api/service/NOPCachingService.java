/*
 * Implements CachingService as a cache that keeps nothing: store, remove and clear do nothing, get
 * gives null, containsKey gives false and memorySize gives zero.
 */
package nl.sydedex.client.api.service;

import java.io.IOException;
import java.util.Iterator;

/**
 * Caching service that caches nothing: get always returns null.
 */
public class NOPCachingService implements CachingService {

    public void store(Object key, Object obj) throws IOException {
    }

    public void clear() {
    }

    public Object get(Object key) {
        return null;
    }

    public void remove(Object key) {
    }

    public boolean containsKey(Object key) {
        return false;
    }

    public Iterator memoryKeys() {
        // Gives null rather than an empty iterator, so a caller looping over memory keys gets
        // nothing to iterate.
        return null;
    }

    public int memorySize() {
        return 0;
    }

    public String getStatisticsOverview() {
        return null;
    }
}
