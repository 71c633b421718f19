/*
 * Declares access to a WebDAV content repository, addressed by DocumentPath or by document id. The
 * fetch methods return parsed results: a document, its content, its metadata, the documents a
 * query found, or the facets over its results. The execute methods each run one WebDAV request
 * (PROPFIND, SEARCH, PUT, PROPPATCH, DELETE or MKCOL) and return either the RawResponse or an int.
 * Every operation except the two getters may throw ClientException.
 */
package nl.sydedex.client.api.service;

import java.io.InputStream;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentCollection;
import nl.sydedex.client.api.content.DocumentMetadata;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.FacetCollection;
import nl.sydedex.client.api.content.Property;
import nl.sydedex.client.api.content.RawResponse;

/**
 * Access to a WebDAV content repository.
 */
public interface WebdavService {

    DocumentPath getBasePath();

    boolean isDocumentIdEnabled();

    Document fetchDocument(DocumentPath docPath) throws ClientException;

    RawResponse fetchContent(DocumentPath docPath) throws ClientException;

    DocumentMetadata fetchMetadata(DocumentPath docPath) throws ClientException;

    /**
     * The DASL query can be given as a stream or as a string; the fetchFacets and executeSearch
     * pairs offer the same two forms.
     */
    DocumentCollection fetchCollection(DocumentPath targetPath, InputStream dasl, boolean includeContent) throws ClientException;

    DocumentCollection fetchCollection(DocumentPath targetPath, String dasl, boolean includeContent) throws ClientException;

    FacetCollection fetchFacets(DocumentPath targetPath, InputStream dasl) throws ClientException;

    FacetCollection fetchFacets(DocumentPath targetPath, String dasl) throws ClientException;

    RawResponse executePropfind(DocumentPath docPath) throws ClientException;

    RawResponse executeSearch(DocumentPath targetPath, InputStream dasl) throws ClientException;

    RawResponse executeSearch(DocumentPath targetPath, String dasl) throws ClientException;

    int executePut(DocumentPath targetPath, InputStream putObject) throws ClientException;

    /**
     * Properties to remove and properties to set travel in one call, as two separate arrays.
     */
    int executePropPatch(DocumentPath targetPath, Property[] propertiesToRemove, Property[] propertiesToSet) throws ClientException;

    int executeDelete(DocumentPath targetPath) throws ClientException;

    int executeMkCol(DocumentPath targetPath) throws ClientException;

    Document fetchDocumentById(String documentId) throws ClientException;

    DocumentMetadata fetchMetadataById(String documentId) throws ClientException;

    RawResponse fetchContentById(String documentId) throws ClientException;
}
