package nl.sydedex.client.dasl;

/**
 * Exception thrown when an error occurs while constructing a query object.
 */
public class QueryException extends Exception {
    
    /**
     * No-message form; getMessage() returns null for exceptions built this way.
     */
    public QueryException() {
    }
    
    public QueryException(String msg) {
        super(msg);
    }
    
}
