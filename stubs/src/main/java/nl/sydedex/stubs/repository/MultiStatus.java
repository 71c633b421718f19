/*
 * Stand-in for the content repository server: a small WebDAV/DASL server used only
 * to run the client against when the real repository server is not available.
 */
package nl.sydedex.stubs.repository;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

/**
 * Writes a 207 D:multistatus answer. Each property element declares its own namespace,
 * except DAV: properties, which use the prefix "D" declared on the root.
 */
class MultiStatus {

    private final StringBuffer sb = new StringBuffer();

    MultiStatus() {
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<D:multistatus xmlns:D=\"DAV:\">\n");
    }

    /**
     * Add a D:response for a resource.
     *
     * @param path the URL path (not encoded)
     * @param found property values to report with status 200
     * @param missing property names to report with status 404, may be null or empty
     */
    void addResponse(String path, Map<String, String> found, Collection<String> missing) {
        sb.append("<D:response><D:href>").append(Xml.escape(encodePath(path))).append("</D:href>\n");
        sb.append("<D:propstat><D:prop>\n");
        for (Map.Entry<String, String> e : found.entrySet()) {
            appendProperty(e.getKey(), e.getValue());
        }
        sb.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat>\n");
        if (missing != null && !missing.isEmpty()) {
            sb.append("<D:propstat><D:prop>\n");
            for (String name : missing) {
                appendProperty(name, null);
            }
            sb.append("</D:prop><D:status>HTTP/1.1 404 Not Found</D:status></D:propstat>\n");
        }
        sb.append("</D:response>\n");
    }

    private void appendProperty(String name, String value) {
        String ns = Xml.namespaceOf(name);
        String local = Xml.localOf(name);
        String tag;
        String declaration = "";
        if (Xml.DAV.equals(ns)) {
            tag = "D:" + local;
        } else if (ns.length() == 0) {
            tag = local;
        } else {
            String prefix = Xml.CMS.equals(ns) ? "h" : Xml.EXT.equals(ns) ? "s" : "ns0";
            tag = prefix + ":" + local;
            declaration = " xmlns:" + prefix + "=\"" + Xml.escape(ns) + "\"";
        }
        sb.append('<').append(tag).append(declaration);
        if (value == null || value.length() == 0) {
            sb.append("/>\n");
        } else if (Xml.name(Xml.DAV, "resourcetype").equals(name)) {
            sb.append("><D:collection/></").append(tag).append(">\n");
        } else {
            sb.append('>').append(Xml.escape(value)).append("</").append(tag).append(">\n");
        }
    }

    byte[] toBytes() {
        try {
            return sb.toString().concat("</D:multistatus>\n").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Percent-encode a URL path: every byte outside letters, digits, "-._~" and "/" is encoded.
     */
    static String encodePath(String path) {
        StringBuffer out = new StringBuffer();
        byte[] bytes;
        try {
            bytes = path.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '.' || b == '_' || b == '~' || b == '/') {
                out.append((char) b);
            } else {
                out.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
        }
        return out.toString();
    }
}
