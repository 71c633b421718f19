package nl.sydedex.client.api.content;

import java.util.List;

/**
 * The documents a query found, in the order the repository returned them.
 */
public interface DocumentCollection {

    List getDocuments();
}
