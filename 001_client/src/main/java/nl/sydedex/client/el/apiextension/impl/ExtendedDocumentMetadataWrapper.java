/*
 * Adapts any DocumentMetadata to ExtendedDocumentMetadata by passing getPropertyValue and getType
 * on to the wrapped object and reusing its string form.
 */
package nl.sydedex.client.el.apiextension.impl;

import nl.sydedex.client.api.content.DocumentMetadata;
import nl.sydedex.client.el.apiextension.ExtendedDocumentMetadata;

/**
 * Makes an {@link ExtendedDocumentMetadata} of any {@link DocumentMetadata} by delegation.
 */
public class ExtendedDocumentMetadataWrapper implements ExtendedDocumentMetadata {

    private final DocumentMetadata documentMetadata;

    public ExtendedDocumentMetadataWrapper(DocumentMetadata documentMetadata) {
        this.documentMetadata = documentMetadata;
    }

    public String getPropertyValue(String name, String namespaceUri) {
        return documentMetadata.getPropertyValue(name, namespaceUri);
    }

    public String getType() {
        return documentMetadata.getType();
    }

    public String toString() {
        // String.valueOf gives "null" instead of throwing when the wrapped metadata is null, while
        // the forwarding getters would throw NullPointerException.
        return String.valueOf(documentMetadata);
    }
}
