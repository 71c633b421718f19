/*
 * Checks CachingServiceImpl over JCSDefaultCache regions in two ways. The first is basic store,
 * get, remove and clear. The second is eviction driven by SlideEvents: services sharing one
 * EventAwareManagerImpl drop only those entries whose event validity names the changed path in
 * their own namespace.
 */
package nl.sydedex.client.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;

import nl.sydedex.client.api.caching.CachedResponse;
import nl.sydedex.client.api.caching.SourceValidity;
import nl.sydedex.client.api.event.EventAwareManagerImpl;
import nl.sydedex.client.api.event.EventValidityImpl;
import nl.sydedex.client.caching.service.CachingServiceImpl;
import nl.sydedex.slide.event.SlideEvent;

import org.junit.Test;

public class CachingServiceTest {

    @Test
    public void jcsCacheStoresGetsRemovesAndClears() throws Exception {
        // Built with a cache alone, with no event manager involved.
        CachingServiceImpl service = new CachingServiceImpl(new JCSDefaultCache("plain"));
        service.store("a", "value a");
        service.store("b", "value b");
        assertEquals("value a", service.get("a"));
        assertTrue(service.containsKey("b"));
        assertEquals(2, service.memorySize());

        service.remove("a");
        assertNull(service.get("a"));
        assertEquals("value b", service.get("b"));

        service.clear();
        assertFalse(service.containsKey("b"));
    }

    @Test
    public void slideEventDropsOnlyTheEntriesOfItsPathAndNamespace() throws Exception {
        EventAwareManagerImpl manager = new EventAwareManagerImpl();
        // Both services share one manager but are given different namespaces, "default" and
        // "other".
        CachingServiceImpl service = new CachingServiceImpl(new JCSDefaultCache("events"), manager, "default");
        CachingServiceImpl other = new CachingServiceImpl(new JCSDefaultCache("other"), manager, "other");
        String changed = "/default/files/content/news/item1.xml";
        // key1 and key2 differ only in request method but name the same changed document, while
        // key3 names another document.
        String key1 = "PROPFIND " + changed, key2 = "GET " + changed, key3 = "GET /default/files/content/contact.xml";
        service.store(key1, cached("props", changed));
        service.store(key2, cached("content", changed));
        service.store(key3, cached("contact", "/default/files/content/contact.xml"));
        other.store(key2, cached("other content", changed));

        // the event-aware cache hands back the response itself
        assertEquals("content", service.get(key2));

        // An update of the changed path in namespace "default". After processing, the service must
        // lose key1 and key2 and keep key3, and the other namespace's copy of key2 must survive.
        SlideEvent event = new SlideEvent(SlideEvent.UPDATE_TYPE, "default", changed);
        // equal events are one key
        assertTrue(new HashSet<SlideEvent>(Collections.singleton(event)).contains(new SlideEvent(SlideEvent.UPDATE_TYPE, "default", changed)));
        manager.processEvent(event);

        assertNull(service.get(key1));
        assertNull(service.get(key2));
        assertEquals("contact", service.get(key3));
        assertEquals("other content", other.get(key2));
    }

    private static CachedResponse cached(String response, String path) {
        // Wraps a response with one EventValidityImpl for the path, which ties the entry to events
        // on that path.
        return new CachedResponse(response, new SourceValidity[] { new EventValidityImpl(path) });
    }
}
