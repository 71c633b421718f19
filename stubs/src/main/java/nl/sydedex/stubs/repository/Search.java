/*
 * Stand-in for the content repository server: a small WebDAV/DASL server used only
 * to run the client against when the real repository server is not available.
 */
package nl.sydedex.stubs.repository;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Evaluates a DASL D:basicsearch: select, from/scope, where, orderby and limit (with the offset
 * extension). Malformed or unsupported queries raise an IllegalArgumentException.
 */
class Search {

    private static final String NR_HITS = Xml.name(Xml.EXT, "nrHits");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private final RepositoryServer server;

    Search(RepositoryServer server) {
        this.server = server;
    }

    /**
     * A resource within the scope, with its properties.
     */
    private static class Match {
        String path;
        File file;
        Map<String, String> props;
    }

    /**
     * Run a query sent to a URL path and write the matches.
     */
    MultiStatus execute(String requestPath, Element basicsearch) throws IOException {
        // select
        Element select = Xml.child(basicsearch, Xml.DAV, "select");
        if (select == null) {
            throw new IllegalArgumentException("no select");
        }
        List<String> selected = null;
        Element selectProp = Xml.child(select, Xml.DAV, "prop");
        if (selectProp != null) {
            selected = Xml.propNames(selectProp);
        }

        // from
        Set<String> paths = new LinkedHashSet<String>();
        for (Element scope : Xml.children(Xml.child(basicsearch, Xml.DAV, "from"), Xml.DAV, "scope")) {
            String scopePath = resolve(requestPath, Xml.childText(scope, Xml.DAV, "href"));
            String depth = Xml.childText(scope, Xml.DAV, "depth");
            List<String> excludes = new ArrayList<String>();
            for (Element exclude : Xml.children(scope, Xml.DAV, "exclude")) {
                excludes.add(resolve(requestPath, exclude.getTextContent().trim()));
            }
            File file = server.toFile(scopePath);
            if (!file.exists()) {
                continue;
            }
            List<String> found = new ArrayList<String>();
            if ("0".equals(depth)) {
                found.add(scopePath);
            } else if ("1".equals(depth)) {
                server.collect(scopePath, file, 1, found);
            } else if (depth == null || "infinity".equalsIgnoreCase(depth)) {
                server.collect(scopePath, file, Integer.MAX_VALUE, found);
            } else {
                throw new IllegalArgumentException("bad depth " + depth);
            }
            for (String p : found) {
                if (!excluded(p, excludes)) {
                    paths.add(p);
                }
            }
        }

        // where
        Element where = Xml.child(basicsearch, Xml.DAV, "where");
        Element condition = where == null || Xml.children(where).isEmpty() ? null : Xml.children(where).get(0);
        List<Match> matches = new ArrayList<Match>();
        for (String p : paths) {
            Match m = new Match();
            m.path = p;
            m.file = server.toFile(p);
            m.props = server.getProperties().get(p, m.file);
            if (condition == null || matches(condition, m)) {
                matches.add(m);
            }
        }

        // orderby
        final List<String> orderProps = new ArrayList<String>();
        final List<Boolean> descending = new ArrayList<Boolean>();
        for (Element order : Xml.children(Xml.child(basicsearch, Xml.DAV, "orderby"), Xml.DAV, "order")) {
            orderProps.add(propName(order));
            descending.add(Boolean.valueOf(Xml.child(order, Xml.DAV, "descending") != null));
        }
        Collections.sort(matches, new Comparator<Match>() {
            public int compare(Match a, Match b) {
                for (int i = 0; i < orderProps.size(); i++) {
                    String name = orderProps.get(i);
                    int c = compareValues(a.props.get(name), b.props.get(name));
                    if (c != 0) {
                        return descending.get(i).booleanValue() ? -c : c;
                    }
                }
                return 0;
            }
        });

        // limit
        int hits = matches.size();
        int offset = 0;
        int nresults = Integer.MAX_VALUE;
        Element limit = Xml.child(basicsearch, Xml.DAV, "limit");
        if (limit != null) {
            String n = Xml.childText(limit, Xml.DAV, "nresults");
            String o = Xml.childText(limit, Xml.EXT, "offset");
            try {
                if (n != null && n.length() > 0) {
                    nresults = Integer.parseInt(n);
                }
                if (o != null && o.length() > 0) {
                    offset = Integer.parseInt(o);
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad limit");
            }
        }

        MultiStatus ms = new MultiStatus();
        for (int i = Math.max(offset, 0); i < hits && i - offset < nresults; i++) {
            Match m = matches.get(i);
            Map<String, String> found;
            if (selected == null) {
                found = m.props;
            } else {
                found = new LinkedHashMap<String, String>();
                for (String name : selected) {
                    if (NR_HITS.equals(name)) {
                        found.put(name, String.valueOf(hits));
                    } else if (m.props.containsKey(name)) {
                        found.put(name, m.props.get(name));
                    }
                }
            }
            ms.addResponse(m.path, found, null);
        }
        return ms;
    }

    /**
     * Resolve a scope href against the URL path the query was sent to.
     */
    private static String resolve(String base, String href) {
        if (href == null || href.length() == 0) {
            return base;
        }
        if (href.startsWith("http://") || href.startsWith("https://")) {
            int slash = href.indexOf('/', href.indexOf("//") + 2);
            href = slash < 0 ? "/" : href.substring(slash);
        }
        href = RepositoryServer.decode(href);
        return RepositoryServer.normalize(href.startsWith("/") ? href : base + "/" + href);
    }

    private static boolean excluded(String path, List<String> excludes) {
        for (String e : excludes) {
            if (path.equals(e) || path.startsWith(e.endsWith("/") ? e : e + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name of the first property inside the D:prop child of an element.
     */
    private static String propName(Element e) {
        List<String> names = Xml.propNames(Xml.child(e, Xml.DAV, "prop"));
        if (names.isEmpty()) {
            throw new IllegalArgumentException("missing prop in " + e.getLocalName());
        }
        return names.get(0);
    }

    /**
     * Evaluate a where condition for a resource.
     */
    private boolean matches(Element op, Match m) throws IOException {
        if (!Xml.DAV.equals(Xml.namespace(op))) {
            throw new IllegalArgumentException("unsupported operator " + op.getLocalName());
        }
        String name = op.getLocalName();
        if ("and".equals(name)) {
            for (Element e : Xml.children(op)) {
                if (!matches(e, m)) {
                    return false;
                }
            }
            return true;
        } else if ("or".equals(name)) {
            for (Element e : Xml.children(op)) {
                if (matches(e, m)) {
                    return true;
                }
            }
            return false;
        } else if ("not".equals(name)) {
            List<Element> children = Xml.children(op);
            if (children.size() != 1) {
                throw new IllegalArgumentException("not needs one operand");
            }
            return !matches(children.get(0), m);
        }

        boolean negate = name.startsWith("not-");
        String base = negate ? name.substring(4) : name;
        if ("is-collection".equals(base)) {
            return negate != m.file.isDirectory();
        } else if ("is-defined".equals(base)) {
            return negate != m.props.containsKey(propName(op));
        } else if ("contains".equals(base)) {
            boolean found = m.file.isFile() && new String(Files.readAllBytes(m.file.toPath()), "UTF-8")
                    .toLowerCase(Locale.ENGLISH).contains(op.getTextContent().trim().toLowerCase(Locale.ENGLISH));
            return negate != found;
        }

        String value = m.props.get(propName(op));
        Element literalElement = Xml.child(op, Xml.DAV, "literal");
        if (literalElement == null) {
            throw new IllegalArgumentException("missing literal in " + name);
        }
        String literal = literalElement.getTextContent();
        if (value == null) {
            return false;
        }
        boolean result;
        if ("like".equals(base)) {
            result = likePattern(literal).matcher(value).matches();
        } else {
            int c = compareValues(value, literal);
            if ("eq".equals(base)) {
                result = c == 0;
            } else if ("lt".equals(base)) {
                result = c < 0;
            } else if ("lte".equals(base)) {
                result = c <= 0;
            } else if ("gt".equals(base)) {
                result = c > 0;
            } else if ("gte".equals(base)) {
                result = c >= 0;
            } else {
                throw new IllegalArgumentException("unsupported operator " + name);
            }
        }
        return negate != result;
    }

    /**
     * Compare two values, numerically when both are numbers, else as strings. A missing (null)
     * value comes before any other.
     */
    private static int compareValues(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (NUMBER.matcher(a.trim()).matches() && NUMBER.matcher(b.trim()).matches()) {
            return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
        }
        return a.compareTo(b);
    }

    /**
     * Turn a like pattern ("%" any run, "_" one character) into a regular expression.
     */
    private static Pattern likePattern(String like) {
        StringBuffer sb = new StringBuffer();
        StringBuffer literal = new StringBuffer();
        for (int i = 0; i < like.length(); i++) {
            char c = like.charAt(i);
            if (c == '%' || c == '_') {
                if (literal.length() > 0) {
                    sb.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                sb.append(c == '%' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            sb.append(Pattern.quote(literal.toString()));
        }
        return Pattern.compile(sb.toString(), Pattern.DOTALL);
    }
}
