package nl.sydedex.client.el.webdav;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.service.WebdavService;
import nl.sydedex.client.el.filter.RequestURLMatch;
import nl.sydedex.client.el.filter.RequestURLMatcher;
import nl.sydedex.client.el.filter.impl.SimpleRequestURLMatch;
import nl.sydedex.client.webdav.WebdavConfig;

/**
 * Maps request URLs under the URL base path onto documents of a WebDAV repository:
 * "/site/content/news/item1.html" (less the context path) is the document
 * "/content/news/item1.xml" under the service's base path. Subclasses choose the view for a
 * document in {@link #getInternalDispatchContentURL(DocumentPath)}.
 */
public abstract class SimpleWebdavRequestURLMatcher implements RequestURLMatcher {

    private static final String INTERNAL_EXTENSION = ".xml";
    private static final String EXTERNAL_EXTENSION = ".html";

    private final Map internalLinkURLToRepositoryPathMap;
    private final Map internalToExternalExtensionMap;
    private String configurationFile;
    private String urlBasePath;
    private WebdavConfig config;
    private WebdavService webdavService;

    public SimpleWebdavRequestURLMatcher() {
        internalLinkURLToRepositoryPathMap = createInternalLinkURLToRepositoryPathMap();
        internalToExternalExtensionMap = new HashMap();
        internalToExternalExtensionMap.put(INTERNAL_EXTENSION, EXTERNAL_EXTENSION);
    }

    public void setConfigurationFile(String configurationFile) {
        this.configurationFile = configurationFile;
    }

    /**
     * Kept with a leading slash and without a trailing one, so "site/" becomes "/site" (and "/"
     * becomes "").
     */
    public void setUrlBasePath(String urlBasePath) {
        String path = urlBasePath.startsWith("/") ? urlBasePath : "/" + urlBasePath;
        this.urlBasePath = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * Reads the configuration file (WebdavConfig properties) from the web application and takes
     * the service for it from the registry.
     */
    public void init(ServletContext servletContext) {
        InputStream in = servletContext.getResourceAsStream(configurationFile);
        if (in == null) {
            throw new IllegalArgumentException("Configuration file not found: " + configurationFile);
        }
        try {
            config = new WebdavConfig(in);
        } catch (ClientException e) {
            throw new IllegalArgumentException("Unable to read configuration file " + configurationFile, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
        webdavService = WebdavServiceRegistry.getInstance(servletContext).getWebdavService(config);
    }

    public RequestURLMatch matchRequestURL(HttpServletRequest request) {
        String uri = request.getRequestURI();
        String contextPath = request.getContextPath();
        if (contextPath != null && uri.startsWith(contextPath)) {
            uri = uri.substring(contextPath.length());
        }
        if (!uri.equals(urlBasePath) && !uri.startsWith(urlBasePath + "/")) {
            return null;
        }

        String relativePath = uri.substring(urlBasePath.length());
        if (relativePath.endsWith(EXTERNAL_EXTENSION)) {
            relativePath = relativePath.substring(0, relativePath.length() - EXTERNAL_EXTENSION.length()) + INTERNAL_EXTENSION;
        }
        DocumentPath documentPath = webdavService.getBasePath().createRelativePath(relativePath);
        if (!hasExtension(documentPath.getRelativePath())) {
            documentPath = resolveIncompleteDocumentURI(webdavService, documentPath);
        }

        String internalDispatchURL;
        try {
            internalDispatchURL = getInternalDispatchContentURL(documentPath);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return new SimpleRequestURLMatch(documentPath, config, internalDispatchURL, urlBasePath, internalLinkURLToRepositoryPathMap,
                internalToExternalExtensionMap);
    }

    /**
     * Called on construction. Maps internal link URLs (as a view writes them, for example
     * "news.jsp") to repository paths relative to the base path; the base map is empty.
     */
    protected Map createInternalLinkURLToRepositoryPathMap() {
        return new HashMap();
    }

    /**
     * @return the URL (without the context path) of the view for the document
     * @throws IllegalArgumentException when no view shows the document
     */
    protected abstract String getInternalDispatchContentURL(DocumentPath requestDocumentPath);

    /**
     * Resolves a path without an extension (a folder) to a document: the first document under it
     * that the link map names, or else the path unchanged.
     */
    protected DocumentPath resolveIncompleteDocumentURI(WebdavService webdavService, DocumentPath documentPath) {
        if (hasExtension(documentPath.getRelativePath())) {
            return documentPath;
        }
        String folder = documentPath.getRelativePath() + "/";
        for (Iterator it = internalLinkURLToRepositoryPathMap.values().iterator(); it.hasNext();) {
            String path = it.next().toString();
            if (path.startsWith(folder) && hasExtension(path)) {
                return webdavService.getBasePath().createRelativePath(path);
            }
        }
        return documentPath;
    }

    private static boolean hasExtension(String path) {
        return path.lastIndexOf('.') > path.lastIndexOf('/');
    }
}
