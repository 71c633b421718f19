package nl.sydedex.client.webdav.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentCollection;
import nl.sydedex.client.api.content.DocumentMetadata;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.Facet;
import nl.sydedex.client.api.content.FacetValue;
import nl.sydedex.client.api.content.Property;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.api.service.WebdavService;
import nl.sydedex.client.dasl.Query;
import nl.sydedex.client.dasl.QueryExpression;
import nl.sydedex.client.dasl.QueryOrder;
import nl.sydedex.client.dasl.QueryProperty;
import nl.sydedex.client.dasl.QueryScope;
import nl.sydedex.client.dasl.ext.PageQuery;
import nl.sydedex.client.dasl.generator.DaslGenerator;
import nl.sydedex.client.dasl.generator.DaslGeneratorFactory;
import nl.sydedex.client.webdav.RepositoryTestCase;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.WebdavConfigFactory;

import org.junit.Before;
import org.junit.Test;

public class WebdavServiceImplTest extends RepositoryTestCase {

    private static final String CMS = DocumentMetadata.CMS_NAMESPACE;
    private static final String SLIDE = "http://jakarta.apache.org/slide/";

    private WebdavService service;

    @Before
    public void createService() {
        service = new WebdavServiceImpl(config);
    }

    @Test
    public void fetchesDocumentContentAndMetadata() throws Exception {
        DocumentPath path = path("/content/news/item1.xml");
        Document document = service.fetchDocument(path);
        assertEquals(path, document.getPath());
        assertEquals("news", document.getMetadata().getType());
        assertTrue(document.getContent().getResponseAsString("UTF-8").contains("<title>New website launched</title>"));

        assertEquals(document.getContent().getResponseAsString("UTF-8"), service.fetchContent(path).getResponseAsString("UTF-8"));

        DocumentMetadata metadata = service.fetchMetadata(path);
        assertEquals("news-1", metadata.getPropertyValue("id", CMS));
        assertEquals("2026-01-10T09:00:00", metadata.getPropertyValue("date", CMS));
        assertEquals("item1.xml", metadata.getPropertyValue("displayname", "DAV:"));
        assertNull(metadata.getPropertyValue("id", "DAV:"));
    }

    @Test
    public void fetchesCollectionByWhereOrderAndPage() throws Exception {
        // the newest news but one, two per page
        PageQuery query = new PageQuery(2, 1) {
            public int getCurrentPage() {
                return 1;
            }
        };
        query.addProperty("h", "type");
        query.addProperty("h", "date");
        query.addScope(new QueryScope(null, "infinity"));
        query.addExpression(QueryExpression.getQueryExpression(QueryExpression.EQ_EXPRESSION, new QueryProperty("h", "type"), "news"));
        query.addOrder(new QueryOrder(new QueryProperty("h", "date"), QueryOrder.DESCENDING));
        String dasl = dasl(query);

        List withContent = service.fetchCollection(path("/content"), dasl, true).getDocuments();
        assertEquals(2, withContent.size());
        Document first = (Document) withContent.get(0);
        assertEquals(path("/content/news/item3.xml"), first.getPath());
        assertEquals(path("/content/news/item2.xml"), ((Document) withContent.get(1)).getPath());
        assertEquals("4", first.getMetadata().getPropertyValue("nrHits", SLIDE));
        assertEquals("2026-02-20T11:15:00", first.getMetadata().getPropertyValue("date", CMS));
        assertTrue(first.getContent().getResponseAsString("UTF-8").contains("<document>"));

        DocumentCollection withoutContent = service.fetchCollection(path("/content"), new ByteArrayInputStream(dasl.getBytes("UTF-8")), false);
        assertEquals(2, withoutContent.getDocuments().size());
        assertNull(((Document) withoutContent.getDocuments().get(0)).getContent());
    }

    @Test
    public void countsFacetValues() throws Exception {
        Query query = new Query();
        query.addNameSpace("h", DocumentMetadata.CMS_NAMESPACE);
        query.addProperty("h", "type");
        query.addScope(new QueryScope("content", "infinity"));
        query.addExpression(QueryExpression.getQueryExpression(QueryExpression.NOT_IS_COLLECTION_EXPRESSION, null, null));

        Facet type = service.fetchFacets(service.getBasePath(), dasl(query)).getFacet("type");
        Map hits = new HashMap();
        for (Iterator it = type.getValues().iterator(); it.hasNext();) {
            FacetValue value = (FacetValue) it.next();
            hits.put(value.getValue(), Integer.valueOf(value.getHits()));
        }
        assertEquals(Integer.valueOf(4), hits.get("news"));
        assertEquals(Integer.valueOf(3), hits.get("event"));
        assertEquals(Integer.valueOf(1), hits.get("faq"));
        assertEquals(8, hits.size());
    }

