package nl.sydedex.client.api.content;

/**
 * A repository document: its path, its properties and its content.
 */
public interface Document {

    DocumentPath getPath();

    DocumentMetadata getMetadata();

    RawResponse getContent();
}
