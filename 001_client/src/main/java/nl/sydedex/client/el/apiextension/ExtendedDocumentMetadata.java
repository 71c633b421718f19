package nl.sydedex.client.el.apiextension;

import nl.sydedex.client.api.content.DocumentMetadata;

/**
 * {@link DocumentMetadata} as the EL layer hands it out.
 */
public interface ExtendedDocumentMetadata extends DocumentMetadata {
}
