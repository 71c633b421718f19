package nl.sydedex.client.webdav;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.service.WebdavService;
import nl.sydedex.client.webdav.service.WebdavServiceImpl;

import org.junit.Test;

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
        assertEquals("News: New website launched",
                transformed.interpolate(Collections.singletonMap("name", "News")).getResponseAsString("UTF-8"));
    }
}
