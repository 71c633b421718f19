package nl.sydedex.client.dasl;

import nl.sydedex.client.dasl.generator.DaslGenerator;

/**
 * Abstract base class for all various query elements. A query element is a 
 * part of a query, e.g. an expression.
 * 
 */
public abstract class QueryElement {
    
    /**
     * The generator for this object.
     */
    private DaslGenerator generator; 

    /**
     * Set the DaslGenerator for this query
     * 
     * @param generator
     */
    public void setGenerator(DaslGenerator generator) throws DaslProcessException {
        // The field is assigned before setElement runs. A null generator therefore clears the
        // field and then throws NullPointerException.
        this.generator = generator;
        generator.setElement(this);
    }
}
