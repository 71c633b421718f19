package nl.sydedex.client.webdav.caching;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.event.EventAwareManagerImpl;
import nl.sydedex.client.api.service.WebdavService;
import nl.sydedex.client.caching.JCSDefaultCache;
import nl.sydedex.client.caching.service.CachingServiceImpl;
import nl.sydedex.client.webdav.RepositoryTestCase;
import nl.sydedex.client.webdav.service.WebdavServiceImpl;
import nl.sydedex.slide.event.SlideEvent;

import org.junit.Test;

public class WebdavCacheHandlerTest extends RepositoryTestCase {

    @Test
    public void answersFromCacheUntilUpdateEvent() throws Exception {
        EventAwareManagerImpl manager = new EventAwareManagerImpl();
        // keeps the disk cache files in the temporary folder
        Properties jcs = new Properties();
        jcs.setProperty("jcs.auxiliary.JCSDEFAULT.attributes.DiskPath", folder.getPath());
        JCSDefaultCache eventCache = new JCSDefaultCache("webdav-events", jcs);
        JCSDefaultCache plainCache = new JCSDefaultCache("webdav-plain", jcs);
        // an event cache hands back bare values, a plain cache the CachedResponse
        WebdavService events = new WebdavServiceImpl(config, new CachingServiceImpl(eventCache, manager, "default"));
        WebdavService plain = new WebdavServiceImpl(config, new CachingServiceImpl(plainCache));
        try {
            DocumentPath path = path("/content/news/item1.xml");
            String original = events.fetchDocument(path).getContent().getResponseAsString("UTF-8");
            assertEquals(original, plain.fetchDocument(path).getContent().getResponseAsString("UTF-8"));

            File file = file(path);
            Files.write(file.toPath(), "<document><title>Changed</title></document>".getBytes("UTF-8"));
            Files.write(new File(file.getPath() + ".properties").toPath(), "type=changed\n".getBytes("UTF-8"));
            assertEquals(original, events.fetchContent(path).getResponseAsString("UTF-8"));
            assertEquals("news", events.fetchMetadata(path).getType());

            manager.processEvent(new SlideEvent(SlideEvent.UPDATE_TYPE, "default", path.getFullPath()));
            assertEquals("<document><title>Changed</title></document>", events.fetchContent(path).getResponseAsString("UTF-8"));
            assertEquals("changed", events.fetchMetadata(path).getType());
            assertEquals(original, plain.fetchContent(path).getResponseAsString("UTF-8"));
            assertEquals("news", plain.fetchMetadata(path).getType());
        } finally {
            eventCache.dispose();
            plainCache.dispose();
        }
    }
}
