package nl.sydedex.client.el.apiextension;

import nl.sydedex.client.api.content.Facet;

/**
 * {@link Facet} as the EL layer hands it out.
 */
public interface ExtendedFacet extends Facet {
}
