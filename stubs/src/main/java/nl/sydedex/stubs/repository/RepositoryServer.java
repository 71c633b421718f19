/*
 * Stand-in for the content repository server: a small WebDAV/DASL server used only
 * to run the client against when the real repository server is not available.
 */
package nl.sydedex.stubs.repository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A small WebDAV repository server with DASL search, serving a content folder on 127.0.0.1.
 *
 * A URL path maps straight onto the folder: "/default/files/content/news/item1.xml" is
 * "folder/default/files/content/news/item1.xml". Properties of a resource come from a sidecar
 * file beside it (see {@link ResourceProperties}). Any credentials are accepted.
 *
 * Start it from the command line with the arguments port and content folder, or from a test
 * with {@link #start(int, File)} and {@link #stop()}.
 */
public class RepositoryServer implements HttpHandler {

    private static final String XML_TYPE = "text/xml; charset=UTF-8";

    private final File root;
    private final HttpServer server;
    private final ExecutorService executor;
    private final ResourceProperties properties = new ResourceProperties();
    private final Search search = new Search(this);

    private RepositoryServer(int port, File folder) throws IOException {
        this.root = folder.getAbsoluteFile();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this);
    }

    /**
     * Start a server on 127.0.0.1.
     *
     * @param port the port, 0 to pick a free one
     * @param folder the content folder
     */
    public static RepositoryServer start(int port, File folder) throws IOException {
        if (!folder.isDirectory()) {
            throw new IOException("Not a folder: " + folder);
        }
        RepositoryServer repository = new RepositoryServer(port, folder);
        repository.server.start();
        return repository;
    }

    /**
     * The port the server listens on.
     */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Stop the server.
     */
    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /**
     * Arguments: port (default 8081) and content folder (default "repository").
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        File folder = new File(args.length > 1 ? args[1] : "repository");
        RepositoryServer repository = start(port, folder);
        System.out.println("Repository stand-in serving " + repository.root + " on http://127.0.0.1:"
                + repository.getPort() + "/");
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.ENGLISH);
            String path = normalize(exchange.getRequestURI().getPath());
            byte[] body = readAll(exchange.getRequestBody());
            File file = toFile(path);
            if ("GET".equals(method)) {
                doGet(exchange, file);
            } else if ("PUT".equals(method)) {
                doPut(exchange, file, body);
            } else if ("MKCOL".equals(method)) {
                doMkcol(exchange, file);
            } else if ("DELETE".equals(method)) {
                doDelete(exchange, path, file);
            } else if ("PROPFIND".equals(method)) {
                doPropfind(exchange, path, file, body);
            } else if ("PROPPATCH".equals(method)) {
                doProppatch(exchange, path, file, body);
            } else if ("SEARCH".equals(method)) {
                doSearch(exchange, path, body);
            } else {
                send(exchange, 405, null, null);
            }
        } catch (IllegalArgumentException e) {
            sendError(exchange, 400);
        } catch (Exception e) {
            e.printStackTrace();
            sendError(exchange, 500);
        } finally {
            exchange.close();
        }
    }

    private void doGet(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, null, null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", ResourceProperties.contentType(file.getName()));
        exchange.getResponseHeaders().set("Last-Modified", ResourceProperties.httpDate(file.lastModified()));
        send(exchange, 200, Files.readAllBytes(file.toPath()), null);
    }

    private void doPut(HttpExchange exchange, File file, byte[] body) throws IOException {
        if (file.isDirectory()) {
            send(exchange, 405, null, null);
            return;
        }
        if (!file.getParentFile().isDirectory()) {
            send(exchange, 409, null, null);
            return;
        }
        boolean existed = file.exists();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(body);
        } finally {
            out.close();
        }
        send(exchange, existed ? 204 : 201, null, null);
    }

    private void doMkcol(HttpExchange exchange, File file) throws IOException {
        if (file.exists()) {
            send(exchange, 405, null, null);
        } else if (!file.getParentFile().isDirectory()) {
            send(exchange, 409, null, null);
        } else {
            send(exchange, file.mkdir() ? 201 : 500, null, null);
        }
    }

    private void doDelete(HttpExchange exchange, String path, File file) throws IOException {
        if ("/".equals(path)) {
            send(exchange, 403, null, null);
            return;
        }
        if (!file.exists()) {
            send(exchange, 404, null, null);
            return;
        }
        deleteRecursively(file);
        ResourceProperties.sidecar(path, file).delete();
        properties.forget(path);
        send(exchange, 204, null, null);
    }

    private void doPropfind(HttpExchange exchange, String path, File file, byte[] body) throws IOException {
        if (!file.exists()) {
            send(exchange, 404, null, null);
            return;
        }
        Element propfind = Xml.parse(body);
        List<String> names = null;
        if (propfind != null) {
            if (!Xml.is(propfind, Xml.DAV, "propfind")) {
                throw new IllegalArgumentException("not a propfind");
            }
            Element prop = Xml.child(propfind, Xml.DAV, "prop");
            if (prop != null) {
                names = Xml.propNames(prop);
            }
        }
        String depth = exchange.getRequestHeaders().getFirst("Depth");
        List<String> paths = new ArrayList<String>();
        paths.add(path);
        if ("1".equals(depth)) {
            collect(path, file, 1, paths);
        } else if ("infinity".equalsIgnoreCase(depth)) {
            collect(path, file, Integer.MAX_VALUE, paths);
        }
        MultiStatus ms = new MultiStatus();
        for (String p : paths) {
            Map<String, String> props = properties.get(p, toFile(p));
            if (names == null) {
                ms.addResponse(p, props, null);
            } else {
                Map<String, String> found = new LinkedHashMap<String, String>();
                List<String> missing = new ArrayList<String>();
                for (String name : names) {
                    if (props.containsKey(name)) {
                        found.put(name, props.get(name));
                    } else {
                        missing.add(name);
                    }
                }
                ms.addResponse(p, found, missing);
            }
        }
        send(exchange, 207, ms.toBytes(), XML_TYPE);
    }

    private void doProppatch(HttpExchange exchange, String path, File file, byte[] body) throws IOException {
        if (!file.exists()) {
            send(exchange, 404, null, null);
            return;
        }
        Element update = Xml.parse(body);
        if (update == null || !Xml.is(update, Xml.DAV, "propertyupdate")) {
            throw new IllegalArgumentException("not a propertyupdate");
        }
        Map<String, String> changed = new LinkedHashMap<String, String>();
        for (Element action : Xml.children(update)) {
            boolean set = Xml.is(action, Xml.DAV, "set");
            if (!set && !Xml.is(action, Xml.DAV, "remove")) {
                throw new IllegalArgumentException("not set or remove");
            }
            for (Element prop : Xml.children(action, Xml.DAV, "prop")) {
                for (Element e : Xml.children(prop)) {
                    properties.change(path, Xml.name(e), set ? e.getTextContent() : null);
                    changed.put(Xml.name(e), "");
                }
            }
        }
        MultiStatus ms = new MultiStatus();
        ms.addResponse(path, changed, null);
        send(exchange, 207, ms.toBytes(), XML_TYPE);
    }

    private void doSearch(HttpExchange exchange, String path, byte[] body) throws IOException {
        Element request = Xml.parse(body);
        if (request == null || !Xml.is(request, Xml.DAV, "searchrequest")) {
            throw new IllegalArgumentException("not a searchrequest");
        }
        Element basicsearch = Xml.child(request, Xml.DAV, "basicsearch");
        if (basicsearch == null) {
            throw new IllegalArgumentException("no basicsearch");
        }
        send(exchange, 207, search.execute(path, basicsearch).toBytes(), XML_TYPE);
    }

    ResourceProperties getProperties() {
        return properties;
    }

    /**
     * The file or folder a normalized URL path maps to.
     */
    File toFile(String path) {
        return "/".equals(path) ? root : new File(root, path.substring(1).replace('/', File.separatorChar));
    }

    /**
     * Add the URL paths of the resources below a folder, down to the given depth, in name order.
     * Sidecar files are skipped.
     */
    void collect(String path, File dir, int depth, List<String> out) {
        File[] files = dir.listFiles();
        if (depth <= 0 || files == null) {
            return;
        }
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().endsWith(ResourceProperties.SIDECAR_SUFFIX)) {
                continue;
            }
            String childPath = ("/".equals(path) ? "" : path) + "/" + files[i].getName();
            out.add(childPath);
            collect(childPath, files[i], depth - 1, out);
        }
    }

    /**
     * Normalize a decoded URL path: no empty or "." segments, ".." resolved, no trailing slash.
     *
     * @throws IllegalArgumentException if the path climbs above the root
     */
    static String normalize(String path) {
        List<String> segments = new ArrayList<String>();
        String[] parts = (path == null ? "" : path).split("/");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() == 0 || ".".equals(parts[i])) {
                continue;
            } else if ("..".equals(parts[i])) {
                if (segments.isEmpty()) {
                    throw new IllegalArgumentException("path above root");
                }
                segments.remove(segments.size() - 1);
            } else {
                segments.add(parts[i]);
            }
        }
        StringBuffer sb = new StringBuffer();
        for (String s : segments) {
            sb.append('/').append(s);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /**
     * Percent-decode a path (UTF-8); "+" is left alone.
     */
    static String decode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '%' && i + 2 < s.length()) {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    out.write(String.valueOf(c).getBytes("UTF-8"));
                }
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                deleteRecursively(children[i]);
            }
        }
        file.delete();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Send an answer; without a body the length is sent as -1 (no body).
     */
    private static void send(HttpExchange exchange, int code, byte[] body, String contentType) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            exchange.sendResponseHeaders(code, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /**
     * Send an error code unless an answer was already started.
     */
    private static void sendError(HttpExchange exchange, int code) {
        if (exchange.getResponseCode() == -1) {
            try {
                send(exchange, code, null, null);
            } catch (IOException e) {
                // the client is gone
            }
        }
    }
}
