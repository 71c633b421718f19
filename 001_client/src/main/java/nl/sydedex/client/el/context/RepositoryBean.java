package nl.sydedex.client.el.context;

import java.io.InputStream;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.Property;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.apiextension.ExtendedDocumentCollection;
import nl.sydedex.client.el.apiextension.ExtendedDocumentMetadata;
import nl.sydedex.client.el.apiextension.ExtendedDocumentPath;
import nl.sydedex.client.el.apiextension.ExtendedFacetCollection;

/**
 * Repository access used from EL: fetch methods take any document path, while the getRequest
 * methods work on the path of the current request.
 */
public interface RepositoryBean {
    
    /**
     * @return the base document path
     */
    DocumentPath getBasePath();
    
    /**
     * Fetch an {@link ExtendedDocument} from the repository.
     * 
     * @param documentPath
     * @return extended document
     * @throws ClientException
     */
    ExtendedDocument fetchDocument(DocumentPath documentPath) throws ClientException;
    
    /**
     * Fetch the {@link RawResponse} directly from the repository.
     * 
     * @param documentPath document path to fetch the raw content for
     * @return the content in raw data form
     * @throws ClientException
     */
    RawResponse fetchContent(DocumentPath documentPath) throws ClientException;
    
    /**
     * Fetch the {@link ExtendedDocumentMetadata} for the specified document path.
     * 
     * @param documentPath the document path to fetch the metadata for
     * @return document metadata
     * @throws ClientException
     */
    ExtendedDocumentMetadata fetchMetadata(DocumentPath documentPath) throws ClientException;
    
    /**
     * Fetch an {@link ExtendedDocumentCollection} from the repository, using a query read from a stream,
     * and optionally including documents.
     * 
     * @param documentPath the document path for fetching the collection
     * @param in the input stream containing the query
     * @param includeDocuments when true, include documents in the result 
     * @return the {@link ExtendedDocumentCollection} holding the result of the query
     * @throws ClientException
     */
    ExtendedDocumentCollection fetchCollection(DocumentPath documentPath, InputStream in, boolean includeDocuments) throws ClientException;

    /**
     * Fetch an {@link ExtendedDocumentCollection} from the repository, using a query given as a string,
     * and optionally including documents.
     * 
     * @param documentPath the document path for fetching the collection
     * @param queryName the query
     * @param includeDocuments when true, include documents in the result 
     * @return the {@link ExtendedDocumentCollection} holding the result of the query
     * @throws ClientException
     */
    ExtendedDocumentCollection fetchCollection(DocumentPath documentPath, String queryName, boolean includeDocuments) throws ClientException;

    /**
     * Fetch an {@link ExtendedFacetCollection} consisting of the facet information about the query given as a string.
     * 
     * @param documentPath the document path for fetching the facets
     * @param queryName the query
     * @return the facets for the resource identified by the given documentPath
     * @throws ClientException
     */
    ExtendedFacetCollection fetchFacets(DocumentPath documentPath, String queryName) throws ClientException;

    /**
     * Fetch an {@link ExtendedFacetCollection} consisting of the facet information about the query given in an input stream.
     * 
     * @param documentPath the document path for fetching the facets
     * @param in the input stream containing the query
     * @return the facets for the resource identified by the given documentPath
     * @throws ClientException
     */
    ExtendedFacetCollection fetchFacets(DocumentPath documentPath, InputStream in) throws ClientException;

    /**
     * Set the properties on the specified resource.
     * 
     * @param documentPath the document path to set the properties for
     * @param properties array of properties to be set
     * @return the number of properties set
     * @throws ClientException
     */
    int setDocumentProperties(DocumentPath documentPath, Property[] properties) throws ClientException;

    /**
     * Remove the properties on the specified resource.
     * 
     * @param documentPath the document path to remove the properties for
     * @param properties array of properties to be removed
     * @return the number of properties removed
     * @throws ClientException
     */
    int removeDocumentProperties(DocumentPath documentPath, Property[] properties) throws ClientException;

    /**
     * Fetch all properties for the specified resource.
     * 
     * @param documentPath the document path to fetch the properties for
     * @return {@link RawResponse} instance containing the properties
     * @throws ClientException
     */
    RawResponse fetchProperties(DocumentPath documentPath) throws ClientException;

    /**
     * Return value of one property (identified by name) for the specified resource.
     * 
     * @param documentPath the document path to fetch the property for
     * @param propertyName the name of the property to be returned
     * @return the value of the property
     * @throws ClientException
     */
    String fetchProperty(DocumentPath documentPath, String propertyName) throws ClientException;

    /**
     * @return the document path for this request
     */
    ExtendedDocumentPath getRequestDocumentPath();
    
    /**
     * Modify the document path for this request.
     * 
     * @param documentPath
     */
    void setRequestDocumentPath(ExtendedDocumentPath documentPath);
    
    /**
     * @return the {@link ExtendedDocument} for the current request
     */
    ExtendedDocument getRequestDocument();
    
    /**
     * @return the {@link RawResponse} for the current request
     */
    RawResponse getRequestContent();
    
    /**
     * @return the {@link ExtendedDocumentMetadata} for the current request
     */
    ExtendedDocumentMetadata getRequestMetadata();

}
