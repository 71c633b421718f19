/*
 * Wraps a facet collection so that facets come back as FacetELFacade instances, both from the list
 * view and from the name-keyed map returned by getFacet(). List entries are wrapped on each get
 * over the underlying list. The list view stays null when the collection has none.
 */
package nl.sydedex.client.el.facade;

import java.util.AbstractList;
import java.util.List;
import java.util.Map;

import nl.sydedex.client.api.content.Facet;
import nl.sydedex.client.el.apiextension.ExtendedFacet;
import nl.sydedex.client.el.apiextension.ExtendedFacetCollection;
import nl.sydedex.client.el.apiextension.impl.ExtendedFacetWrapper;

/**
 * Implement {@link ExtendedFacetCollection} using {@link ExtendedFacetCollection#getFacets()} of a
 * given {@link ExtendedFacetCollection} to return a List of {@link FacetELFacade} instances
 */
public class FacetCollectionELFacade implements ExtendedFacetCollection {
    
    private final ExtendedFacetCollection facetCollection;
    private final AbstractList delegatingList;

    public FacetCollectionELFacade(ExtendedFacetCollection facetCollection) {
        this.facetCollection = facetCollection;
        final List facets = facetCollection.getFacets();
        if (facets == null) {
            this.delegatingList = null;
        } else {
            this.delegatingList = new AbstractList() {
                public Object get(int index) {
                    ExtendedFacet facet = (ExtendedFacet) facets.get(index);
                    return new FacetELFacade(facet);
                }
    
                public int size() {
                    return facets.size();
                }
            };
        }
    }

    public List getFacets() {
        return delegatingList;
    }
    
    /**
     * Returns the delegate's facet as it is, without an EL wrapper, unlike the map form below.
     */
    public Facet getFacet(String name) {
    	return facetCollection.getFacet(name);
    }
    
    public Map getFacet() {
        return new AbstractPseudoMap() {
            public Object get(Object name) {
            	// The key is cast to String, so only string keys work. An unknown name yields
            	// null, and a found plain Facet is first adapted to ExtendedFacet before it is
            	// wrapped.
            	Facet facet = facetCollection.getFacet((String)name);
            	return facet == null ? null : new FacetELFacade(new ExtendedFacetWrapper(facet));
            }
        };
    }
}
