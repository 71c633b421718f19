/*
 * Implements WebdavService as a facade: each public call delegates to one of the method objects or
 * binding factories that the constructor builds from a single config. Reads (documents, metadata,
 * content, collections, facets, PROPFIND and SEARCH) all pass one WebdavCacheHandler that wraps
 * the supplied CachingService. PUT, PROPPATCH, DELETE and MKCOL are called without a cache and
 * return only the HTTP status code. The by-ID calls first check a flag fixed at construction. They
 * then resolve the ID to a path through the document factory and fetch by that path, returning
 * null when no path is found.
 */
package nl.sydedex.client.webdav.service;

import java.io.InputStream;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentCollection;
import nl.sydedex.client.api.content.DocumentMetadata;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.FacetCollection;
import nl.sydedex.client.api.content.Property;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.api.service.CachingService;
import nl.sydedex.client.api.service.NOPCachingService;
import nl.sydedex.client.api.service.WebdavService;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.binding.content.DocumentFactory;
import nl.sydedex.client.webdav.binding.facets.FacetFactory;
import nl.sydedex.client.webdav.caching.WebdavCacheHandler;
import nl.sydedex.client.webdav.method.Delete;
import nl.sydedex.client.webdav.method.Get;
import nl.sydedex.client.webdav.method.MkCol;
import nl.sydedex.client.webdav.method.PropFind;
import nl.sydedex.client.webdav.method.PropPatch;
import nl.sydedex.client.webdav.method.Put;
import nl.sydedex.client.webdav.method.Search;

public class WebdavServiceImpl implements WebdavService {

    private DocumentFactory documentFactory;
    private FacetFactory facetFactory;
    private Get getMethod;
    private PropFind propfindMethod;
    private Search searchMethod;
    private Put putMethod;
    private PropPatch propPatchMethod;
    private MkCol mkcolMethod;
    private Delete deleteMethod;

    private boolean documentIdEnabled;
    /**
     * One handler is shared by every read call of this instance.
     */
    private WebdavCacheHandler cache;
    private WebdavConfig config;

    /**
     * Defaults to NOPCachingService with ID lookup disabled. All constructors chain to the
     * three-argument one.
     */
    public WebdavServiceImpl(WebdavConfig config) {
        this(config, new NOPCachingService(), false);
    }

    public WebdavServiceImpl(WebdavConfig config, CachingService cache) {
        this(config, cache, false);
    }

    public WebdavServiceImpl(WebdavConfig config, boolean documentIdEnabled) {
        this(config, new NOPCachingService(), documentIdEnabled);
    }

    /**
     * Every method object and factory is created fresh for each service instance and built from
     * the same config.
     */
    public WebdavServiceImpl(WebdavConfig config, CachingService cachingService, boolean documentIdEnabled) {
        this.documentFactory = new DocumentFactory(config);
        this.facetFactory = new FacetFactory(config);
        this.getMethod = new Get(config);
        this.propfindMethod = new PropFind(config);
        this.searchMethod = new Search(config);
        this.putMethod = new Put(config);
        this.propPatchMethod = new PropPatch(config);
        this.mkcolMethod = new MkCol(config);
        this.deleteMethod = new Delete(config);
        this.config = config;
        this.documentIdEnabled = documentIdEnabled;
        // The caller's CachingService is wrapped rather than used directly.
        this.cache = new WebdavCacheHandler(cachingService);
    }

    public DocumentPath getBasePath() {
        return config.getBasePath();
    }

    public boolean isDocumentIdEnabled() {
        return documentIdEnabled;
    }

    public Document fetchDocument(DocumentPath docPath) throws ClientException {
        return documentFactory.fetchDocument(cache, docPath);
    }

    public RawResponse fetchContent(DocumentPath docPath) throws ClientException {
        return getMethod.execute(cache,  docPath);
    }

    public DocumentMetadata fetchMetadata(DocumentPath docPath) throws ClientException {
        return documentFactory.fetchMetadata(cache, docPath);
    }

    public DocumentCollection fetchCollection(DocumentPath targetPath, InputStream dasl, boolean includeContent) throws ClientException {
        return documentFactory.fetchCollection(cache, targetPath, dasl, includeContent);
    }

    public DocumentCollection fetchCollection(DocumentPath targetPath, String dasl, boolean includeContent) throws ClientException {
        return documentFactory.fetchCollection(cache, targetPath, dasl, includeContent);
    }

    public FacetCollection fetchFacets(DocumentPath targetPath, InputStream dasl) throws ClientException {
        return facetFactory.fetchFacets(cache, targetPath, dasl);
    }

    public FacetCollection fetchFacets(DocumentPath targetPath, String dasl) throws ClientException {
        return facetFactory.fetchFacets(cache, targetPath, dasl);
    }

    public RawResponse executePropfind(DocumentPath docPath) throws ClientException {
        return propfindMethod.execute(cache,  docPath);
    }

    public RawResponse executeSearch(DocumentPath targetPath, InputStream dasl) throws ClientException {
        return searchMethod.execute(cache,  targetPath, dasl);
    }

    public RawResponse executeSearch(DocumentPath targetPath, String dasl) throws ClientException {
        return searchMethod.execute(cache,  targetPath, dasl);
    }

    /**
     * Writes take no cache handler, and the response body is discarded. Callers must judge success
     * from the returned status code.
     */
    public int executePut(DocumentPath targetPath, InputStream putObject) throws ClientException {
        return putMethod.execute(targetPath, putObject).getResponseCode();
    }

    public int executePropPatch(DocumentPath targetPath, Property[] propertiesToRemove, Property[] propertiesToSet) throws ClientException {
        return propPatchMethod.execute(targetPath, propertiesToRemove, propertiesToSet).getResponseCode();
    }

    public int executeDelete(DocumentPath targetPath) throws ClientException {
        return deleteMethod.execute(targetPath).getResponseCode();
    }

    public int executeMkCol(DocumentPath targetPath) throws ClientException {
        return mkcolMethod.execute(targetPath).getResponseCode();
    }

    /**
     * When ID lookup is disabled, this throws IllegalStateException before any lookup. Both
     * resolvePath and fetchDocument receive the shared cache.
     */
    public Document fetchDocumentById(String documentId) throws ClientException {
        assertDocumentIdIsEnabled();

        DocumentPath path = documentFactory.resolvePath(cache, documentId);
        // A null path means the ID was not resolved; the method then returns null instead of
        // throwing.
        return (path == null) ? null : documentFactory.fetchDocument(cache, path);
    }

    public DocumentMetadata fetchMetadataById(String documentId) throws ClientException {
        assertDocumentIdIsEnabled();

        DocumentPath path = documentFactory.resolvePath(cache, documentId);
        return (path == null) ? null : documentFactory.fetchMetadata(cache, path);
    }

    public RawResponse fetchContentById(String documentId) throws ClientException {
        assertDocumentIdIsEnabled();

        DocumentPath path = documentFactory.resolvePath(cache, documentId);
        return (path == null) ? null : getMethod.execute(cache, path);
    }

    /**
     * IllegalStateException is unchecked, so callers are not warned of it by the ClientException
     * declarations on the by-ID methods.
     */
    private void assertDocumentIdIsEnabled() {
        if (!isDocumentIdEnabled()) {
            throw new IllegalStateException("Fetch by document ID has not been enabled.");
        }
    }
}
