/*
 * Sets up the repository access that content tags on the page use. doTag loads a WebDAV
 * configuration resource from the web application, gets a matching service from a registry
 * obtained for the servlet context, and wraps it in a repository bean. That bean goes into a
 * SimpleRepositoryContext along with the request, the response and a shared namespace map. The
 * context also gets a URL match that resolves nothing, an HTML part extractor, a document path
 * replacer and UTF-8. It is stored in RepositoryContextHolder, where the poll tag reads it back to
 * record a vote, and an EL facade over the bean is published as a page attribute.
 */
package nl.sydedex.client.jsp.content;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.Property;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.api.service.WebdavService;
import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.apiextension.ExtendedDocumentCollection;
import nl.sydedex.client.el.apiextension.ExtendedDocumentMetadata;
import nl.sydedex.client.el.apiextension.ExtendedDocumentPath;
import nl.sydedex.client.el.apiextension.ExtendedFacetCollection;
import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.context.RepositoryContextHolder;
import nl.sydedex.client.el.context.impl.SimpleRepositoryContext;
import nl.sydedex.client.el.facade.RepositoryBeanELFacade;
import nl.sydedex.client.el.filter.RequestURLMatch;
import nl.sydedex.client.el.filter.RequestURLMatcher;
import nl.sydedex.client.el.html.DocumentPathsReplacer;
import nl.sydedex.client.el.html.HTMLPartExtractor;
import nl.sydedex.client.el.html.impl.RegexpDocumentPathsReplacer;
import nl.sydedex.client.el.html.impl.SimpleHTMLPartExtractor;
import nl.sydedex.client.el.webdav.WebdavRepositoryBean;
import nl.sydedex.client.el.webdav.WebdavServiceRegistry;
import nl.sydedex.client.webdav.WebdavConfig;

public class RepositoryTag extends SimpleTagSupport {

    /**
     * Page attribute name used when no var attribute is given.
     */
    public static final String DEFAULT_REPOSITORY_PAGECONTEXT_NAME ="repository";
    
    /**
     * Prefix-to-URI map shared by every instance and built on the first doTag; the h URI is the
     * one the poll tag uses in its query and count updates.
     */
    private static Map namespacePrefixToUriMap = null;

    /**
     * Web-application path of the WebDAV configuration resource, passed to getResourceAsStream.
     */
    private String context;
    private String var;


    public RepositoryTag() {
    }

    
    public void doTag() throws JspException, IOException {
        PageContext pageContext = (PageContext)getJspContext();
        
        RepositoryBean rb = null;

        try {
            rb = createRepositoryBean(pageContext, getContext());
            // A match that returns null for every lookup, so the context gets no request document
            // path or external URI mapping from it.
            RequestURLMatch matcher = new EmptyRequestURLMatch();
            HTMLPartExtractor extractor = new SimpleHTMLPartExtractor();
            DocumentPathsReplacer replacer = new RegexpDocumentPathsReplacer();
            if (namespacePrefixToUriMap == null) {
                initNamespaceMap();
            }
            
            SimpleRepositoryContext ctx = new SimpleRepositoryContext((HttpServletRequest)pageContext.getRequest(), (HttpServletResponse)pageContext.getResponse(), rb, namespacePrefixToUriMap, matcher, extractor, replacer, "UTF-8");
            // Must happen before any tag that reads RepositoryContextHolder runs, such as the vote
            // update in the poll tag.
            RepositoryContextHolder.setRepositoryContext(ctx);
            
        } catch (ClientException e) {
           // Only a ClientException from building the bean or service becomes a JspException here;
           // the message names the configuration path.
           throw new JspException("Unable to create instance of a RepositoryContext with propertiesFile: " + getContext());
        }

        // The two-argument setAttribute puts the facade in page scope, under "repository" unless
        // var was set.
        pageContext.setAttribute(getVar(), new RepositoryBeanELFacade(rb));
    }
    
