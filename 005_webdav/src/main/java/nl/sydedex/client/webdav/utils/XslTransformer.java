/*
 * Runs XSLT and identity transformations through one shared TransformerFactory whose error
 * listener is the multiplexer. transform compiles a stylesheet from a WebdavResponse once, caches
 * the resulting Templates, and returns the messages gathered by a handler registered for that
 * call. identityTransform copies a source into a result unchanged; Converters.bytes2Dom uses it to
 * build a DOM. Failures are wrapped in ClientException.
 */
package nl.sydedex.client.webdav.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.webdav.WebdavResponse;

public class XslTransformer {

    private static TransformerFactory transformerFactory = TransformerFactory.newInstance();

    private static ErrorMultiplexer errorMultiplexer = new ErrorMultiplexer();

    /**
     * The cache is keyed by the WebdavResponse object, so a hit depends on that class's equals and
     * hashCode. The stylesheet stream is read only on the first miss.
     */
    private static Map templates;

    static {
        transformerFactory.setErrorListener(errorMultiplexer);
        templates = Collections.synchronizedMap(new HashMap());
    }

    private XslTransformer() {

    }

    /**
     * Transform a source to a result using a xslt resource.
     *
     * @param xslt the xslt resource
     * @param source the source
     * @param result the result
     * @return a list of errors
     * @throws ClientException if some error occur
     */
    public static synchronized List transform(WebdavResponse xslt, Source source, Result result) throws ClientException {
        // one call at a time, so the shared multiplexer passes each call's errors to its own handler
        ErrorHandler handler = new ErrorHandler();
        try {
            // The handler is registered before compiling, so errors reported by newTemplates are
            // collected too. The finally block removes it even on failure, so later calls do not
            // receive it.
            XslTransformer.errorMultiplexer.addListener(handler);
            Templates template;
            if (XslTransformer.templates.containsKey(xslt)) {
                template = (Templates) XslTransformer.templates.get(xslt);
            }
            else {
                template = XslTransformer.transformerFactory.newTemplates(new StreamSource(xslt.getResponseAsStream()));
                XslTransformer.templates.put(xslt, template);
            }

            // The cached Templates is reused, but a new Transformer is created for every run.
            Transformer transformer = template.newTransformer();
            transformer.transform(source, result);
            return handler.errors();
        }
        catch (TransformerConfigurationException e) {
            throw new ClientException("transformation failed", e);
        }
        catch (TransformerException e) {
            throw new ClientException("transformation failed", e);
        }
        finally {
            XslTransformer.errorMultiplexer.removeListener(handler);
        }
    }

    public static void identityTransform(Source source, Result result) throws ClientException {
        try {
            // A new Transformer with no stylesheet copies its input as it is. Its errors reach
            // whichever handlers are registered on the multiplexer at that moment.
            Transformer identityTransformer = transformerFactory.newTransformer();
            identityTransformer.transform(source, result);
        }
        catch (TransformerConfigurationException e) {
            throw new ClientException("Transformation failed.", e);
        }
        catch (TransformerException e) {
            throw new ClientException("Transformation failed.", e);
        }

    }
}
