package nl.sydedex.client.el.apiextension;

import nl.sydedex.client.api.content.DocumentPath;

/**
 * A {@link DocumentPath} that knows its external URL.
 */
public interface ExtendedDocumentPath extends DocumentPath {

    /**
     * @return the external URL of this path in the current RepositoryContext
     */
    String getExternalURL();
}
