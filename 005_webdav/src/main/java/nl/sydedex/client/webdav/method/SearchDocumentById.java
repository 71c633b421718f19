/*
 * Resolves a document ID to its DocumentPath by running a DASL search from the configured base
 * path. The query comes from a UTF-8 template, loaded once from a class resource, with the
 * XML-escaped ID interpolated into it. Resolved paths are cached under a request keyed by the ID
 * with the method name "ID". Only a non-null path is stored, so an unresolved ID is searched again
 * on every call. The search response itself goes through NULLCACHE and is bound to a Document by
 * the supplied factory.
 */
package nl.sydedex.client.webdav.method;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.event.EventValidity;
import nl.sydedex.client.api.event.EventValidityImpl;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.WebdavRequest;
import nl.sydedex.client.webdav.WebdavResponse;
import nl.sydedex.client.webdav.binding.content.DocumentFactory;
import nl.sydedex.client.webdav.caching.WebdavCacheHandler;
import nl.sydedex.client.webdav.utils.Converters;
import nl.sydedex.client.webdav.utils.Interpolation;

public class SearchDocumentById extends Search {

    private final static String DASL_TEMPLATE = "resources/dasl-search-document-by-id.xml";
    /**
     * Shared by all instances and set once by the static initializer.
     */
    private static String template;

    static {
        try {
            // The relative resource name resolves against this class's package. If reading fails,
            // class initialization fails with ExceptionInInitializerError, and every later use of
            // the class fails as well.
            InputStream is = SearchDocumentById.class.getResourceAsStream(DASL_TEMPLATE);
            template = Converters.stream2String(is, "UTF-8");
        } catch (IOException e) {
            throw new ExceptionInInitializerError("Failed to load template dasl");
        }
    }

    public SearchDocumentById(WebdavConfig config) {
        super(config);
    }

    public DocumentPath execute(WebdavCacheHandler cache, DocumentFactory documentFactory, String documentId) throws ClientException {

        if (documentFactory == null)
            throw new IllegalArgumentException("documentFactory parameter may not be null");
        if (documentId == null)
            throw new IllegalArgumentException("documentId parameter may not be null");

        // Key for the cached ID-to-path mapping, separate from the SEARCH request that the
        // inherited execute builds.
        final WebdavRequest request = new WebdavRequest(config, documentId, "ID");

        DocumentPath result = cache.getDocumentPath(request);

        if (result == null) {
            Map valuesMap = new HashMap();
            // The ID goes into an XML query, so markup characters are escaped first, e.g. a&b
            // becomes a&amp;b.
            valuesMap.put("UID", escapeXml(documentId));
            // Fills the template's UID entry using the Interpolation utility.
            String dasl = Interpolation.interpolate(template, valuesMap);
            DocumentPath filesPath = config.getBasePath();
            // The two-argument overload uses NULLCACHE, so the raw search response is not cached;
            // only the resolved path is.
            WebdavResponse searchResult = super.execute(filesPath, dasl);

            // If binding yields no document, or a document without a path, result stays null and
            // nothing is cached.
            Document doc = documentFactory.bindDocument(WebdavCacheHandler.NULLCACHE, searchResult);
            if (doc != null) {
                result = doc.getPath();
                if (result != null) {
                    // store valid path only
                    EventValidity validity = new EventValidityImpl(result.getFullPath());
                    cache.store(request, validity, result);
                }
            }
        }
        return result;
    }

    /**
     * Replaces the five XML special characters with their predefined entities and leaves every
     * other character unchanged. For example, O'Neil<1> becomes O&apos;Neil&lt;1&gt;, and an empty
     * string stays empty.
     */
    private static String escapeXml(String value) {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
