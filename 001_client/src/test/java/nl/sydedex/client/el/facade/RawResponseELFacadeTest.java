/*
 * Checks that RawResponseELFacade gives the response text unchanged and also an XML map. In that
 * map, '@' keys read attributes, element names read children, and the 'xpath' map evaluates
 * expressions relative to the element.
 */
package nl.sydedex.client.el.facade;

import static nl.sydedex.client.el.Fakes.*;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import nl.sydedex.client.el.context.RepositoryContextHolder;

import org.junit.After;
import org.junit.Test;

public class RawResponseELFacadeTest {

    @After
    public void unbind() {
        RepositoryContextHolder.resetRepositoryContext();
    }

    /** ${content.xml.root['@lang']}, ${content.xml.root.item}, ${content.xml.root.xpath['item[2]/@id']} */
    @Test
    public void xmlGivesElementsAttributesAndXpathResults() throws Exception {
        // The bound encoding matches the charset the bytes were written in, so the accented text
        // decodes intact.
        bindContext(beanWithBasePath(), "ISO-8859-1");
        String xml = "<news lang=\"nl\"><item id=\"1\">Caf\u00e9</item><item id=\"2\">Two</item></news>";
        RawResponseELFacade content = new RawResponseELFacade(content(xml, "ISO-8859-1"));
        assertEquals(xml, content.getText());
        Map root = (Map) content.getXml().get("root");
        assertEquals("nl", root.get("@lang"));
        assertEquals("Caf\u00e9", root.get("item").toString());
        Map xpath = (Map) root.get("xpath");
        // An attribute XPath gives a map holding its text under "value", while count() gives the
        // number 2.0 as a Double.
        assertEquals("2", ((Map) xpath.get("item[2]/@id")).get("value"));
        assertEquals(2.0, xpath.get("count(item)"));
    }
}
