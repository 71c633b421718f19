/*
 * Holds what DocumentFactory bound for one DAV:response: its absolute path, its metadata and, only
 * when content was requested, the GET response. All three are fixed at construction and returned
 * as given.
 */
package nl.sydedex.client.webdav.binding.content;

import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentMetadata;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.RawResponse;

/**
 * A document bound from a multistatus response; the content is null when it was not fetched.
 */
public class WebdavDocument implements Document {

    private DocumentPath path;
    private DocumentMetadata metadata;
    /**
     * Null for documents bound without content, such as those behind fetchMetadata and facet
     * searches.
     */
    private RawResponse content;

    public WebdavDocument(DocumentPath path, DocumentMetadata metadata, RawResponse content) {
        this.path = path;
        this.metadata = metadata;
        this.content = content;
    }

    public DocumentPath getPath() {
        return path;
    }

    public DocumentMetadata getMetadata() {
        return metadata;
    }

    public RawResponse getContent() {
        return content;
    }
}
