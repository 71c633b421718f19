package nl.sydedex.client.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.service.WebdavService;
import nl.sydedex.client.caching.JCSDefaultCache;
import nl.sydedex.client.caching.service.CachingServiceImpl;
import nl.sydedex.client.webdav.caching.WebdavCacheHandler;
import nl.sydedex.client.webdav.service.WebdavServiceImpl;

import org.junit.Test;
import org.xml.sax.helpers.DefaultHandler;

public class WebdavResponseTest extends RepositoryTestCase {

    private static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:output method=\"text\"/>"
            + "<xsl:template match=\"/\">${name}: <xsl:value-of select=\"/document/title\"/></xsl:template>"
            + "</xsl:stylesheet>";

    @Test
    public void transformsWithFetchedXslAndInterpolates() throws Exception {
        WebdavService service = new WebdavServiceImpl(config);
        DocumentPath xslPath = path("/content/title.xsl");
        service.executePut(xslPath, new ByteArrayInputStream(XSL.getBytes("UTF-8")));
        WebdavResponse xsl = (WebdavResponse) service.fetchContent(xslPath);
        WebdavResponse document = (WebdavResponse) service.fetchContent(path("/content/news/item1.xml"));

        WebdavResponse transformed = document.transform(xsl);
        assertEquals(200, transformed.getResponseCode());
        assertEquals("${name}: New website launched", transformed.getResponseAsString("UTF-8"));
        // the result is UTF-8 whatever the platform's charset
        assertEquals("Actualit\u00e9s: New website launched",
                transformed.interpolate(Collections.singletonMap("name", "Actualit\u00e9s")).getResponseAsString("UTF-8"));

        // a cached result belongs to its stylesheet
        WebdavCacheHandler cache = new WebdavCacheHandler(new CachingServiceImpl(new JCSDefaultCache("transforms")));
        WebdavResponse titled = new WebdavResponse(XSL.replace("${name}: ", "Title: ").getBytes("UTF-8"));
        assertEquals("${name}: New website launched", document.transform(xsl, cache).getResponseAsString("UTF-8"));
        assertEquals("Title: New website launched", document.transform(titled, cache).getResponseAsString("UTF-8"));
        assertEquals("${name}: New website launched", document.transform(xsl, cache).getResponseAsString("UTF-8"));
    }

    @Test
    public void saxParsingOfNoXmlFails() throws Exception {
        try {
            new WebdavResponse("no xml".getBytes("UTF-8")).streamResponseToSaxContentHandler(new DefaultHandler());
            fail("parsed");
        } catch (ClientException e) {
            // expected
        }
    }
}
