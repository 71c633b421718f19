package nl.sydedex.client.webdav.binding.facets;

import nl.sydedex.client.api.content.FacetValue;

/**
 * A value of a facet and the number of results that have it.
 */
public class WebdavFacetValue implements FacetValue {

    private String value;
    private int hits;

    public WebdavFacetValue(String value, int hits) {
        this.value = value;
        this.hits = hits;
    }

    public String getValue() {
        return value;
    }

    public int getHits() {
        return hits;
    }
}
