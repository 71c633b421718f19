/*
 * Declares the client's response cache: storing may throw IOException; lookup, removal, clearing,
 * containment, in-memory keys and size, and statistics text.
 */
package nl.sydedex.client.api.service;

import java.io.IOException;
import java.util.Iterator;

/**
 * Caches repository responses for the client.
 */
public interface CachingService {

    void store(Object key, Object obj) throws IOException;

    void clear();

    Object get(Object key);

    void remove(Object key);

    boolean containsKey(Object key);

    Iterator memoryKeys();

    int memorySize();

    String getStatisticsOverview();
}
