package nl.sydedex.client.el.apiextension.impl;

import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentMetadata;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.apiextension.ExtendedDocumentMetadata;
import nl.sydedex.client.el.apiextension.ExtendedDocumentPath;
import nl.sydedex.client.el.context.RepositoryContextHolder;

/**
 * Makes an {@link ExtendedDocument} of any {@link Document} by delegation.
 */
public class ExtendedDocumentWrapper implements ExtendedDocument {

    protected Document document;

    public ExtendedDocumentWrapper(Document document) {
        this.document = document;
    }

    public DocumentPath getPath() {
        return document.getPath();
    }

    public DocumentMetadata getMetadata() {
        return document.getMetadata();
    }

    public RawResponse getContent() {
        return document.getContent();
    }

    public ExtendedDocumentMetadata getExtendedMetadata() {
        // Metadata that is extended already (or null) is handed out as it is.
        DocumentMetadata metadata = document.getMetadata();
        if (metadata == null || metadata instanceof ExtendedDocumentMetadata) {
            return (ExtendedDocumentMetadata) metadata;
        }
        return new ExtendedDocumentMetadataWrapper(metadata);
    }

    public ExtendedDocumentPath getExtendedPath() {
        return new ExtendedDocumentPathWrapper(document.getPath());
    }

    public String getHTMLPart(String part) {
        // This wrapper, not the wrapped document, goes to the context, so a subclass's getContent
        // is the one the extractor reads.
        return RepositoryContextHolder.getRepositoryContext().getContentPartAsHTML(this, part);
    }

    public String toString() {
        return String.valueOf(document);
    }
}
