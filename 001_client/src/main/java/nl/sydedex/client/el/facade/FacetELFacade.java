/*
 * Wraps an extended facet so that its name passes through unchanged and its values come back as
 * FacetValueELFacade instances, created anew on each access to the list view.
 */
package nl.sydedex.client.el.facade;

import java.util.AbstractList;
import java.util.List;

import nl.sydedex.client.api.content.FacetValue;
import nl.sydedex.client.el.apiextension.ExtendedFacet;

/**
 * Wrapper code around an {@link ExtendedFacet} to make it available as variable in JSP EL expressions.
 */
public class FacetELFacade implements ExtendedFacet {
    
    private ExtendedFacet facet;
    private List facetValueList;
    private final List delegatingList;

    public FacetELFacade(ExtendedFacet facet) {
        this.facet = facet;
        // Values are read once, at construction. The view reads size and entries from that same
        // list each time, and a null list leaves getValues null.
        facetValueList = facet.getValues();
        if (facetValueList == null) {
            this.delegatingList = null;
        } else {
            this.delegatingList = new AbstractList() {
                public Object get(int index) {
                    FacetValue facetValue = (FacetValue) facetValueList.get(index);
                    return new FacetValueELFacade(facetValue);
                }

                public int size() {
                    return facetValueList.size();
                }
            };
        }
    }

	public String getName() {
		return facet.getName();
	}

	public List getValues() {
		return delegatingList;
	}
}
