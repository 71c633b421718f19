/*
 * Forwards each error, fatal error or warning report to every registered ErrorListener, in the
 * order they were added. This lets one listener stay fixed on a shared factory while handlers come
 * and go for each call. If a listener throws, the loop stops, so listeners after it do not see
 * that report, and the exception reaches the caller.
 */
package nl.sydedex.client.webdav.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

class ErrorMultiplexer implements ErrorListener {
    
    private List listeners = Collections.synchronizedList(new ArrayList());
    
    void addListener(ErrorListener listener) {
        listeners.add(listener);
    }

    /**
     * List.remove drops only the first equal entry, so a listener that was added twice stays
     * registered once.
     */
    void removeListener(ErrorListener listener) {
        listeners.remove(listener);
    }

    public void error(TransformerException exception) throws TransformerException {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ErrorListener listener = (ErrorListener) it.next();
            listener.error(exception);
        }
    }

    public void fatalError(TransformerException exception) throws TransformerException {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ErrorListener listener = (ErrorListener) it.next();
            listener.fatalError(exception);
        }
    }

    public void warning(TransformerException exception) throws TransformerException {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ErrorListener listener = (ErrorListener) it.next();
            listener.warning(exception);
        }
    }
}
