package nl.sydedex.client.webdav.binding.facets;

import java.util.List;

import nl.sydedex.client.api.content.Facet;

/**
 * The distinct values of one property with their hit counts.
 */
public class WebdavFacet implements Facet {

    private String name;
    private List values;

    public WebdavFacet(String name, List values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public List getValues() {
        return values;
    }
}