    @Test
    public void executesPropfindAndSearch() throws Exception {
        RawResponse propfind = service.executePropfind(path("/content/faq/faq1.xml"));
        assertEquals(207, propfind.getResponseCode());
        assertTrue(propfind.getResponseAsString("UTF-8").contains("faq-1"));

        String dasl = "<d:searchrequest xmlns:d=\"DAV:\" xmlns:h=\"" + CMS + "\"><d:basicsearch>"
                + "<d:select><d:prop><h:id/></d:prop></d:select>"
                + "<d:from><d:scope><d:href/><d:depth>infinity</d:depth></d:scope></d:from>"
                + "<d:where><d:eq><d:prop><h:id/></d:prop><d:literal>contact-1</d:literal></d:eq></d:where>"
                + "</d:basicsearch></d:searchrequest>";
        RawResponse search = service.executeSearch(service.getBasePath(), dasl);
        assertEquals(207, search.getResponseCode());
        String body = search.getResponseAsString("UTF-8");
        assertTrue(body.contains("/default/files/content/contact.xml<"));
        assertFalse(body.contains("faq-1"));
    }

    @Test
    public void writesCollectionsContentAndProperties() throws Exception {
        assertEquals(201, service.executeMkCol(path("/content/notes")));
        DocumentPath note = path("/content/notes/note1.xml");
        assertTrue(isSuccess(service.executePut(note, new ByteArrayInputStream("<note>hi</note>".getBytes("UTF-8")))));
        assertEquals("<note>hi</note>", service.fetchContent(note).getResponseAsString("UTF-8"));

        Property color = new Property(null, "http://example.com/ns", "color", "red & <blue>");
        Property[] set = { new Property("h", CMS, "type", "note"), color };
        assertEquals(207, service.executePropPatch(note, null, set));
        assertEquals("note", service.fetchMetadata(note).getType());
        assertEquals("red & <blue>", service.fetchMetadata(note).getPropertyValue("color", "http://example.com/ns"));

        assertEquals(207, service.executePropPatch(note, new Property[] { color }, null));
        assertNull(service.fetchMetadata(note).getPropertyValue("color", "http://example.com/ns"));
        assertEquals("note", service.fetchMetadata(note).getType());

        assertTrue(isSuccess(service.executeDelete(note)));
        assertEquals(404, service.fetchContent(note).getResponseCode());
    }

    @Test
    public void fetchesByIdOnlyWhenEnabled() throws Exception {
        WebdavService byId = new WebdavServiceImpl(config, true);
        Document document = byId.fetchDocumentById("news-2");
        assertEquals(path("/content/news/item2.xml"), document.getPath());
        assertTrue(document.getContent().getResponseAsString("UTF-8").contains("<document>"));
        assertEquals("faq", byId.fetchMetadataById("faq-1").getType());
        assertTrue(byId.fetchContentById("contact-1").isValid());
        assertNull(byId.fetchDocumentById("no-such-id"));
        assertNull(byId.fetchContentById("no-such-id"));

        assertThrows(IllegalStateException.class, () -> service.fetchDocumentById("news-2"));
        assertThrows(IllegalStateException.class, () -> service.fetchMetadataById("news-2"));
        assertThrows(IllegalStateException.class, () -> service.fetchContentById("news-2"));
    }

    @Test
    public void readsAndSavesConfiguration() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Properties properties = properties(server.getPort());
        properties.setProperty(WebdavConfig.WEBDAV_PROTOCOL, "http");
        properties.store(out, null);
        WebdavConfig read = new WebdavConfig(new ByteArrayInputStream(out.toByteArray()));

        WebdavConfigFactory factory = new WebdavConfigFactory(read);
        factory.setFilespath("/files/content");
        out.reset();
        factory.save(out);
        WebdavConfig saved = new WebdavConfig(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(read, saved);
        assertEquals("/default/files/content", saved.getBasePath().getFullPath());
        assertEquals("news", new WebdavServiceImpl(saved).fetchMetadata(saved.getBasePath().createRelativePath("/news/item1.xml")).getType());
    }

    @Test
    public void reportsMissingDocumentAndSilentServer() throws Exception {
        DocumentPath missing = path("/content/missing.xml");
        RawResponse content = service.fetchContent(missing);
        assertFalse(content.isValid());
        assertEquals(404, content.getResponseCode());
        assertThrows(ClientException.class, () -> service.fetchDocument(missing));

        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        WebdavService silent = new WebdavServiceImpl(new WebdavConfig(properties(port)));
        assertThrows(ClientException.class, () -> silent.fetchContent(missing));
    }

    private static String dasl(Query query) throws Exception {
        DaslGenerator generator = DaslGeneratorFactory.getGenerator();
        query.setGenerator(generator);
        return generator.getDasl().toString();
    }

    private static boolean isSuccess(int code) {
        return code >= 200 && code < 300;
    }
}
