package nl.sydedex.client.dasl.generator;

import nl.sydedex.client.dasl.DaslProcessException;
import nl.sydedex.client.dasl.QueryElement;

public interface DaslGenerator {

    /**
     * Construct a dasl fragment based on the provided query element.
     * 
     * @param queryElement
     * @return The dasl
     * @throws DaslProcessException
     */
    public StringBuffer getDaslFragment(QueryElement queryElement)         
        throws DaslProcessException; 

        
    /**
     * Get the DASL representation of this generator.
     * 
     * @return StringBuffer containing full Dasl
     * @throws DaslProcessException
     */
    public StringBuffer getDasl() throws DaslProcessException;

    /**
     * Binds the element this generator works on. QueryElement.setGenerator calls this right after
     * storing the generator.
     */
    public void setElement(QueryElement qe);    
}
