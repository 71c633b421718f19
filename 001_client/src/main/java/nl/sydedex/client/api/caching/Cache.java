/*
 * Declares a key-value cache with lookup, storing that may throw IOException, removal, clearing,
 * and reports of in-memory keys, size and statistics.
 */
package nl.sydedex.client.api.caching;

import java.io.IOException;
import java.util.Iterator;

/**
 * A key-value cache.
 */
public interface Cache {

    Object get(Object key);

    void store(Object key, Object value) throws IOException;

    void remove(Object key);

    void clear();

    boolean containsKey(Object key);

    Iterator memoryKeys();

    int memorySize();

    String getStatisticsOverview();
}
