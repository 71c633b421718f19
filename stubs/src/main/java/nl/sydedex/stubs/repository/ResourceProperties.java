/*
 * Stand-in for the content repository server: a small WebDAV/DASL server used only
 * to run the client against when the real repository server is not available.
 */
package nl.sydedex.stubs.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * The properties of the resources: live DAV: properties computed from the file, dead properties
 * read from a sidecar file beside it ("name.properties", keys in the CMS namespace unless written
 * as "{namespace}name"), and PROPPATCH changes kept in memory per URL path.
 */
class ResourceProperties {

    static final String SIDECAR_SUFFIX = ".properties";

    // URL path -> property name -> value; a null value means the property was removed
    private final Map<String, Map<String, String>> changes = new HashMap<String, Map<String, String>>();

    /**
     * All properties of a resource, in a stable order.
     *
     * @param path the URL path of the resource
     * @param file the file or folder it maps to
     */
    synchronized Map<String, String> get(String path, File file) throws IOException {
        Map<String, String> props = new LinkedHashMap<String, String>();
        props.put(Xml.name(Xml.DAV, "displayname"), "/".equals(path) ? "" : file.getName());
        props.put(Xml.name(Xml.DAV, "resourcetype"), file.isDirectory() ? "collection" : "");
        props.put(Xml.name(Xml.DAV, "getlastmodified"), httpDate(file.lastModified()));
        if (!file.isDirectory()) {
            props.put(Xml.name(Xml.DAV, "getcontentlength"), String.valueOf(file.length()));
            props.put(Xml.name(Xml.DAV, "getcontenttype"), contentType(file.getName()));
        }
        File sidecar = sidecar(path, file);
        if (sidecar != null && sidecar.isFile()) {
            Properties p = new Properties();
            InputStream in = new FileInputStream(sidecar);
            try {
                p.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
            for (Iterator<String> i = new TreeSet<String>(p.stringPropertyNames()).iterator(); i.hasNext();) {
                String key = i.next();
                String name = key.startsWith("{") ? key : Xml.name(Xml.CMS, key);
                props.put(name, p.getProperty(key));
            }
        }
        Map<String, String> changed = changes.get(path);
        if (changed != null) {
            for (Map.Entry<String, String> e : changed.entrySet()) {
                if (e.getValue() == null) {
                    props.remove(e.getKey());
                } else {
                    props.put(e.getKey(), e.getValue());
                }
            }
        }
        return props;
    }

    /**
     * Set (value not null) or remove (value null) a property of a resource in memory.
     */
    synchronized void change(String path, String name, String value) {
        Map<String, String> changed = changes.get(path);
        if (changed == null) {
            changed = new HashMap<String, String>();
            changes.put(path, changed);
        }
        changed.put(name, value);
    }

    /**
     * Forget the in-memory changes of a resource and everything below it.
     */
    synchronized void forget(String path) {
        for (Iterator<String> i = changes.keySet().iterator(); i.hasNext();) {
            String p = i.next();
            if (p.equals(path) || p.startsWith(path.endsWith("/") ? path : path + "/")) {
                i.remove();
            }
        }
    }

    /**
     * The sidecar file of a resource, or null for the root folder.
     */
    static File sidecar(String path, File file) {
        if ("/".equals(path)) {
            return null;
        }
        return new File(file.getParentFile(), file.getName() + SIDECAR_SUFFIX);
    }

    static String contentType(String fileName) {
        if (fileName.endsWith(".xml")) {
            return "text/xml";
        }
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * A date in RFC 1123 format, e.g. "Sun, 01 Mar 2026 10:00:00 GMT".
     */
    static String httpDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }
}
