/*
 * Decorates a RepositoryBean so that what it returns can be used from JSP EL. Fetch results and
 * request results are wrapped in the matching EL facade. The no-argument getters for document,
 * content, metadata, properties, property, collection and facets return pseudo-maps whose keys
 * become the fetch arguments. Each map fetch goes through this facade's own fetch methods, so map
 * results are wrapped as well. Keys become paths through toPath, and the fetch maps turn
 * ClientException into a RuntimeException naming the target and the key.
 */
package nl.sydedex.client.el.facade;

import java.io.InputStream;
import java.util.Map;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.Property;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.apiextension.ExtendedDocumentCollection;
import nl.sydedex.client.el.apiextension.ExtendedDocumentMetadata;
import nl.sydedex.client.el.apiextension.ExtendedDocumentPath;
import nl.sydedex.client.el.apiextension.ExtendedFacetCollection;
import nl.sydedex.client.el.context.RepositoryBean;

/**
 * Wrapper code around a {@link RepositoryBean} to make it available as variable in JSP EL
 * expressions. Results come back in the EL facades. The pseudo-maps fetch by a path relative to
 * the base path, one map level per argument:
 * <code>repository.document['/content/contact.xml'].HTMLPart['title']</code>,
 * <code>repository.property[path]['count']</code>, <code>repository.collection[path][dasl]</code>.
 */
public class RepositoryBeanELFacade implements RepositoryBean {

    /**
     * The wrapped bean does all repository work; this class only wraps results and adapts
     * arguments.
     */
    private final RepositoryBean repositoryBean;

    public RepositoryBeanELFacade(RepositoryBean repositoryBean) {
        this.repositoryBean = repositoryBean;
    }

    public DocumentPath getBasePath() {
        return repositoryBean.getBasePath();
    }

    /**
     * Wrapping goes through the static facade overloads at the end of the class, which pass null
     * and existing facades through unchanged.
     */
    public ExtendedDocument fetchDocument(DocumentPath documentPath) throws ClientException {
        return facade(repositoryBean.fetchDocument(documentPath));
    }

    public RawResponse fetchContent(DocumentPath documentPath) throws ClientException {
        return facade(repositoryBean.fetchContent(documentPath));
    }

    public ExtendedDocumentMetadata fetchMetadata(DocumentPath documentPath) throws ClientException {
        return facade(repositoryBean.fetchMetadata(documentPath));
    }

    /**
     * The query stream is handed straight to the wrapped bean; this facade neither reads nor
     * closes it.
     */
    public ExtendedDocumentCollection fetchCollection(DocumentPath documentPath, InputStream in, boolean includeDocuments) throws ClientException {
        return facade(repositoryBean.fetchCollection(documentPath, in, includeDocuments));
    }

    public ExtendedDocumentCollection fetchCollection(DocumentPath documentPath, String queryName, boolean includeDocuments) throws ClientException {
        return facade(repositoryBean.fetchCollection(documentPath, queryName, includeDocuments));
    }

    public ExtendedFacetCollection fetchFacets(DocumentPath documentPath, String queryName) throws ClientException {
        return facade(repositoryBean.fetchFacets(documentPath, queryName));
    }

    public ExtendedFacetCollection fetchFacets(DocumentPath documentPath, InputStream in) throws ClientException {
        return facade(repositoryBean.fetchFacets(documentPath, in));
    }

    /**
     * The count returned by a property change is a plain int, so there is nothing to wrap;
     * property writes pass straight through.
     */
    public int setDocumentProperties(DocumentPath documentPath, Property[] properties) throws ClientException {
        return repositoryBean.setDocumentProperties(documentPath, properties);
    }

    public int removeDocumentProperties(DocumentPath documentPath, Property[] properties) throws ClientException {
        return repositoryBean.removeDocumentProperties(documentPath, properties);
    }

    public RawResponse fetchProperties(DocumentPath documentPath) throws ClientException {
        return facade(repositoryBean.fetchProperties(documentPath));
    }

    /**
     * A single property value is a plain string and is returned as it is.
     */
    public String fetchProperty(DocumentPath documentPath, String propertyName) throws ClientException {
        return repositoryBean.fetchProperty(documentPath, propertyName);
    }

    /**
     * The request path is returned as the bean gives it, without a facade.
     */
    public ExtendedDocumentPath getRequestDocumentPath() {
        return repositoryBean.getRequestDocumentPath();
    }

    public void setRequestDocumentPath(ExtendedDocumentPath documentPath) {
        repositoryBean.setRequestDocumentPath(documentPath);
    }

    public ExtendedDocument getRequestDocument() {
        return facade(repositoryBean.getRequestDocument());
    }

    public RawResponse getRequestContent() {
        return facade(repositoryBean.getRequestContent());
    }

    public ExtendedDocumentMetadata getRequestMetadata() {
        return facade(repositoryBean.getRequestMetadata());
    }

    /**
     * A new map is built on each call. For repository.document['/a.xml'], get runs fetch, which
     * resolves the key with toPath and calls fetchDocument on this facade, so the result is a
     * DocumentELFacade or null.
     */
    public Map getDocument() {
        return new FetchMap("document") {
            Object fetch(Object path) throws ClientException {
                return fetchDocument(toPath(path));
            }
        };
    }

