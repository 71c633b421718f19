package nl.sydedex.client.dasl;

/**
 * QueryLimit defines the range of elements that will be returned in 
 * a query result set. It contains the first element of the result set and the
 * number of total results.
 * 
 */
public class QueryLimit extends QueryElement {

    /**
     * Number of results to retrieve in a search. If nresults is not given, 
     * all results will be returned.
     */
    private String nresults;
    
    /**
     * The offset of this result. 
     */
    private String offset;    

    /** 
     * The number of results to return.
     * @return The number of results to return.
     */
    public String getNresults() {
        return nresults;
    }
    
    /**
     * Set the number of results to return.
     * @param nresults The number of results to return.
     */
    public void setNresults(String nresults) {
        // Kept as text with no number check. PageQuery fills it via Integer.toString, so a length
        // of 10 becomes "10".
        this.nresults = nresults;
    }
    /**
     * The offset of the result in the complete search result.
     * @return The offset of this result.
     */
    public String getOffset() {
        return offset;
    }
    
    /**
     * Set the offset.
     * @param offset The offset.
     */
    public void setOffset(String offset) {
        // Null unless set. PageQuery stores the zero-based index of the first result here, e.g.
        // "20" for page 2 at length 10.
        this.offset = offset;
    }
}
