/*
 * Checks that RegexpDocumentPathsReplacer rewrites root-relative repository links into external
 * URLs, both inside a part taken from a document and in a bare HTML string. The URLs are built
 * from the bound context path "/ctx", the URL base "/site" and the .xml to .html extension map.
 */
package nl.sydedex.client.el.html.impl;

import static nl.sydedex.client.el.Fakes.*;
import static org.junit.Assert.assertEquals;

import nl.sydedex.client.el.context.RepositoryContext;
import nl.sydedex.client.el.context.RepositoryContextHolder;

import org.junit.After;
import org.junit.Test;

public class RegexpDocumentPathsReplacerTest {

    @After
    public void unbind() {
        RepositoryContextHolder.resetRepositoryContext();
    }

    @Test
    public void repositoryLinkInPartBecomesExternalUrlOtherLinksStay() throws Exception {
        RepositoryContext context = bindContext(beanWithBasePath(), "UTF-8");
        // Only the root-relative href and src change, and the .gif keeps its extension because
        // only .xml is mapped. The full URL, the protocol-relative "//" link and the relative
        // "rel/" link stay as written.
        String body = "<p><a href=\"/news/item.xml\">n</a><img src=\"/img/logo.gif\"/>"
                + "<a href=\"http://example.org/a.xml\">x</a><a href=\"//cdn/y.js\">y</a><a href=\"rel/z.xml\">z</a></p>";
        String expected = "<p><a href=\"/ctx/site/news/item.html\">n</a><img src=\"/ctx/site/img/logo.gif\"/>"
                + "<a href=\"http://example.org/a.xml\">x</a><a href=\"//cdn/y.js\">y</a><a href=\"rel/z.xml\">z</a></p>";
        assertEquals(expected, context.getContentPartAsHTML(document("/page.xml", content("<doc><body>" + body + "</body></doc>", "UTF-8")), "body"));
    }

    /** Only href and src attributes, in any case and with either quote; other attributes and text stay. */
    @Test
    public void onlyHrefAndSrcAttributeValuesAreRewritten() {
        bindContext(beanWithBasePath(), "UTF-8");
        // The uppercase, single-quoted HREF is rewritten. data-src merely ends in src, so it
        // stays, as do title and the element text.
        String html = "<a HREF='/a.xml' data-src=\"/b.xml\" title=\"/c.xml\">/d.xml</a>";
        assertEquals("<a HREF='/ctx/site/a.html' data-src=\"/b.xml\" title=\"/c.xml\">/d.xml</a>",
                new RegexpDocumentPathsReplacer().replaceDocumentPaths(new StringHTMLPart(html)).toString());
    }
}
