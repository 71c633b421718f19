package nl.sydedex.client.api.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.sydedex.client.api.caching.EventAwareCache;
import nl.sydedex.slide.event.SlideEvent;

/**
 * Keeps the listening caches per repository namespace. The deploying application hands every
 * SlideEvent it receives from the repository to {@link #processEvent(SlideEvent)}; the event's uri
 * is the full path of the changed resource, the name cached responses are validated on.
 */
public class EventAwareManagerImpl implements EventAwareManager {

    private final Map listeners = new HashMap();

    public synchronized void addListener(EventAwareCache cache, String namespace) {
        List caches = (List) listeners.get(namespace);
        if (caches == null) {
            caches = new ArrayList();
            listeners.put(namespace, caches);
        }
        caches.add(cache);
    }

    public void processEvent(SlideEvent event) {
        List caches;
        synchronized (this) {
            caches = (List) listeners.get(event.getNamespace());
            if (caches == null) {
                return;
            }
            caches = new ArrayList(caches);
        }
        NamedEvent namedEvent = new NamedEvent(event.getUri());
        for (Iterator it = caches.iterator(); it.hasNext();) {
            ((EventAwareCache) it.next()).processEvent(namedEvent);
        }
    }
}
