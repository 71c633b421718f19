/*
 * Holds one request's servlet request and response together with the repository bean,
 * prefix-to-namespace map, URL matcher, HTML extractor, path replacer and content encoding, all
 * fixed at construction. Its methods combine these pieces. External URLs join the request's
 * context path with the matcher's external URI and pass the result through the response's URL
 * encoding. Content parts are extracted with the configured repository encoding and then have
 * their document paths rewritten.
 */
package nl.sydedex.client.el.context.impl;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.context.RepositoryContext;
import nl.sydedex.client.el.filter.RequestURLMatch;
import nl.sydedex.client.el.html.DocumentPathsReplacer;
import nl.sydedex.client.el.html.HTMLPart;
import nl.sydedex.client.el.html.HTMLPartExtractor;

public class SimpleRepositoryContext implements RepositoryContext {

    private HttpServletRequest httpServletRequest;
    private HttpServletResponse httpServletResponse;
    private RepositoryBean repositoryBean;
    /**
     * Raw map read through a String cast, so its values are expected to be namespace URI strings
     * keyed by prefix.
     */
    private Map namespaceUriForPrefixMap;
    private RequestURLMatch requestURLMatch;
    private HTMLPartExtractor htmlPartExtractor;
    private DocumentPathsReplacer documentPathsReplacer;
    private String repositoryContentCharacterEncoding;
    
    public SimpleRepositoryContext(HttpServletRequest httpServletRequest,
                                   HttpServletResponse httpServletResponse,
                                   RepositoryBean repositoryBean,
                                   Map namespaceUriForPrefixMap,
                                   RequestURLMatch requestURLMatch,
                                   HTMLPartExtractor htmlPartExtractor,
                                   DocumentPathsReplacer documentPathsReplacer,
                                   String repositoryContentCharacterEncoding) {
        this.httpServletRequest = httpServletRequest;
        this.httpServletResponse = httpServletResponse;
        this.repositoryBean = repositoryBean;
        this.namespaceUriForPrefixMap = namespaceUriForPrefixMap;
        this.requestURLMatch = requestURLMatch;
        this.htmlPartExtractor = htmlPartExtractor;
        this.documentPathsReplacer = documentPathsReplacer;
        this.repositoryContentCharacterEncoding = repositoryContentCharacterEncoding;
    }

    public RepositoryBean getRepositoryBean() {
        return repositoryBean;
    }

    public String getNamespaceUriForPrefix(String prefix) {
        // Null when the prefix has no entry in the map.
        return (String) namespaceUriForPrefixMap.get(prefix);
    }
    
    public String getExternalURL(DocumentPath documentPath) {
        // Example: with context path /site and an external URI of /docs/a.html this yields
        // /site/docs/a.html before encodeURL, which may append a session identifier when needed;
        // under the root context the prefix is empty.
        String externalURI = requestURLMatch.getExternalURI(documentPath);
        return httpServletResponse.encodeURL(httpServletRequest.getContextPath() + externalURI);
    }

    public String getContentPartAsHTML(Document document, String part) {
        // Extraction decodes with the repository's encoding rather than the response's, and path
        // replacement then runs on the extracted part only, not on the whole document.
        HTMLPart htmlPart = htmlPartExtractor.extractHTMLPart(document, part, repositoryContentCharacterEncoding);
        htmlPart = documentPathsReplacer.replaceDocumentPaths(htmlPart);
        return htmlPart.toString();
    }

    public HTMLPartExtractor getHTMLPartExtractor() {
        return htmlPartExtractor;
    }

    public DocumentPathsReplacer getDocumentPathsReplacer() {
        return documentPathsReplacer;
    }

    public String getRepositoryContentCharacterEncoding() {
        return repositoryContentCharacterEncoding;
    }
    
}
