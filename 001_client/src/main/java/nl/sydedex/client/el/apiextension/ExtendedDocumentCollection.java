package nl.sydedex.client.el.apiextension;

import nl.sydedex.client.api.content.DocumentCollection;

/**
 * A {@link DocumentCollection} whose list holds {@link ExtendedDocument} instances.
 */
public interface ExtendedDocumentCollection extends DocumentCollection {
}