    public Map getContent() {
        return new FetchMap("content") {
            Object fetch(Object path) throws ClientException {
                return fetchContent(toPath(path));
            }
        };
    }

    public Map getMetadata() {
        return new FetchMap("metadata") {
            Object fetch(Object path) throws ClientException {
                return fetchMetadata(toPath(path));
            }
        };
    }

    /**
     * Gives the whole properties response for a path, wrapped in a RawResponseELFacade;
     * getProperty fetches one named value instead.
     */
    public Map getProperties() {
        return new FetchMap("properties") {
            Object fetch(Object path) throws ClientException {
                return fetchProperties(toPath(path));
            }
        };
    }

    /**
     * Uses two map levels. The outer get only captures the path and builds the inner map; nothing
     * is fetched until the inner get supplies the name. For
     * repository.property['/a.xml']['count'], the error text would read "Unable to fetch property
     * of /a.xml count".
     */
    public Map getProperty() {
        return new AbstractPseudoMap() {
            // The path is final so the anonymous inner map can capture it; toPath runs on each
            // inner get, not once per outer get.
            public Object get(final Object path) {
                return new FetchMap("property of " + path) {
                    Object fetch(Object name) throws ClientException {
                        return fetchProperty(toPath(path), name.toString());
                    }
                };
            }
        };
    }

    /**
     * The documents come with their content, so their HTML parts can be shown.
     */
    public Map getCollection() {
        return new AbstractPseudoMap() {
            public Object get(final Object path) {
                // The outer key is the path and the inner key is the query name. For path /news
                // and query q, a failure reads "Unable to fetch collection of /news for q".
                return new FetchMap("collection of " + path + " for") {
                    Object fetch(Object dasl) throws ClientException {
                        return fetchCollection(toPath(path), dasl.toString(), true);
                    }
                };
            }
        };
    }

    /**
     * Same two-level shape as getCollection, with the inner key passed as the query name to
     * fetchFacets.
     */
    public Map getFacets() {
        return new AbstractPseudoMap() {
            public Object get(final Object path) {
                return new FetchMap("facets of " + path + " for") {
                    Object fetch(Object dasl) throws ClientException {
                        return fetchFacets(toPath(path), dasl.toString());
                    }
                };
            }
        };
    }

    /**
     * A null key fails with NullPointerException on toString before any fetch.
     */
    private DocumentPath toPath(Object path) {
        // A DocumentPath (for example document.path) is used as it is; anything else is taken
        // relative to the base path.
        if (path instanceof DocumentPath) {
            return (DocumentPath) path;
        }
        // For example, the key '/content/contact.xml' is resolved by createRelativePath on the
        // base path, which this facade asks the wrapped bean for on each call.
        return getBasePath().createRelativePath(path.toString());
    }

    /**
     * Pseudo-map whose get fetches from the repository; EL cannot handle a checked exception, so a
     * ClientException is rethrown unchecked, as AbstractRepositoryBean does.
     */
    private abstract static class FetchMap extends AbstractPseudoMap {

        /**
         * Describes the target; it is put in front of the key in the exception message.
         */
        private final String what;

        FetchMap(String what) {
            this.what = what;
        }

        /**
         * Only ClientException is converted. Runtime exceptions from fetch, such as a
         * NullPointerException for a null key, pass through unchanged.
         */
        public Object get(Object key) {
            try {
                return fetch(key);
            } catch (ClientException e) {
                throw new RuntimeException("Unable to fetch " + what + " " + key, e);
            }
        }

        /**
         * Each anonymous subclass implements this and receives the map key as it was given.
         */
        abstract Object fetch(Object key) throws ClientException;
    }

    // Results already in a facade (AbstractRepositoryBean wraps the request ones) are not wrapped
    // twice; null stays null.

    private static ExtendedDocument facade(ExtendedDocument document) {
        return document == null || document instanceof DocumentELFacade ? document : new DocumentELFacade(document);
    }

    private static RawResponse facade(RawResponse rawResponse) {
        return rawResponse == null || rawResponse instanceof RawResponseELFacade ? rawResponse : new RawResponseELFacade(rawResponse);
    }

    private static ExtendedDocumentMetadata facade(ExtendedDocumentMetadata metadata) {
        return metadata == null || metadata instanceof DocumentMetadataELFacade ? metadata : new DocumentMetadataELFacade(metadata);
    }

    private static ExtendedDocumentCollection facade(ExtendedDocumentCollection collection) {
        return collection == null || collection instanceof DocumentCollectionELFacade ? collection : new DocumentCollectionELFacade(collection);
    }

    /**
     * The overload is picked by the static type of the argument, so each fetch method's declared
     * return type selects the matching facade.
     */
    private static ExtendedFacetCollection facade(ExtendedFacetCollection collection) {
        return collection == null || collection instanceof FacetCollectionELFacade ? collection : new FacetCollectionELFacade(collection);
    }
}
