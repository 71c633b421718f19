/*
 * Starts RepositoryServer on a temporary copy of the repository files, plus an embedded Jetty
 * running the example web app, once for the whole class. The tests then check pages over HTTP:
 * views, rewritten links, lists and paging, the poll's vote round trip, and the repository
 * filter's startup checks. start writes a repository.properties pointing at the server's chosen
 * port into an overlay folder that Jetty reads before the shipped webapp. base, set last, is the
 * prefix every request helper uses, and stop releases each resource that was created, in reverse
 * order.
 */
package nl.sydedex.client.jspexample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.stream.Stream;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import nl.sydedex.client.api.content.DocumentMetadata;
import nl.sydedex.client.api.service.WebdavService;
import nl.sydedex.client.el.webdav.WebdavRepositoryFilter;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.service.WebdavServiceImpl;
import nl.sydedex.stubs.repository.RepositoryServer;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the example web app (src/main/webapp, context path /example) in an embedded Jetty against
 * the repository stand-in on a temporary copy of stubs/repository, both on 127.0.0.1.
 */
public class ExampleWebAppTest {

    /**
     * Temporary root holding the repository copy and the configuration overlay, deleted in stop.
     */
    private static File folder;
    private static RepositoryServer repository;
    private static Server jetty;
    /**
     * Kept so assertRefused can give a filter the running app's servlet context.
     */
    private static WebAppContext webapp;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        folder = Files.createTempDirectory("jspexample").toFile();
        File content = new File(folder, "repository");
        // Votes write to the repository, so the server works on a copy and the checked-in files
        // stay untouched between runs.
        copy(new File("../stubs/repository").toPath(), content.toPath());
        // Port 0 lets the server take a free port, which getPort reads back for the configuration
        // below.
        repository = RepositoryServer.start(0, content);

