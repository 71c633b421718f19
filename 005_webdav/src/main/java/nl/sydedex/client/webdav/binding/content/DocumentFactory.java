/*
 * Turns WebDAV answers into documents. fetchDocument and fetchMetadata send a PROPFIND and
 * fetchCollection sends a SEARCH with a DASL query. Every answer goes to bindDocuments, which
 * rejects invalid responses, walks the DAV:response elements and builds one WebdavDocument per
 * element, followed by a GET per document when content is asked for. The method objects and
 * configuration are set once in the constructor and shared by all calls, and the caller's cache
 * handler is passed through to every request.
 */
package nl.sydedex.client.webdav.binding.content;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentCollection;
import nl.sydedex.client.api.content.DocumentMetadata;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.WebdavResponse;
import nl.sydedex.client.webdav.caching.WebdavCacheHandler;
import nl.sydedex.client.webdav.method.Get;
import nl.sydedex.client.webdav.method.PropFind;
import nl.sydedex.client.webdav.method.Search;
import nl.sydedex.client.webdav.method.SearchDocumentById;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Binds the 207 multistatus answers of PROPFIND and SEARCH to documents: one document per
 * DAV:response, its path from the href and its metadata from the properties of the propstats
 * with status 200.
 */
public class DocumentFactory {

    /**
     * The namespace URI that children compares against; elements are matched by namespace and
     * local name, so the prefix used in the XML does not matter.
     */
    private static final String DAV = "DAV:";

    private WebdavConfig config;
    private Get getMethod;
    private PropFind propfindMethod;
    private Search searchMethod;
    private SearchDocumentById searchDocumentByIdMethod;

    public DocumentFactory(WebdavConfig config) {
        this.config = config;
        this.getMethod = new Get(config);
        this.propfindMethod = new PropFind(config);
        this.searchMethod = new Search(config);
        this.searchDocumentByIdMethod = new SearchDocumentById(config);
    }

    /**
     * Metadata and content of the document, or null when the answer holds no document.
     */
    public Document fetchDocument(WebdavCacheHandler cache, DocumentPath path) throws ClientException {
        // With content requested, bindDocuments issues a GET for every response in the answer,
        // although only the first document is returned.
        List documents = bindDocuments(cache, propfindMethod.execute(cache, path), true);
        return documents.isEmpty() ? null : (Document) documents.get(0);
    }

    public DocumentMetadata fetchMetadata(WebdavCacheHandler cache, DocumentPath path) throws ClientException {
        // Binding without content keeps this to the single PROPFIND, with no GET.
        Document document = bindDocument(cache, propfindMethod.execute(cache, path));
        return (document == null) ? null : document.getMetadata();
    }

    public DocumentCollection fetchCollection(WebdavCacheHandler cache, DocumentPath path, InputStream dasl, boolean includeContent) throws ClientException {
        return new WebdavDocumentCollection(bindDocuments(cache, searchMethod.execute(cache, path, dasl), includeContent));
    }

    public DocumentCollection fetchCollection(WebdavCacheHandler cache, DocumentPath path, String dasl, boolean includeContent) throws ClientException {
        return new WebdavDocumentCollection(bindDocuments(cache, searchMethod.execute(cache, path, dasl), includeContent));
    }

    /**
     * The path of the document with the given id, or null when there is none.
     */
    public DocumentPath resolvePath(WebdavCacheHandler cache, String documentId) throws ClientException {
        return searchDocumentByIdMethod.execute(cache, this, documentId);
    }

    /**
     * The first document of a multistatus, without content, or null when it holds none.
     */
    public Document bindDocument(WebdavCacheHandler cache, WebdavResponse response) throws ClientException {
        List documents = bindDocuments(cache, response, false);
        return documents.isEmpty() ? null : (Document) documents.get(0);
    }

    private List bindDocuments(WebdavCacheHandler cache, WebdavResponse response, boolean includeContent) throws ClientException {
        if (!response.isValid())
            throw new ClientException(new StringBuffer("Server response is not valid, HTTP response code is ").
                    append(response.getResponseCode()).toString());

        List documents = new ArrayList();
        org.w3c.dom.Document dom = response.getResponseAsDom();
        // A missing DOM yields an empty list, which fetchDocument and bindDocument turn into null
        // and fetchCollection into an empty collection.
        if (dom == null)
            return documents;
        List responses = children(dom.getDocumentElement(), "response");
        for (int i = 0; i < responses.size(); i++) {
            Element element = (Element) responses.get(i);
            List hrefs = children(element, "href");
            // A response without an href fails the whole answer instead of being skipped, because
            // the document path cannot be built without it.
            if (hrefs.isEmpty())
                throw new ClientException("Server response has a response without href.");
            // Only the first href counts. It is decoded and then made absolute against the
            // configured base path; for example, the href /files/a%20b.xml decodes to /files/a
            // b.xml before createAbsolutePath is applied.
            DocumentPath path = config.getBasePath().createAbsolutePath(decode(((Element) hrefs.get(0)).getTextContent()));

            // QName -> value, in document order
            Map properties = new LinkedHashMap();
            List propstats = children(element, "propstat");
            for (int j = 0; j < propstats.size(); j++) {
                Element propstat = (Element) propstats.get(j);
                // Propstats with any status other than 200, such as 404 for properties the
                // resource lacks, are skipped, so those properties are absent from the map rather
                // than present with empty values.
                if (!isOk(propstat))
                    continue;
                List props = children(propstat, "prop");
                // Only the first DAV:prop of each propstat is read, and only its element children,
                // so whitespace text between them is passed over. A repeated name overwrites the
                // earlier value but keeps its first position in the map.
                for (Node n = props.isEmpty() ? null : ((Node) props.get(0)).getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element)
                        properties.put(WebdavDocumentMetadata.key(n.getNamespaceURI(), n.getLocalName()), n.getTextContent());
                }
            }
            // One extra GET per document, issued in answer order and using the same cache handler.
            RawResponse content = includeContent ? getMethod.execute(cache, path) : null;
            documents.add(new WebdavDocument(path, new WebdavDocumentMetadata(properties), content));
        }
        return documents;
    }

    /**
     * True when the DAV:status of the propstat is 200, e.g. "HTTP/1.1 200 OK".
     */
    private static boolean isOk(Element propstat) {
        List status = children(propstat, "status");
        if (status.isEmpty())
            return false;
        // The status line is split on whitespace. HTTP/1.1 200 OK gives HTTP/1.1, 200 and OK and
        // passes; HTTP/1.1 404 Not Found fails; a line with a single token fails.
        String[] parts = ((Element) status.get(0)).getTextContent().trim().split("\\s+");
        return parts.length > 1 && "200".equals(parts[1]);
    }

    /**
     * The DAV: child elements with the given local name.
     */
    private static List children(Element parent, String name) {
        List result = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && DAV.equals(n.getNamespaceURI()) && name.equals(n.getLocalName()))
                result.add(n);
        }
        return result;
    }

    /**
     * The percent-decoded path of an href, which may also be a full URL.
     */
    private static String decode(String href) {
        try {
            // URI.getPath drops scheme, authority and query and percent-decodes the rest, so a
            // full URL and a plain path give the same result. An href that does not parse as a
            // URI, such as one with a bare space, is returned trimmed but undecoded.
            return new URI(href.trim()).getPath();
        } catch (URISyntaxException e) {
            return href.trim();
        }
    }
}
