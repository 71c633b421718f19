package nl.sydedex.client.dasl;

/**
 * Exception thrown when an error occurs when processing dasl.
 */
public class DaslProcessException extends Exception {
    
    /**
     * No-message form; getMessage() returns null for exceptions built this way.
     */
    public DaslProcessException() {
    }
    
    /**
     * Checked exception, so callers of generator methods must catch or declare it.
     */
    public DaslProcessException(String msg) {
        super(msg);
    }
    
}
