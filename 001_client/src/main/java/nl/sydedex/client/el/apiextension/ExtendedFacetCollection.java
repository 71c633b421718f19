package nl.sydedex.client.el.apiextension;

import nl.sydedex.client.api.content.FacetCollection;

/**
 * A {@link FacetCollection} whose list holds {@link ExtendedFacet} instances.
 */
public interface ExtendedFacetCollection extends FacetCollection {
}
