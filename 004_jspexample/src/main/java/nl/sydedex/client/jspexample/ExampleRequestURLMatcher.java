package nl.sydedex.client.jspexample;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentCollection;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.service.WebdavService;
import nl.sydedex.client.el.webdav.SimpleWebdavRequestURLMatcher;

/**
 * ExampleRequestURLMatcher extends the {@link SimpleWebdavRequestURLMatcher}
 * and adds some application dependend logic which remmaps document domain paths
 * to internal, hidden content dispatch paths, like in this case:
 * {@link #getInternalDispatchContentURL(DocumentPath)}.
 * <p>
 * You can disregard the previous completely if you do not require any mapping
 * at all.
 * <p>
 * There are two application dependent stages here, see
 * {@link #getInternalDispatchContentURL(DocumentPath)} and
 * {@link #createInternalLinkURLToRepositoryPathMap()}.
 * <ul>
 * <li><b>Stage 1</b>: The mandatory implementation of
 * {@link #getInternalDispatchContentURL(DocumentPath)} is used by
 * {@link #matchURLToDocumentPath(javax.servlet.http.HttpServletRequest)} to
 * determine which content document is to be displayed when a content request is
 * received. <br>
 * Your implementation may arbitrarily pick a content for the given document
 * path like shown in the example.
 * <li><b>Stage 2</b>: The implementation of
 * {@link #createInternalLinkURLToRepositoryPathMap()} is invoked on
 * <b>construction</b> of any instance of this class and is used to map from
 * internal hidden dispatch paths to content paths in the repository. This
 * information is required not only by
 * {@link #matchURLToDocumentPath(javax.servlet.http.HttpServletRequest)}, but
 * also in reversed by {@link #matchPathToInternalLinkURL(String)} to map from
 * actual existing content document paths to the internally hidden dispatch
 * paths.<br>
 * Thirdly, {@link #resolveIncompleteDocumentURI(WebdavService, DocumentPath)}
 * uses this information when a URI for a directory has been received.
 * <p>
 * Look at {@link #createInternalLinkURLToRepositoryPathMap()},
 * {@link #matchURLToDocumentPath(javax.servlet.http.HttpServletRequest)},
 * {@link #matchPathToInternalLinkURL(String)} and
 * {@link #resolveIncompleteDocumentURI(WebdavService, DocumentPath)} to see how
 * they all work together.
 */
public class ExampleRequestURLMatcher extends SimpleWebdavRequestURLMatcher {

    // latest-news-dasl.xml code block

    private static final String LATEST_NEWS_DASL_RESOURCE_PATH = new StringBuffer().append(
            "nl.sydedex.client.jspexample".replace('.', '/'))
            .append("/latest-news-dasl.xml").toString();

    private static final String LATEST_NEWS_DASL_RESOURCE_ENCODING = "UTF-8";

    private static final String LATEST_NEWS_DASL;

    static {
        // Loaded once per class load and shared by all instances. Any failure, including a missing
        // resource (getResourceAsStream then returns null and read throws), aborts class
        // initialization, so the matcher cannot be used at all.
        try {
            // Looked up through the context class loader, so the path has no leading slash:
            // "nl/sydedex/client/jspexample/latest-news-dasl.xml".
            InputStream inputStream = Thread.currentThread().getContextClassLoader()
            .getResourceAsStream(LATEST_NEWS_DASL_RESOURCE_PATH);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int c;

            while ((c = inputStream.read()) != -1) {
                baos.write(c);
            }

            inputStream.close();
            baos.close();

            // Decoded only after the whole resource is read, so a multi-byte UTF-8 character split
            // across reads cannot be corrupted.
            LATEST_NEWS_DASL = new String(baos.toByteArray(), LATEST_NEWS_DASL_RESOURCE_ENCODING);
        }
        catch (Exception e) {
            throw new RuntimeException(new StringBuffer().append("Unable to load ").append(LATEST_NEWS_DASL_RESOURCE_PATH).toString(), e);
        }
    }

