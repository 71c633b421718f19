package nl.sydedex.client.el.apiextension.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentCollection;
import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.apiextension.ExtendedDocumentCollection;

/**
 * Makes an {@link ExtendedDocumentCollection} of any {@link DocumentCollection}: every document
 * that is not an {@link ExtendedDocument} yet is wrapped in an {@link ExtendedDocumentWrapper}.
 */
public class ExtendedDocumentCollectionWrapper implements ExtendedDocumentCollection {

    private final DocumentCollection documentCollection;
    private final List documents;

    public ExtendedDocumentCollectionWrapper(DocumentCollection documentCollection) {
        this.documentCollection = documentCollection;
        // The list is wrapped once here, in the same order; a null list stays null.
        List source = documentCollection.getDocuments();
        if (source == null) {
            documents = null;
        } else {
            documents = new ArrayList(source.size());
            for (Iterator it = source.iterator(); it.hasNext();) {
                Document document = (Document) it.next();
                documents.add(document instanceof ExtendedDocument ? document : new ExtendedDocumentWrapper(document));
            }
        }
    }

    public List getDocuments() {
        return documents;
    }

    public String toString() {
        return String.valueOf(documentCollection);
    }
}
