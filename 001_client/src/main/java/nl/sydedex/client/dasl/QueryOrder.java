package nl.sydedex.client.dasl;

/**
 * The QueryOrder defines the order with which the resultset of the a query 
 * should be displayed. This is using a property and a ordering 
 * (ascending/descending)
 * 
 */
public class QueryOrder extends QueryElement {
    
    /**
     * These query-side values are 0 and 1. The generator's ASCENDING and DESCENDING tag ids, 401
     * and 402, are a separate numbering.
     */
    public static final int ASCENDING = 0;
    public static final int DESCENDING = 1;
    
    /** 
     * The property to order on
     */
    private QueryProperty property;
    
    /**
     * The order to apply to the property.
     */
    private int order = ASCENDING;
    
    /**
     * Constructor
     * @param property
     * @param ordering
     */
    public QueryOrder(QueryProperty property, int ordering) {
        // ordering is not checked. Any value is stored as given and replaces the field's default.
        this.property = property;
        this.order = ordering;
    } 
    
    /** 
     * Get the property of this orderby object.
     * @return The property of this orderby object.
     */
    public QueryProperty getProperty() {
        return property;
    }
    
    /**
     * Get the order to apply to the property
     * @return The order to apply to the property
     */
    public int getOrder() {
        return order;
    }
}
