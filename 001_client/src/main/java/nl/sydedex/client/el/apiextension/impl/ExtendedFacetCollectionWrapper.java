package nl.sydedex.client.el.apiextension.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.sydedex.client.api.content.Facet;
import nl.sydedex.client.api.content.FacetCollection;
import nl.sydedex.client.el.apiextension.ExtendedFacet;
import nl.sydedex.client.el.apiextension.ExtendedFacetCollection;

/**
 * Makes an {@link ExtendedFacetCollection} of any {@link FacetCollection}: every facet that is not
 * an {@link ExtendedFacet} yet is wrapped in an {@link ExtendedFacetWrapper}.
 */
public class ExtendedFacetCollectionWrapper implements ExtendedFacetCollection {

    private final FacetCollection facetCollection;
    private final List facets;

    public ExtendedFacetCollectionWrapper(FacetCollection facetCollection) {
        this.facetCollection = facetCollection;
        // The list is wrapped once here, in the same order; a null list stays null.
        List source = facetCollection.getFacets();
        if (source == null) {
            facets = null;
        } else {
            facets = new ArrayList(source.size());
            for (Iterator it = source.iterator(); it.hasNext();) {
                facets.add(extend((Facet) it.next()));
            }
        }
    }

    public List getFacets() {
        return facets;
    }

    public Facet getFacet(String name) {
        // A missing facet stays null.
        Facet facet = facetCollection.getFacet(name);
        return facet == null ? null : extend(facet);
    }

    private static Facet extend(Facet facet) {
        return facet instanceof ExtendedFacet ? facet : new ExtendedFacetWrapper(facet);
    }

    public String toString() {
        return String.valueOf(facetCollection);
    }
}
