/*
 * Records each error, fatal error and warning that a transformation reports as a text line,
 * without rethrowing. The caller reads these lines afterwards through errors().
 */
package nl.sydedex.client.webdav.utils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

class ErrorHandler implements ErrorListener {

    /**
     * Each entry is the severity label followed by the exception's toString(), in the order
     * reported. errors() returns this list itself, not a copy.
     */
    List errors = new ArrayList();

    public void error(TransformerException exception) throws TransformerException {
        errors.add("TransformerException, error: " + exception.toString());
    }

    public void fatalError(TransformerException exception) throws TransformerException {
        errors.add("TransformerException, fatal error: " + exception.toString());
    }

    public void warning(TransformerException exception) throws TransformerException {
        errors.add("TransformerException, warning: " + exception.toString());
    }

    public List errors() {
        return errors;
    }

}
