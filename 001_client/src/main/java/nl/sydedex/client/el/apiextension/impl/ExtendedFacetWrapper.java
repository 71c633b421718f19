/*
 * Adapts a plain facet to the extended facet type by forwarding the name, the values and toString
 * to the wrapped facet, with no state or behaviour of its own.
 */
package nl.sydedex.client.el.apiextension.impl;

import java.util.List;

import nl.sydedex.client.api.content.Facet;
import nl.sydedex.client.el.apiextension.ExtendedFacet;

/**
 * Makes an {@link ExtendedFacet} of any {@link Facet} by delegation.
 */
public class ExtendedFacetWrapper implements ExtendedFacet {

    private final Facet facet;

    public ExtendedFacetWrapper(Facet facet) {
        this.facet = facet;
    }

    public String getName() {
        return facet.getName();
    }

    public List getValues() {
        return facet.getValues();
    }

    public String toString() {
        return String.valueOf(facet);
    }
}
