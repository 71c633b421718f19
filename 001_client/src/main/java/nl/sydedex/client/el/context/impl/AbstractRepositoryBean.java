/*
 * Caches the current request's document, raw content and metadata, fetching each lazily on first
 * access through the fetch methods a subclass supplies. All three caches belong to one request
 * path, and changing it through setRequestDocumentPath clears them so no value from the old path
 * survives. Content and metadata are taken from an already loaded document when there is one.
 * Calling getRequestDocument first therefore costs one repository fetch instead of up to three.
 */
package nl.sydedex.client.el.context.impl;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.apiextension.ExtendedDocumentMetadata;
import nl.sydedex.client.el.apiextension.ExtendedDocumentPath;
import nl.sydedex.client.el.apiextension.impl.ExtendedDocumentPathWrapper;
import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.facade.DocumentELFacade;
import nl.sydedex.client.el.facade.DocumentMetadataELFacade;
import nl.sydedex.client.el.facade.RawResponseELFacade;

public abstract class AbstractRepositoryBean implements RepositoryBean {
    
    /**
     * Starts as a wrapper around the constructor's path; the setter stores its argument as given,
     * without wrapping.
     */
    private ExtendedDocumentPath requestDocumentPath;
    private ExtendedDocument requestDocument = null;
    private RawResponse requestContent = null;
    private ExtendedDocumentMetadata requestMetadata = null;
    
    protected AbstractRepositoryBean(DocumentPath requestDocumentPath) {
        this.requestDocumentPath = new ExtendedDocumentPathWrapper(requestDocumentPath);
    }
    
    /**
     * Clears only the cached values, not the path, so the next getter call fetches again for the
     * current path.
     */
    protected void reset() {
        requestDocument = null;
        requestContent = null;
        requestMetadata = null;
    }
    
    public ExtendedDocumentPath getRequestDocumentPath() {
        return requestDocumentPath;
    }
    
    public void setRequestDocumentPath(ExtendedDocumentPath newDocumentPath) {
        this.requestDocumentPath = newDocumentPath;
        reset();
    }

    public ExtendedDocument getRequestDocument() {
        // The cache also stays null after a failed fetch, because the exception is thrown before
        // assignment, so each later call retries.
        if (requestDocument == null) {
            try {
                requestDocument = new DocumentELFacade(fetchDocument(requestDocumentPath));
            } catch (ClientException e) {
                // ClientException is checked, so it is rethrown unchecked for callers such as EL
                // getters that cannot declare it.
                throw new RuntimeException("Unable to fetch document " + requestDocumentPath, e);
            }
        }
        return requestDocument;
    }
    
    public RawResponse getRequestContent() {
        if (requestContent == null) {
            // Reuses the loaded document instead of making a second repository call; fetchContent
            // runs only when no document has been requested yet.
            if (requestDocument != null) {
                requestContent = new RawResponseELFacade(requestDocument.getContent());
            } else {
                try {
                    requestContent = new RawResponseELFacade(fetchContent(requestDocumentPath));
                } catch (ClientException e) {
                    throw new RuntimeException("Unable to fetch content " + requestDocumentPath, e);
                }
            }
        }
        return requestContent;
    }
    
    public ExtendedDocumentMetadata getRequestMetadata() {
        if (requestMetadata == null) {
            // Same order as for content: a document already fetched is reused, otherwise
            // fetchMetadata asks the repository for the metadata alone.
            if (requestDocument != null) {
                requestMetadata = new DocumentMetadataELFacade(requestDocument.getExtendedMetadata());
            } else {
                try {
                    requestMetadata = new DocumentMetadataELFacade(fetchMetadata(requestDocumentPath));
                } catch (ClientException e) {
                    throw new RuntimeException("Unable to fetch metadata " + requestDocumentPath, e);
                }
            }
        }
        return requestMetadata;
    }
    
}
