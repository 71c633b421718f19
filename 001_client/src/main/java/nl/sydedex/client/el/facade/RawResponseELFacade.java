package nl.sydedex.client.el.facade;

import java.io.InputStream;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.el.context.RepositoryContextHolder;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Wrapper code around a {@link RawResponse} to make it available as variable in JSP EL expressions:
 * <code>content.text</code> is the content as text, <code>content.xml</code> the content as a
 * {@link Dom4jNodeELFacade} on the parsed document.
 */
public class RawResponseELFacade implements RawResponse {

    private static final long serialVersionUID = 1L;

    private final RawResponse rawResponse;

    public RawResponseELFacade(RawResponse rawResponse) {
        this.rawResponse = rawResponse;
    }

    /**
     * @return the content decoded with the repository content encoding of the current context
     */
    public String getText() {
        String encoding = RepositoryContextHolder.getRepositoryContext().getRepositoryContentCharacterEncoding();
        try {
            return rawResponse.getResponseAsString(encoding);
        } catch (ClientException e) {
            throw new RuntimeException("Unable to decode content as " + encoding, e);
        }
    }

    /**
     * @return the content, decoded as {@link #getText()} does, parsed as XML
     */
    public Dom4jNodeELFacade getXml() {
        try {
            return new Dom4jNodeELFacade(DocumentHelper.parseText(getText()));
        } catch (DocumentException e) {
            throw new RuntimeException("Unable to parse content as XML", e);
        }
    }

    public boolean isValid() {
        return rawResponse.isValid();
    }

    public int getResponseCode() {
        return rawResponse.getResponseCode();
    }

    public byte[] getResponseAsBytes() {
        return rawResponse.getResponseAsBytes();
    }

    public InputStream getResponseAsStream() {
        return rawResponse.getResponseAsStream();
    }

    public String getResponseAsString(String encoding) throws ClientException {
        return rawResponse.getResponseAsString(encoding);
    }

    public String getResponseAsPrettyPrintedString(String encoding) throws ClientException {
        return rawResponse.getResponseAsPrettyPrintedString(encoding);
    }

    public Document getResponseAsDom() throws ClientException {
        return rawResponse.getResponseAsDom();
    }

    public void streamResponseToSaxContentHandler(DefaultHandler handler) throws ClientException {
        rawResponse.streamResponseToSaxContentHandler(handler);
    }

    public String toString() {
        return String.valueOf(rawResponse);
    }
}
