package nl.sydedex.client.api.content;

/**
 * One value of a facet and the number of results that have it.
 */
public interface FacetValue {

    String getValue();

    int getHits();
}
