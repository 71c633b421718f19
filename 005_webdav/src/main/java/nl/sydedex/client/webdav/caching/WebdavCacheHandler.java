package nl.sydedex.client.webdav.caching;

import java.io.IOException;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.caching.CachedResponse;
import nl.sydedex.client.api.caching.SourceValidity;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.event.EventValidity;
import nl.sydedex.client.api.event.EventValidityImpl;
import nl.sydedex.client.api.service.CachingService;
import nl.sydedex.client.api.service.NOPCachingService;
import nl.sydedex.client.webdav.WebdavRequest;
import nl.sydedex.client.webdav.WebdavResponse;

/**
 * Stores responses and resolved paths in a caching service, keyed on their request and wrapped
 * in a CachedResponse with the validity they depend on.
 */
public class WebdavCacheHandler {

    /**
     * Caches nothing.
     */
    public static final WebdavCacheHandler NULLCACHE = new WebdavCacheHandler(new NOPCachingService());

    private CachingService cachingService;

    public WebdavCacheHandler(CachingService cachingService) {
        if (cachingService == null)
            throw new IllegalArgumentException("cachingService parameter may not be null");
        this.cachingService = cachingService;
    }

    public WebdavResponse getWebdavResponse(WebdavRequest request) {
        Object cached = get(request);
        return (cached instanceof WebdavResponse) ? (WebdavResponse) cached : null;
    }

    public DocumentPath getDocumentPath(WebdavRequest request) {
        Object cached = get(request);
        return (cached instanceof DocumentPath) ? (DocumentPath) cached : null;
    }

    /**
     * The response stays valid until an event named after the full path of its request arrives.
     * A response without a request path cannot be keyed and is not stored.
     */
    public void store(WebdavResponse response) throws ClientException {
        WebdavRequest request = response.getRequest();
        if (request == null || request.getPath() == null)
            return;
        store(request, new EventValidityImpl(request.getPath().getFullPath()), response);
    }

    public void store(WebdavRequest request, EventValidity validity, Object value) throws ClientException {
        try {
            cachingService.store(request, new CachedResponse(value, new SourceValidity[] { validity }));
        } catch (IOException e) {
            throw new ClientException("Exception while storing in cache.", e);
        }
    }

    /**
     * A plain cache hands back the CachedResponse itself, an event cache the bare value.
     */
    private Object get(WebdavRequest request) {
        Object cached = cachingService.get(request);
        if (cached instanceof CachedResponse)
            cached = ((CachedResponse) cached).getResponse();
        return cached;
    }
}
