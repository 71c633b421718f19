package nl.sydedex.client.el.facade;

import nl.sydedex.client.api.content.FacetValue;
import nl.sydedex.client.el.apiextension.ExtendedFacetValue;

/**
 * Wrapper code around a {@link FacetValue} to make it available as variable in JSP EL expressions.
 */
public class FacetValueELFacade implements ExtendedFacetValue {
    
    private FacetValue facetValue;
    
    /**
     * Pure delegation; hits and value are read from the wrapped facet value on every call.
     */
    public FacetValueELFacade(FacetValue facetValue) {
        this.facetValue = facetValue;
    }

	public int getHits() {
		return facetValue.getHits();
	}

	public String getValue() {
		return facetValue.getValue();
	}
}