    /**
     * Returns an internal content dispatch url. This means that for example a
     * content request to "/news/article1.html" can internally be mapped to
     * "/content/news/article1.xml".<br>
     * <p>
     * Because an instance of this class may not handled any content requests
     * itself, it is not within the responsibilities here to verify whether the
     * retrieved document path does indeed exist in the content repository.
     * <p>
     * Notice that the general relative document path (excluding the already
     * configured content base path prefix) for the content request passed at
     * method argument <code>requestDocumentPath</code> may only contain path
     * elements.
     * 
     * @param requestDocumentPath
     *            The content request object
     * @return An absolute internal content dispatching URL (may not be null)
     * @throws IllegalArgumentException
     *             iff this class has no absolute content document path for the
     *             general relative document path of the incoming content
     *             request.
     */
    protected String getInternalDispatchContentURL(DocumentPath requestDocumentPath) {
        // Matching is by prefix on the path below the configured base, so
        // "/content/news/item2.xml" is dispatched to "/news.jsp".
        String relativeRequestDocumentPath = requestDocumentPath.getRelativePath();

        // Order matters: this exact test.xml check must stay above the general
        // "/content/documents/" prefix, or test.xml would be dispatched to /document.jsp instead.
        if (relativeRequestDocumentPath.startsWith("/content/documents/test.xml")) {
            return "/test.jsp";
        }
        // Here is an example where any XML document can be sent to /document.jsp
        // regardless of the actual repository path
        // (think of dynamic content in for example the Workflow)
        else if (relativeRequestDocumentPath.startsWith("/content/documents/")) {
            return "/document.jsp";
        }
        else if (relativeRequestDocumentPath.startsWith("/content/news/")) {
            return "/news.jsp";
        }
        else if (relativeRequestDocumentPath.startsWith("/content/faq/")) {
            return "/faq.jsp";
        }
        else if (relativeRequestDocumentPath.startsWith("/content/contact.xml")) {
            return "/contact.jsp";
        }
        else {
            // Any path outside the prefixes above, such as "/content/other.xml", is rejected
            // rather than given a default page.
            throw new IllegalArgumentException(new StringBuffer().append("No idea of how to display this content: ").append(
                    requestDocumentPath).toString());
        }
    }

    /**
     * Entries added here replace any entry with the same key from the superclass map.
     */
    protected Map createInternalLinkURLToRepositoryPathMap() {
        final Map map = super.createInternalLinkURLToRepositoryPathMap();

        // The key of this map is in this case not a full qualified WEBDAV
        // resource, but only the local path that fully identifies it
        // within the context of a 'localpath|webdavcontext|servletname'
        // instance.

        map.put("document.jsp", "/content/documents/article1.xml");

        // It may be ok here to use the path to a directory (note the trailing slash).
        // The method resolveIncompleteDocumentURI will resolve the real path.
        map.put("news.jsp", "/content/news/");
        map.put("faq.jsp", "/content/faq/faq1.xml");
        map.put("contact.jsp", "/content/contact.xml");
        map.put("test.jsp", "/content/documents/test.xml");

        return map;
    }

    @Override
    protected DocumentPath resolveIncompleteDocumentURI(final WebdavService webdavService, final DocumentPath documentPath) {
        final String relativePath = documentPath.getRelativePath();

        // In this example, by default, the first document resource found in the news directory is displayed
        // when a request for only "/news" comes in.
        // But this method can easily be extended to other incomplete documents.
        // Notice that there must exist a mapping from the incomplete request path to an actual existing document.

        if ("/content/news/".equals(relativePath)
                || "/content/news".equals(relativePath)) {

            final DocumentCollection documentCollection;

            // The DASL query decides which documents come back and in which order, so it decides
            // which article is shown first.
            try {
                documentCollection = webdavService.fetchCollection(documentPath,
                        LATEST_NEWS_DASL,
                        false);
            }
            catch (ClientException e) {
                // Wrapped unchecked because this override declares no checked exceptions.
                throw new RuntimeException("Error fetching the latest news article", e);
            }

            // A null collection is not treated as an error; it falls through to the superclass
            // resolution below.
            if (documentCollection != null) {
                final List documents = documentCollection.getDocuments();

                if (documents != null && documents.size() > 0) {
                    // Only the first document of the result is used; the rest are ignored.
                    return ((Document) documents.get(0)).getPath();
                }
                else {
                    // An empty result for the news directory fails here instead of falling back,
                    // since no article path can be derived.
                    throw new IllegalStateException("No news documents in repository. Cannot determine path of latest news article.");
                }
            }
        }

        // Reached for every path other than the news directory, and for the news directory when
        // the fetch returns null.
        return super.resolveIncompleteDocumentURI(webdavService, documentPath);
    }
}