    /**
     * Reads the configuration from the servlet context resource at configFilePath and asks the
     * registry for the service built for it. The stream is closed whether or not WebdavConfig
     * succeeds. A failure to close is ignored, so it cannot replace the outcome of the parse.
     */
    private RepositoryBean createRepositoryBean(PageContext context, String configFilePath) throws ClientException {
        InputStream is = context.getServletContext().getResourceAsStream(configFilePath);
        WebdavConfig config;
        try {
            config = new WebdavConfig(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
        
        WebdavServiceRegistry reg = WebdavServiceRegistry.getInstance(context.getServletContext());
        WebdavService service = reg.getWebdavService(config);
        
        return new WebdavRepositoryBean(null, service);
    }
    
    private static void initNamespaceMap() {
        namespacePrefixToUriMap = new HashMap();
        namespacePrefixToUriMap.put("d", "DAV:");
        namespacePrefixToUriMap.put("h", "http://sydedex.nl/cms/1.0");
    }

    /**
     * Repository bean that does nothing: each fetch and getter returns null, both property writers
     * return 0, and setRequestDocumentPath ignores its input.
     */
    class DefaultRepositoryBean implements RepositoryBean {

        public ExtendedDocument getRequestDocument() {
            return null;
        }

        public ExtendedDocumentPath getRequestDocumentPath() {
            return null;
        }

        public RawResponse getRequestContent() {
            return null;
        }

        public ExtendedDocumentMetadata getRequestMetadata() {
            return null;
        }

        public String fetchProperty(DocumentPath docPath, String property)
                throws ClientException {
            return null;
        }

        public RawResponse fetchContent(DocumentPath docPath)
                throws ClientException {
            return null;
        }

        public ExtendedDocument fetchDocument(DocumentPath docPath)
                throws ClientException {
            return null;
        }

        public ExtendedDocumentMetadata fetchMetadata(DocumentPath docPath)
                throws ClientException {
            return null;
        }

        public RawResponse fetchProperties(DocumentPath docPath)
                throws ClientException {
            return null;
        }

        public ExtendedDocumentCollection fetchCollection(DocumentPath targetPath,
                String query, boolean includeContent) throws ClientException {
            return null;
        }

        public ExtendedDocumentCollection fetchCollection(DocumentPath targetPath,
                InputStream query, boolean includeContent) throws ClientException {
            return null;
        }

        public ExtendedFacetCollection fetchFacets(DocumentPath targetPath, String query)
                throws ClientException {
            return null;
        }

        public ExtendedFacetCollection fetchFacets(DocumentPath targetPath,
                InputStream query) throws ClientException {
            return null;
        }

        public DocumentPath getBasePath() {
            return null;
        }

        public void setRequestDocumentPath(ExtendedDocumentPath newDocumentPath) {
        }

        public int setDocumentProperties(DocumentPath targetPath, Property[] propertiesToSet)
                throws ClientException {
            return 0;
        }
        
        public int removeDocumentProperties(DocumentPath targetPath, Property[] propertiesToRemove)
        throws ClientException {
            return 0;
        }

    }
    
    
    /**
     * Matcher that ignores its configuration calls and returns the match given at construction for
     * every request.
     */
    class EmptyRequestURLMatcher implements RequestURLMatcher {

        private RequestURLMatch matcher = null;
        
        public EmptyRequestURLMatcher(RequestURLMatch matcher) {
            this.matcher = matcher;
        }
        
        public void init(ServletContext servletContext) {
        }

        public RequestURLMatch matchRequestURL(HttpServletRequest req) {
            return this.matcher;
        }

        public void setConfigurationFile(String configurationFile) {            
        }

        public void setUrlBasePath(String urlBasePath) {
        }
        
    }
    
    /**
     * Every method returns null, so no document path or URI is resolved through it.
     */
    class EmptyRequestURLMatch implements RequestURLMatch {

        public String getExternalURI(DocumentPath documentPath) {
            return null;
        }

        public String getInternalDispatchURL() {
            return null;
        }

        public Object getRepositoryConfig() {
            return null;
        }

        public DocumentPath getRequestDocumentPath() {
            return null;
        }

        public String getReversedExternalURI(String internalPageURL) {
            return null;
        }
        
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }


    public String getVar() {
        if (var == null) {
            return DEFAULT_REPOSITORY_PAGECONTEXT_NAME;
        }
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }
    
}
