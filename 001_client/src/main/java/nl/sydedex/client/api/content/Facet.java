package nl.sydedex.client.api.content;

import java.util.List;

/**
 * The distinct values of one property over the results of a query.
 */
public interface Facet {

    String getName();

    /**
     * @return list of {@link FacetValue}
     */
    List getValues();
}
