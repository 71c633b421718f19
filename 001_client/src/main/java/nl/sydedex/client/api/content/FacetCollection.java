package nl.sydedex.client.api.content;

import java.util.List;

/**
 * One facet per property found in the results of a query.
 */
public interface FacetCollection {

    List getFacets();

    /**
     * @return the facet of the named property, or null
     */
    Facet getFacet(String name);
}
