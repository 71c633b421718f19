/*
 * Wraps an extended document so that its metadata and content come back as EL facades, and exposes
 * its HTML parts as a map keyed by part name.
 */
package nl.sydedex.client.el.facade;

import java.util.Map;

import nl.sydedex.client.api.content.DocumentMetadata;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.apiextension.impl.ExtendedDocumentWrapper;

public class DocumentELFacade extends ExtendedDocumentWrapper {

    public DocumentELFacade(ExtendedDocument document) {
        super(document);
    }
    
    public DocumentMetadata getMetadata() {
        return new DocumentMetadataELFacade(((ExtendedDocument) document).getExtendedMetadata());
    }
    
    public RawResponse getContent() {
        return new RawResponseELFacade(document.getContent());
    }
    
    public Map getHTMLPart() {
        // Example: HTMLPart['body'] calls getHTMLPart("body"); the key is converted with toString.
        return new AbstractPseudoMap() {
            public Object get(Object part) {
                return getHTMLPart(part.toString());
            }
        };
    }
    
}