        // The first folder of the resource collection holds a configuration for the stand-in's port,
        // which hides the shipped WEB-INF/repository.properties.
        File overlay = new File(folder, "overlay/WEB-INF");
        overlay.mkdirs();
        // The poll test reads this same file to build its own WebdavServiceImpl, so the test and
        // the web app talk to the same server.
        Files.write(new File(overlay, "repository.properties").toPath(), ("hippo.client.host=127.0.0.1\nhippo.client.port="
                + repository.getPort() + "\nhippo.client.namespace=default\nhippo.client.filespath=/files\n").getBytes("UTF-8"));

        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        webapp = new WebAppContext();
        webapp.setContextPath("/example");
        webapp.setBaseResource(new ResourceCollection(new String[] { overlay.getParent(), "src/main/webapp" }));
        // Classes come from the test classpath first, so the web app uses the same client classes
        // as the test.
        webapp.setParentLoaderPriority(true);
        // A filter or servlet that fails at startup makes jetty.start throw, so the class fails at
        // once instead of running against an unavailable app.
        webapp.setThrowUnavailableOnStartupException(true);
        // 003_jsp is on the test classpath, not in WEB-INF/lib: let Jasper scan it for its TLD
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/003_jsp[^/]*\\.jar$|.*/003_jsp/target/classes/?$");
        // Installs Jasper as the context's servlet container initializer so the JSPs can compile.
        webapp.addBean(new ServletContextHandler.Initializer(webapp, new JettyJasperInitializer()), true);
        jetty.setHandler(webapp);
        jetty.start();
        // The actual port is only known once Jetty has started.
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/example";
    }

    @AfterClass
    public static void stop() throws Exception {
        // Each resource is checked for null because start may have failed part way, and JUnit
        // still runs this method.
        if (jetty != null) {
            jetty.stop();
        }
        if (repository != null) {
            repository.stop();
        }
        if (folder != null) {
            delete(folder.toPath());
        }
    }

    @Test
    public void viewsShowTheirDocuments() throws IOException {
        // Each .html URL below /site reads the .xml document of the same path, and the page names
        // the view that rendered it and the document's type.
        assertContains(get("/site/content/documents/article1.html"), "View: document", "<h1>About repositories</h1>",
                "An article about content repositories.", "A content repository stores documents", "Type: article");
        assertContains(get("/site/content/news/item1.html"), "View: news", "<title>New website launched</title>",
                "2026-01-10T09:00:00", "Today we launched our new website.", "Type: news");
        assertContains(get("/site/content/faq/faq1.html"), "View: faq", "<h1>How do I reset my password?</h1>", "Type: faq");
        assertContains(get("/site/content/contact.html"), "View: contact", "<h1>Contact</h1>", "How to reach us.", "Type: contact");
        assertContains(get("/site/content/documents/test.html"), "View: test", "<h1>Test document</h1>",
                "This is a test document.", "Type: test");
    }

    @Test
    public void newsDirectoryShowsNewestItem() throws IOException {
        // A folder URL without an extension still renders the news view, here with the newest
        // item's title.
        assertContains(get("/site/content/news"), "View: news", "<h1>Spring event announced</h1>", "2026-03-01T10:00:00");
    }

    @Test
    public void linksAreExternalURLs() throws IOException {
        String page = get("/site/content/contact.html");
        // Links written by the views come out as "/example" plus "/site" plus the document path,
        // with .xml shown as .html.
        assertContains(page, "href=\"/example/site/content/news\"", "href=\"/example/site/content/documents/article1.html\"",
                "href=\"/example/site/content/faq/faq1.html\"", "href=\"/example/site/content/contact.html\"",
                "href=\"/example/site/content/documents/test.html\"");
        // repository paths in a document's body are rewritten too
        assertContains(get("/site/content/documents/article1.html"), "<a href=\"/example/site/content/faq/faq1.html\">FAQ</a>");
        // a view's link goes to the document the link map names, also from another document that view shows
        assertContains(get("/site/content/documents/events/event1.html"), "href=\"/example/site/content/documents/article1.html\">Article");
    }

    @Test
    public void unmappedURLsAreNotForwarded() throws IOException {
        // other.html has no view and answers 404. A URL outside the /site base is not matched by
        // the filter at all.
        assertEquals(404, connect("/site/content/other.html").getResponseCode());
        assertEquals(404, connect("/content/news/item1.html").getResponseCode());
    }

    @Test
    public void contentTagWritesAPartWithExternalLinks() throws IOException {
        // The news item's link inside the written part points to the external .html URL.
        assertContains(get("/site/content/documents/article1.html"), "Content tag: <p>The office is closed on Friday. "
                + "See the <a href=\"/example/site/content/news/item1.html\">previous item</a>.</p></div>");
    }

    @Test
    public void newsAndEventsListsInDateOrder() throws IOException {
        String news = get("/site/content/news/item1.html");
        // Titles and dates must appear in this order, from the list heading up to the paging
        // heading, so each list stays ahead of the next section.
        assertInOrder(news, "<h2>News list</h2>", "href=\"/example/site/content/news/item1.html\">New website launched</a>",
                "<p class=\"date\">10-01-2026</p>", "href=\"/example/site/content/news/item2.html\">Office closed on Friday</a>",
                "href=\"/example/site/content/news/item3.html\">New logo</a>", "<p class=\"date\">20-02-2026</p>", "<h2>News by page</h2>");
        assertFalse(news, news.contains("title=\"Spring event announced\"")); // maxItems defaults to 3
        // Events are listed in ascending date order, each title followed by its date in
        // day-month-year form.
        assertInOrder(get("/site/content/documents/test.html"), "<h2>Events</h2>",
                "href=\"/example/site/content/documents/events/event1.html\">Spring event</a>", "<p class=\"date\">15-04-2026</p>",
                "href=\"/example/site/content/documents/events/event2.html\">Summer picnic</a>", "<p class=\"date\">21-06-2026</p>",
                "href=\"/example/site/content/documents/events/event3.html\">Open day</a>", "<p class=\"date\">05-10-2026</p>");
        assertContains(get("/site/content/documents/events/event1.html"), "View: document", "<h1>Spring event</h1>", "Type: event");
        assertContains(get("/site/content/faq/faq1.html"), "<h2>All FAQs</h2>", "<a title=\"How do I reset my password?\" "
                + "href=\"/example/site/content/faq/faq1.html\">");
    }

    @Test
    public void pagingTagShowsTheRequestedPage() throws IOException {
        // The expected list fits two items per page. Four news items sorted newest first leave the
        // two oldest for page 2, so "New logo", the second newest, must not appear.
        String page = get("/site/content/news?page=2");
        assertInOrder(page, "<h2>News by page</h2>", "<li>Office closed on Friday</li>", "<li>New website launched</li>",
                "Total: 4, pages: 2, page: 2");
        assertFalse(page, page.contains("<li>New logo</li>"));
    }

    @Test
    public void pollShowsFormThenStoresVoteAndShowsResults() throws Exception {
        String path = "/site/content/contact.html";
        assertContains(get(path), "<form id=\"vote\"", "Which season do you like best?", "value=\"answer1\" name=\"vote\"/>Spring");

        // setDoOutput makes the connection send a POST carrying this form body.
        HttpURLConnection vote = connect(path);
        vote.setDoOutput(true);
        vote.getOutputStream().write("send=vote&pollname=poll1&vote=answer1".getBytes("UTF-8"));
        String results = read(path, vote);
        // The response sets a cookie named poll_poll1 marking the poll as answered.
        assertTrue(vote.getHeaderField("Set-Cookie"), vote.getHeaderField("Set-Cookie").startsWith("poll_poll1=poll1"));
        assertContains(results, "<div class=\"poll_voted\">", "Spring: 3 votes", "Summer: 1 vote<", "Winter: 0 votes");
        // After voting, the results replace the form.
        assertFalse(results, results.contains("<form id=\"vote\""));
        // The count is read back from the repository through a separate WebdavServiceImpl, so the
        // vote must really be stored, not only shown.
        WebdavService service = new WebdavServiceImpl(new WebdavConfig(new FileInputStream(new File(folder, "overlay/WEB-INF/repository.properties"))));
        assertEquals("3", service.fetchMetadata(service.getBasePath().createRelativePath("/content/polls/poll1/answer1.xml"))
                .getPropertyValue("count", DocumentMetadata.CMS_NAMESPACE));

        HttpURLConnection voted = connect(path);
        // With the cookie sent back and no new vote, the page shows the results and the count
        // stays at 3.
        voted.setRequestProperty("Cookie", "poll_poll1=poll1");
        assertContains(read(path, voted), "<div class=\"poll_voted\">", "Spring: 3 votes");
    }

    @Test
    public void repositoryTagFetchesADocumentOutsideTheFilter() throws IOException {
        // repository.jsp lies outside /site, so the tag has to fetch the contact document itself.
        assertContains(get("/repository.jsp"), "View: repository", "<h1>Contact</h1>",
                "<div class=\"body\"><p>Call us at 012-3456789 or write to info@example.org.</p></div>");
    }

    @Test
    public void filterNeedsConfigurationFileAndUrlBasePath() {
        // Each call sets one of the two required parameters and expects the error to name the
        // other.
        assertRefused("urlBasePath", "/site", "configurationFile");
        assertRefused("configurationFile", "/WEB-INF/repository.properties", "urlBasePath");
    }

    /**
     * Runs WebdavRepositoryFilter.init with a FilterConfig holding just one parameter and the live
     * app's servlet context. init must throw a ServletException whose message names the missing
     * parameter.
     */
    private static void assertRefused(String name, String value, final String missing) {
        final Properties params = new Properties();
        params.setProperty(name, value);
        FilterConfig config = new FilterConfig() {
            public String getFilterName() {
                return "repository";
            }

            public ServletContext getServletContext() {
                return webapp.getServletContext();
            }

            public String getInitParameter(String param) {
                return params.getProperty(param);
            }

            public Enumeration getInitParameterNames() {
                return params.keys();
            }
        };
        try {
            new WebdavRepositoryFilter().init(config);
            fail("filter started without " + missing);
        } catch (ServletException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(missing));
        }
    }

    private static HttpURLConnection connect(String path) throws IOException {
        // NO_PROXY keeps system proxy settings from routing the local requests elsewhere.
        return (HttpURLConnection) new URL(base + path).openConnection(Proxy.NO_PROXY);
    }

    /**
     * @return the body of the page at the path (below the context path); fails unless it is a 200
     */
    protected static String get(String path) throws IOException {
        return read(path, connect(path));
    }

    private static String read(String path, HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        // A status of 400 or above has its body on the error stream, which may be null. The body
        // is still read so it can go into the failure message.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                body.write(buf, 0, n);
            }
            in.close();
        }
        String text = body.toString("UTF-8");
        // The check comes after reading, so a non-200 status fails with the body in the message.
        assertEquals(path + ": " + text, 200, status);
        return text;
    }

    private static void assertContains(String page, String... expected) {
        for (int i = 0; i < expected.length; i++) {
            assertTrue("missing " + expected[i] + " in " + page, page.contains(expected[i]));
        }
    }

    private static void assertInOrder(String page, String... expected) {
        // Each search starts just past the end of the previous match, so the expected strings must
        // appear in order without overlapping. For "<a>x</a>", "<a>" is found at 0 and the next
        // search starts at 3.
        for (int i = 0, at = 0; i < expected.length; at += expected[i++].length()) {
            at = page.indexOf(expected[i], at);
            assertTrue("missing " + expected[i] + " in order in " + page, at >= 0);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Iterator<Path> it = paths.iterator(); it.hasNext();) {
                Path path = it.next();
                // walk lists a folder before its contents, so folders exist before their files are
                // copied. The root itself relativizes to "" and resolves to the target, which
                // Files.copy creates as an empty folder and which therefore must not exist yet.
                Files.copy(path, to.resolve(from.relativize(path).toString()));
            }
        }
    }

    private static void delete(Path root) throws IOException {
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse order puts children before their folders, so each folder is empty when it is
            // deleted.
            for (Iterator<Path> it = paths.sorted(Comparator.reverseOrder()).iterator(); it.hasNext();) {
                Files.delete(it.next());
            }
        }
    }
}
