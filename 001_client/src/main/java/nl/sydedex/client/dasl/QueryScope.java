package nl.sydedex.client.dasl;

import java.util.ArrayList;
import java.util.List;

/**
 * Use QueryScope to define the scope in which you want to perform the query.
 * Properties that can be set are the starting-point of the query, the depth to 
 * follow and any uri's to exclude from the query.
 * 
 */
public class QueryScope extends QueryElement {
    
    private String href = null;
    private String depth = null;
    private String minimumDepth = null;
    private List<String> excludeList;
    
    /**
     * Depth is a string with no check. The exclude list starts empty, and the minimum depth stays
     * null until it is set.
     */
    public QueryScope(String uri, String depth) {
        href = uri;
        this.depth = depth;
        this.excludeList = new ArrayList<String>();
    }
    
    /**
     * Set the minimum depth of this query.
     * 
     * @param minimumDepth
     */
    public void setMinimumDepth(String minimumDepth) {
        this.minimumDepth = minimumDepth;
    }

    /**
     * Add an exclude to the search.
     * 
     * @param exclude
     */
    public void addExclude(String exclude) {
        // Duplicates are kept, and entries stay in insertion order.
        excludeList.add(exclude);
    }
    
    /**
     * Get the uri of this query scope.
     * 
     * @return The uri of the scope.
     */
    public String getHref() {
        return href;
    }

    /**
     * Get the depth of this querycope.
     * 
     * @return The depth of the querycope.
     */
    public String getDepth() {
        return depth;
    }

    /**
     * Get the minimum depth of this querycope.
     * 
     * @return The minimum depth of the querycope.
     */
    public String getMinimumDepth() {
        return minimumDepth;
    }

    /**
     * The excludes within this query scope.
     * 
     * @return The excludes of this query scope.
     */
    public List<String> getExcludeList() {
        // Returns the live list, so callers can also add excludes through it.
        return excludeList;
    }
}
