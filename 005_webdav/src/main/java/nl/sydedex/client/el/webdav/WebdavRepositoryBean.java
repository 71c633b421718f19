/*
 * Adapts a WebdavService to the repository bean used by the request-handling layer. Each fetch
 * passes straight to the service; documents, metadata, collections and facets that come back
 * non-null are wrapped in their extended counterparts, while raw responses pass through untouched.
 * Property writes go through one PROPPATCH call, checkStatus checks its HTTP status, and then the
 * number of properties sent is returned. The service is fixed at construction and shared by all
 * calls on the bean.
 */
package nl.sydedex.client.el.webdav;

import java.io.InputStream;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentCollection;
import nl.sydedex.client.api.content.DocumentMetadata;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.FacetCollection;
import nl.sydedex.client.api.content.Property;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.api.service.WebdavService;
import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.apiextension.ExtendedDocumentCollection;
import nl.sydedex.client.el.apiextension.ExtendedDocumentMetadata;
import nl.sydedex.client.el.apiextension.ExtendedFacetCollection;
import nl.sydedex.client.el.apiextension.impl.ExtendedDocumentCollectionWrapper;
import nl.sydedex.client.el.apiextension.impl.ExtendedDocumentMetadataWrapper;
import nl.sydedex.client.el.apiextension.impl.ExtendedDocumentWrapper;
import nl.sydedex.client.el.apiextension.impl.ExtendedFacetCollectionWrapper;
import nl.sydedex.client.el.context.impl.AbstractRepositoryBean;

/**
 * {@link nl.sydedex.client.el.context.RepositoryBean} on a {@link WebdavService}: every call goes
 * to the service and its results come back in the extended wrappers (null stays null).
 */
public class WebdavRepositoryBean extends AbstractRepositoryBean {

    /**
     * Used by every method; apart from the request path handed to the superclass, the bean keeps
     * no other state.
     */
    private final WebdavService service;

    public WebdavRepositoryBean(DocumentPath requestDocumentPath, WebdavService service) {
        super(requestDocumentPath);
        this.service = service;
    }

    /**
     * The base path comes from the service, not from the request path given to the constructor.
     */
    public DocumentPath getBasePath() {
        return service.getBasePath();
    }

    public ExtendedDocument fetchDocument(DocumentPath documentPath) throws ClientException {
        Document document = service.fetchDocument(documentPath);
        // A null from the service stays null rather than being wrapped, so callers can test the
        // result for absence.
        return document == null ? null : new ExtendedDocumentWrapper(document);
    }

    public RawResponse fetchContent(DocumentPath documentPath) throws ClientException {
        return service.fetchContent(documentPath);
    }

    public ExtendedDocumentMetadata fetchMetadata(DocumentPath documentPath) throws ClientException {
        DocumentMetadata metadata = service.fetchMetadata(documentPath);
        return metadata == null ? null : new ExtendedDocumentMetadataWrapper(metadata);
    }

    public ExtendedDocumentCollection fetchCollection(DocumentPath documentPath, InputStream in, boolean includeDocuments) throws ClientException {
        // The fetchCollection overloads differ only in whether the query arrives as a stream or a
        // string, and so do the fetchFacets overloads; the static type of the service result picks
        // the private wrap overload.
        return wrap(service.fetchCollection(documentPath, in, includeDocuments));
    }

    public ExtendedDocumentCollection fetchCollection(DocumentPath documentPath, String query, boolean includeDocuments) throws ClientException {
        return wrap(service.fetchCollection(documentPath, query, includeDocuments));
    }

    public ExtendedFacetCollection fetchFacets(DocumentPath documentPath, String query) throws ClientException {
        return wrap(service.fetchFacets(documentPath, query));
    }

    public ExtendedFacetCollection fetchFacets(DocumentPath documentPath, InputStream in) throws ClientException {
        return wrap(service.fetchFacets(documentPath, in));
    }

    public int setDocumentProperties(DocumentPath documentPath, Property[] properties) throws ClientException {
        // The properties go in the third argument and null in the second, while
        // removeDocumentProperties swaps them. Any status from 200 to 299 passes, so 207 is
        // accepted, while 404 throws with a message such as Unable to set properties of /a/b.xml,
        // HTTP response code is 404.
        checkStatus(service.executePropPatch(documentPath, null, properties), "set", documentPath);
        // The count is the number of properties sent, not a number the server confirmed; a null
        // array gives 0.
        return properties == null ? 0 : properties.length;
    }

    public int removeDocumentProperties(DocumentPath documentPath, Property[] properties) throws ClientException {
        checkStatus(service.executePropPatch(documentPath, properties, null), "remove", documentPath);
        return properties == null ? 0 : properties.length;
    }

    public RawResponse fetchProperties(DocumentPath documentPath) throws ClientException {
        return service.executePropfind(documentPath);
    }

    /**
     * @return the value of the property in the CMS namespace, or null when the document lacks it
     */
    public String fetchProperty(DocumentPath documentPath, String propertyName) throws ClientException {
        // Goes to the service directly instead of through fetchMetadata, since only the raw value
        // is wanted and no wrapper is needed.
        DocumentMetadata metadata = service.fetchMetadata(documentPath);
        return metadata == null ? null : metadata.getPropertyValue(propertyName, DocumentMetadata.CMS_NAMESPACE);
    }

    private static void checkStatus(int status, String what, DocumentPath documentPath) throws ClientException {
        if (status < 200 || status > 299) {
            throw new ClientException(new StringBuffer("Unable to ").append(what).append(" properties of ")
                    .append(documentPath.getFullPath()).append(", HTTP response code is ").append(status).toString());
        }
    }

    private static ExtendedDocumentCollection wrap(DocumentCollection collection) {
        return collection == null ? null : new ExtendedDocumentCollectionWrapper(collection);
    }

    private static ExtendedFacetCollection wrap(FacetCollection collection) {
        return collection == null ? null : new ExtendedFacetCollectionWrapper(collection);
    }
}
