/*
 * Builds facets from a SEARCH. The query runs through a DocumentFactory without content, and
 * bindFacets counts, for each property local name seen in the results, how many results carry each
 * value. Facets and their values keep the order in which they first appear.
 */
package nl.sydedex.client.webdav.binding.facets;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentCollection;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.FacetCollection;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.binding.content.DocumentFactory;
import nl.sydedex.client.webdav.binding.content.WebdavDocumentMetadata;
import nl.sydedex.client.webdav.caching.WebdavCacheHandler;

/**
 * Runs a SEARCH and counts, per property found in the results, how many results have each of its
 * values.
 */
public class FacetFactory {

    private DocumentFactory documentFactory;

    public FacetFactory(WebdavConfig config) {
        this.documentFactory = new DocumentFactory(config);
    }

    public FacetCollection fetchFacets(WebdavCacheHandler cache, DocumentPath path, InputStream dasl) throws ClientException {
        // Content is not requested, so no GET is sent per result; only the properties are needed.
        return bindFacets(documentFactory.fetchCollection(cache, path, dasl, false));
    }

    public FacetCollection fetchFacets(WebdavCacheHandler cache, DocumentPath path, String dasl) throws ClientException {
        return bindFacets(documentFactory.fetchCollection(cache, path, dasl, false));
    }

    private FacetCollection bindFacets(DocumentCollection results) {
        // property local name -> (value -> hits), both in order of first appearance
        Map counts = new LinkedHashMap();
        for (Iterator it = results.getDocuments().iterator(); it.hasNext();) {
            // The cast relies on the results having been bound by DocumentFactory, which always
            // builds WebdavDocumentMetadata.
            Map properties = ((WebdavDocumentMetadata) ((Document) it.next()).getMetadata()).getProperties();
            for (Iterator pit = properties.entrySet().iterator(); pit.hasNext();) {
                Map.Entry property = (Map.Entry) pit.next();
                // Only the local part is kept, so properties with the same local name in different
                // namespaces fall into one facet and their values are counted together.
                String name = ((QName) property.getKey()).getLocalPart();
                Map values = (Map) counts.get(name);
                if (values == null) {
                    values = new LinkedHashMap();
                    counts.put(name, values);
                }
                Integer hits = (Integer) values.get(property.getValue());
                // Example: three results whose type values are news, news and event give a type
                // facet with news 2 and event 1.
                values.put(property.getValue(), Integer.valueOf(hits == null ? 1 : hits.intValue() + 1));
            }
        }

        List facets = new ArrayList();
        for (Iterator it = counts.entrySet().iterator(); it.hasNext();) {
            Map.Entry facet = (Map.Entry) it.next();
            List values = new ArrayList();
            for (Iterator vit = ((Map) facet.getValue()).entrySet().iterator(); vit.hasNext();) {
                Map.Entry value = (Map.Entry) vit.next();
                values.add(new WebdavFacetValue((String) value.getKey(), ((Integer) value.getValue()).intValue()));
            }
            // The inner maps become WebdavFacetValue lists in insertion order; an empty result set
            // gives an empty facet collection.
            facets.add(new WebdavFacet((String) facet.getKey(), values));
        }
        return new WebdavFacetCollection(facets);
    }
}
