/*
 * Exposes metadata property values to EL through two nested maps, with the property name as the
 * first key and the namespace URI as the second.
 */
package nl.sydedex.client.el.facade;

import java.util.Map;

import nl.sydedex.client.el.apiextension.ExtendedDocumentMetadata;
import nl.sydedex.client.el.apiextension.impl.ExtendedDocumentMetadataWrapper;

public class DocumentMetadataELFacade extends ExtendedDocumentMetadataWrapper {
    
    public DocumentMetadataELFacade(ExtendedDocumentMetadata documentMetadata) {
        super(documentMetadata);
    }

    public Map getPropertyValue() {
        return new AbstractPseudoMap() {
            // Example: propertyValue['title']['urn:x'] calls getPropertyValue("title", "urn:x");
            // propertyName is final so the inner map can capture it.
            public Object get(final Object propertyName) {
                return new AbstractPseudoMap() {
                    public Object get(Object namespaceUri) {
                        return getPropertyValue(propertyName.toString(), namespaceUri.toString());
                    }
                };
            }
        };
    }

}
