package nl.sydedex.client.el.apiextension;

import nl.sydedex.client.api.content.FacetValue;

/**
 * {@link FacetValue} as the EL layer hands it out.
 */
public interface ExtendedFacetValue extends FacetValue {
}
