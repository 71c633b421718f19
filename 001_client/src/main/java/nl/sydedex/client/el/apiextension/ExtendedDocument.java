package nl.sydedex.client.el.apiextension;

import nl.sydedex.client.api.content.Document;

/**
 * A {@link Document} with the extras EL pages need: extended metadata and path, and named parts
 * of its content as HTML.
 */
public interface ExtendedDocument extends Document {

    ExtendedDocumentMetadata getExtendedMetadata();

    ExtendedDocumentPath getExtendedPath();

    /**
     * @param part the name of the part
     * @return the part as HTML, document paths replaced, through the current RepositoryContext
     */
    String getHTMLPart(String part);
}
