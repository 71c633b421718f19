/*
 * Wraps the facet list built by FacetFactory and finds a facet by name.
 */
package nl.sydedex.client.webdav.binding.facets;

import java.util.Iterator;
import java.util.List;

import nl.sydedex.client.api.content.Facet;
import nl.sydedex.client.api.content.FacetCollection;

/**
 * The facets of a SEARCH answer, one per property.
 */
public class WebdavFacetCollection implements FacetCollection {

    private List facets;

    public WebdavFacetCollection(List facets) {
        this.facets = facets;
    }

    public List getFacets() {
        return facets;
    }

    public Facet getFacet(String name) {
        // A linear scan with exact, case-sensitive matching; the first facet with the name wins,
        // and null means there is none.
        for (Iterator it = facets.iterator(); it.hasNext();) {
            Facet facet = (Facet) it.next();
            if (facet.getName().equals(name))
                return facet;
        }
        return null;
    }
}
