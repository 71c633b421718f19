package nl.sydedex.client.webdav.binding.content;

import java.util.List;

import nl.sydedex.client.api.content.DocumentCollection;

/**
 * The documents of a SEARCH answer, in the order the repository returned them.
 */
public class WebdavDocumentCollection implements DocumentCollection {

    private List documents;

    public WebdavDocumentCollection(List documents) {
        this.documents = documents;
    }

    public List getDocuments() {
        return documents;
    }
}
