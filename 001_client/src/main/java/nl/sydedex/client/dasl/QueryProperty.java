package nl.sydedex.client.dasl;

/**
 * A document property used in a query, e.g. to select, compare or order on. It is rendered as
 * &lt;nsId:name/&gt;, so the namespace id must be one the query declares.
 */
public class QueryProperty {

    private String nsId;
    private String name;

    /**
     * Constructor
     * @param nsId The namespace id (prefix) of the property.
     * @param name The name of the property.
     */
    public QueryProperty(String nsId, String name) {
        this.nsId = nsId;
        this.name = name;
    }

    /**
     * Get the namespace id of this property.
     * @return The namespace id, used as the prefix.
     */
    public String getNsId() {
        return nsId;
    }

    /**
     * Get the name of this property.
     * @return The name of the property.
     */
    public String getName() {
        return name;
    }
}
