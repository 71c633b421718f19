package nl.sydedex.client.el.context;

import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.el.html.DocumentPathsReplacer;
import nl.sydedex.client.el.html.HTMLPartExtractor;

/**
 * Per-request services for EL functions and facades, reached through RepositoryContextHolder by
 * the current thread.
 */
public interface RepositoryContext {
    
    /**
     * @param prefix namespace prefix
     * @return namespace URI for the specified prefix
     */
    String getNamespaceUriForPrefix(String prefix);
    
    /**
     * @return repository bean instance
     */
    RepositoryBean getRepositoryBean();
    
    /**
     * @param documentPath the document path to create the URL for
     * @return the external URL for the specified document path
     */
    String getExternalURL(DocumentPath documentPath);
    
    /**
     * @param document the document to extract the part from
     * @param part the name of the part
     * @return the specified part of the document as HTML
     */
    String getContentPartAsHTML(Document document, String part);
    
    /**
     * @return the {@link HTMLPartExtractor} instance to use in the current context
     */
    HTMLPartExtractor getHTMLPartExtractor();
    
    /**
     * @return the {@link DocumentPathsReplacer} instance to use in the current context
     */
    DocumentPathsReplacer getDocumentPathsReplacer();
    
    /**
     * @return the default character encoding used for decoding content from the repository
     */
    String getRepositoryContentCharacterEncoding();
    

}
