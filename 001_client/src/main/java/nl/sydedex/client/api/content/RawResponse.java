/*
 * Declares the unparsed answer to one repository request: a validity flag, the response code, and
 * the body as bytes, stream, encoded string, pretty-printed string, DOM tree or SAX events. The
 * string and XML readers may throw ClientException.
 */
package nl.sydedex.client.api.content;

import java.io.InputStream;
import java.io.Serializable;

import nl.sydedex.client.api.ClientException;

import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The unparsed answer of the repository to one request.
 */
public interface RawResponse extends Serializable {

    boolean isValid();

    int getResponseCode();

    byte[] getResponseAsBytes();

    InputStream getResponseAsStream();

    String getResponseAsString(String encoding) throws ClientException;

    String getResponseAsPrettyPrintedString(String encoding) throws ClientException;

    Document getResponseAsDom() throws ClientException;

    void streamResponseToSaxContentHandler(DefaultHandler handler) throws ClientException;
}
