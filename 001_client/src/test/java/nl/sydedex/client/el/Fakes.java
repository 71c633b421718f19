/*
 * Builds java.lang.reflect.Proxy implementations of repository and servlet interfaces for tests.
 * fake sends each interface call, by method name only, to an Answer, and the other helpers are
 * Answers layered on it: a Document gives its path from getPath and its RawResponse from any other
 * call. bindContext assembles a SimpleRepositoryContext from such proxies and stores it in
 * RepositoryContextHolder, so the caller must reset the holder afterwards or the binding reaches
 * later tests.
 */
package nl.sydedex.client.el;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.context.RepositoryContext;
import nl.sydedex.client.el.context.RepositoryContextHolder;
import nl.sydedex.client.el.context.impl.SimpleRepositoryContext;
import nl.sydedex.client.el.filter.impl.SimpleRequestURLMatch;
import nl.sydedex.client.el.html.impl.RegexpDocumentPathsReplacer;
import nl.sydedex.client.el.html.impl.SimpleHTMLPartExtractor;

/** In-test stand-ins: proxies that answer only the methods a test needs. */
public final class Fakes {

    /**
     * Sees only the method name and arguments, so all overloads of one name get the same answer.
     * For a call without arguments the array is null, not empty.
     */
    public interface Answer {
        Object answer(String method, Object[] args) throws Exception;
    }

    public static <T> T fake(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                // Object's equals, hashCode and toString also reach the handler and are answered
                // here: equality by identity, a constant hash of 0, and the interface's simple
                // name for toString.
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : type.getSimpleName();
            }
            return answer.answer(m.getName(), a);
        }));
    }

    /** A path below the root "/files"; new relative paths are made from the same root. */
    public static DocumentPath path(String relative) {
        // createRelativePath builds from the root, not from this path. Every call other than the
        // two named gives the full path, so path("/a.xml").getFullPath() is "/files/a.xml".
        return fake(DocumentPath.class, (m, a) -> m.equals("createRelativePath") ? path((String) a[0])
                : m.equals("getRelativePath") ? relative : "/files" + relative);
    }

    public static RawResponse content(String xml, String charset) throws Exception {
        byte[] bytes = xml.getBytes(charset);
        // Any call but isValid decodes the stored bytes with the charset name passed as first
        // argument, so the text comes back intact only when that name matches the one used to
        // encode.
        return fake(RawResponse.class, (m, a) -> m.equals("isValid") ? (Object) true : new String(bytes, (String) a[0]));
    }

    public static Document document(String relative, RawResponse content) {
        return fake(Document.class, (m, a) -> m.equals("getPath") ? path(relative) : content);
    }

    /**
     * Binds a SimpleRepositoryContext as the filter does: context path "/ctx", URL base "/site",
     * ".xml" shown as ".html", the default extractor and replacer.
     */
    public static RepositoryContext bindContext(RepositoryBean bean, String encoding) {
        Map extensions = new HashMap();
        extensions.put(".xml", ".html");
        HttpServletRequest request = fake(HttpServletRequest.class, (m, a) -> "/ctx");
        // Every call returns its first argument, so a URL handed to the response comes back
        // unchanged.
        HttpServletResponse response = fake(HttpServletResponse.class, (m, a) -> a[0]);
        RepositoryContext context = new SimpleRepositoryContext(request, response, bean, new HashMap(),
                new SimpleRequestURLMatch(null, null, "/document.jsp", "/site", new HashMap(), extensions),
                new SimpleHTMLPartExtractor(), new RegexpDocumentPathsReplacer(), encoding);
        RepositoryContextHolder.setRepositoryContext(context);
        return context;
    }

    public static RepositoryBean beanWithBasePath() {
        return fake(RepositoryBean.class, (m, a) -> path(""));
    }
}
