/*
 * Wraps a document collection so that each document read from its list comes back as a
 * DocumentELFacade, built fresh on every get rather than cached. The list is a read-only view over
 * the original, so its size follows the wrapped list. Equality, hash code and text all come from
 * the wrapped collection.
 */
package nl.sydedex.client.el.facade;

import java.util.AbstractList;
import java.util.List;

import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.apiextension.ExtendedDocumentCollection;

/**
 * Implement {@link ExtendedDocumentCollection} using {@link ExtendedDocumentCollection#getDocuments()} of a
 * given {@link ExtendedDocumentCollection} to return a List of {@link DocumentELFacade} instances
 */
public class DocumentCollectionELFacade implements ExtendedDocumentCollection {
    
    private final ExtendedDocumentCollection documentCollection;
    private final AbstractList delegatingList;

    public DocumentCollectionELFacade(ExtendedDocumentCollection documentCollection) {
        this.documentCollection = documentCollection;
        // The documents list is read once here; a null list stays null rather than becoming an
        // empty list.
        final List documents = documentCollection.getDocuments();
        if (documents == null) {
            this.delegatingList = null;
        } else {
            this.delegatingList = new AbstractList() {
                public Object get(int index) {
                    ExtendedDocument document = (ExtendedDocument) documents.get(index);
                    return new DocumentELFacade(document);
                }
    
                public int size() {
                    return documents.size();
                }
            };
        }
    }

    public List getDocuments() {
        return delegatingList;
    }
    
    public int hashCode() {
        return documentCollection.hashCode();
    }
    
    public boolean equals(Object obj) {
        // Only another facade can be equal, so a facade never equals the raw collection it wraps.
        if (obj instanceof DocumentCollectionELFacade) {
            DocumentCollectionELFacade other = (DocumentCollectionELFacade) obj;
            return documentCollection.equals(other.documentCollection);
        }
        return false;
    }
    
    public String toString() {
        return documentCollection.toString();
    }

}
