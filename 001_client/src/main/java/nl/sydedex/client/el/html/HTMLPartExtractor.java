package nl.sydedex.client.el.html;

import nl.sydedex.client.api.content.Document;

/**
 * Takes a named part out of the content of a document.
 */
public interface HTMLPartExtractor {

    /**
     * @param document the document whose content holds the part
     * @param partName the name of the part
     * @param encoding the character encoding of the content
     * @return the part; an empty part when the document has no such part
     */
    HTMLPart extractHTMLPart(Document document, String partName, String encoding);
}
