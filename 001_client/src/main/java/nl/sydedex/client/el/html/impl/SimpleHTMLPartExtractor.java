package nl.sydedex.client.el.html.impl;

import java.util.Iterator;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.el.html.HTMLPart;
import nl.sydedex.client.el.html.HTMLPartExtractor;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Reads the content of a document as XML. The part is the first element, in document order, whose
 * local name is the part name; its children are serialized without the element's own tags.
 */
public class SimpleHTMLPartExtractor implements HTMLPartExtractor {

    private static final HTMLPart EMPTY_PART = new StringHTMLPart("");

    public HTMLPart extractHTMLPart(Document document, String partName, String encoding) {
        // A document without content, or whose content could not be fetched, has no parts.
        RawResponse content = document.getContent();
        if (content == null || !content.isValid()) {
            return EMPTY_PART;
        }
        String xml;
        org.dom4j.Document dom;
        try {
            xml = content.getResponseAsString(encoding);
            if (xml == null || xml.trim().length() == 0) {
                return EMPTY_PART;
            }
            dom = DocumentHelper.parseText(xml);
        } catch (ClientException e) {
            throw new RuntimeException("Unable to decode the content of " + document.getPath() + " as " + encoding, e);
        } catch (DocumentException e) {
            throw new RuntimeException("Unable to parse the content of " + document.getPath(), e);
        }

        Element part = findElement(dom.getRootElement(), partName);
        if (part == null) {
            return EMPTY_PART;
        }
        StringBuffer sb = new StringBuffer();
        final int len = part.nodeCount();
        for (int i = 0; i < len; i++) {
            sb.append(part.node(i).asXML());
        }
        return new StringHTMLPart(sb.toString());
    }

    private static Element findElement(Element element, String localName) {
        if (localName.equals(element.getName())) {
            return element;
        }
        for (Iterator it = element.elementIterator(); it.hasNext();) {
            Element found = findElement((Element) it.next(), localName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
