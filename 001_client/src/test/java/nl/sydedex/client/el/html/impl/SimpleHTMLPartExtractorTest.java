/*
 * Checks that SimpleHTMLPartExtractor returns the inner markup of the first element with a given
 * local name, reached both directly and through the EL facades of a repository bean. A missing
 * element or missing content gives an empty part.
 */
package nl.sydedex.client.el.html.impl;

import static nl.sydedex.client.el.Fakes.*;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import nl.sydedex.client.el.apiextension.impl.ExtendedDocumentWrapper;
import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.context.RepositoryContextHolder;
import nl.sydedex.client.el.facade.DocumentELFacade;
import nl.sydedex.client.el.facade.RepositoryBeanELFacade;

import org.junit.After;
import org.junit.Test;

public class SimpleHTMLPartExtractorTest {

    @After
    public void unbind() {
        RepositoryContextHolder.resetRepositoryContext();
    }

    /** ${repository.document['/content/contact.xml'].HTMLPart['title']} */
    @Test
    public void documentFromRepositoryGivesNamedPartAndEmptyPartWhenAbsent() throws Exception {
        final ExtendedDocumentWrapper contact = new ExtendedDocumentWrapper(document("/content/contact.xml",
                content("<doc><title>Contact <b>us</b></title><body/></doc>", "UTF-8")));
        // getBasePath gives the root, and any other call, including the document fetch, returns
        // the contact document.
        RepositoryBean bean = fake(RepositoryBean.class, (m, a) -> m.equals("getBasePath") ? path("") : contact);
        bindContext(bean, "UTF-8");
        // Follows the same chain as the EL expression: bean facade, document map, document facade,
        // then its part map.
        Map parts = ((DocumentELFacade) new RepositoryBeanELFacade(bean).getDocument().get("/content/contact.xml")).getHTMLPart();
        assertEquals("Contact <b>us</b>", parts.get("title"));
        // A part the document lacks reads as an empty string, not null.
        assertEquals("", parts.get("summary"));
    }

    /** First match in document order, by local name in any namespace, decoded with the given encoding; no content, no part. */
    @Test
    public void partIsFirstElementByLocalNameDecodedWithGivenEncoding() throws Exception {
        // Both titles match by local name. The prefixed one nested in intro comes first in
        // document order and wins, and its accented text is decoded as ISO-8859-1.
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><h:doc xmlns:h=\"urn:cms\">"
                + "<h:intro><h:title>Caf\u00e9 <i>first</i></h:title></h:intro><title>second</title></h:doc>";
        SimpleHTMLPartExtractor extractor = new SimpleHTMLPartExtractor();
        assertEquals("Caf\u00e9 <i>first</i>",
                extractor.extractHTMLPart(document("/a.xml", content(xml, "ISO-8859-1")), "title", "ISO-8859-1").toString());
        // A document whose content is null still gives an empty part rather than failing.
        assertEquals("", extractor.extractHTMLPart(document("/b.xml", null), "title", "UTF-8").toString());
    }
}
