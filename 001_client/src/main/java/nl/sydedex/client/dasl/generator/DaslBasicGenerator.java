/*
 * Builds DASL search tags as text from integer tag ids. A static map, filled once when the class
 * loads, ties each tag id to a tag name and a namespace id. A per-instance map ties each namespace
 * id to the prefix that a Query declared for that namespace URI. Subclasses must call
 * defineNameSpaces with their query before asking for tags, because getOpenTag, getCloseTag and
 * getSingleTag look up both maps to emit a prefixed element. Producing the full query text is left
 * to subclasses through getDasl, getDaslFragment and setElement.
 */
package nl.sydedex.client.dasl.generator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.sydedex.client.dasl.DaslProcessException;
import nl.sydedex.client.dasl.Query;
import nl.sydedex.client.dasl.QueryElement;

public abstract class DaslBasicGenerator implements DaslGenerator {

    //------------------------------------------------------< namespaces >---

    /**
     * The NameSpace URL of the slide project. This namespace is used for
     * specific searches like:
     * - strict-property-contains
     * - not-strict-property-contains
     * - property-contains
     * - not-property-contains
     */
    private final static String NS_SLIDE = "http://jakarta.apache.org/slide/";

    /**
     * The NameSpace URL of the WebDAV namespace. All standard (like is-collection, lt etc.)
     * elements are in this namespace.
     */
    private final static String NS_DAV = "DAV:";
    
    /**
     * The namespace URL of the Hippo namespace.
     */
    private final static String NS_HIPPO = "http://sydedex.nl/cms/1.0";
    
    //--------------------------------------------------------< constants >---

    private static final int NS_SLIDE_ID = 1000;
    /**
     * The namespace ids are keys of tagPrefixMap and are stored inside each DaslTag. They never
     * share a map with the tag ids, so their values only have to differ from one another.
     */
    private static final int NS_DAV_ID = 1001;
    private static final int NS_HIPPO_ID = 1002;

    //------------------------------------------------------< tag constants >---

    protected static final int SEARCHREQUEST = 100;
    /**
     * Tag ids are grouped by hundreds by purpose. Every id passed to the tag methods needs an
     * entry in initPropertiesMap, or getTag throws.
     */
    protected static final int BASICSEARCH = 101;
    protected static final int SELECT = 102;
    protected static final int PROP = 103;

    protected static final int FROM = 200;
    protected static final int WHERE = 201;
    protected static final int ORDERBY = 202;
    protected static final int SCOPE = 203;
    protected static final int HREF = 204;
    protected static final int DEPTH = 205;
    protected static final int MINIMUM_DEPTH = 206;
    protected static final int EXCLUDE = 207;

    protected static final int EQ = 300;
    protected static final int GT = 301;
    protected static final int GTE = 302;
    protected static final int LT = 303;
    protected static final int LIKE = 304;
    protected static final int NOT_EQ = 305;
    protected static final int NOT_GT = 306;
    protected static final int NOT_GTE = 307;
    protected static final int NOT_LT = 308;
    protected static final int NOT_LIKE = 309;
    protected static final int IS_DEFINED = 310;
    protected static final int NOT_IS_DEFINED = 311;
    protected static final int IS_COLLECTION = 312;
    protected static final int NOT_IS_COLLECTION = 313;
    protected static final int CONTAINS = 314;

    protected static final int STRICT_PROPERTY_CONTAINS = 315;
    protected static final int NOT_STRICT_PROPERTY_CONTAINS = 316;
    protected static final int PROPERTY_CONTAINS = 317;
    protected static final int NOT_PROPERTY_CONTAINS = 318;
    protected static final int PROPSEARCH = 319;
    protected static final int PROPCONTAINS = 320;
    protected static final int NOT_PROPCONTAINS = 321;

    protected static final int LITERAL = 325;
    protected static final int OR = 326;
    protected static final int AND = 327;
    protected static final int NOT = 328;

    protected static final int ORDER = 400;
    protected static final int ASCENDING = 401;
    protected static final int DESCENDING = 402;

    /**
     * The limit ids start at 503 only by choice; like the others, they matter only as keys of
     * daslPropertiesMap.
     */
    protected static final int LIMIT = 503;
    protected static final int NRESULTS = 504;
    protected static final int OFFSET = 505;

    //-------------------------------------------------< static properties >---

    protected static final Map<Integer, DaslTag> daslPropertiesMap = new HashMap<Integer,DaslTag>();

   //---------------------------------------------------< member variables >---

    /**
     * The namespaces given to this DaslBasicGenerator. These are the namespaces
     * that will be used for the entire dasl String.
     */
    protected Map<Integer, String> tagPrefixMap = new HashMap<Integer,String>();

    static {
        // The static initializer runs once per class load, so the shared map is full before any
        // generator builds a tag. All instances read this one map.
        initPropertiesMap();
    }

    /**
     * Get the DASL representation of this generator.
     *
     * @return StringBuffer containing full Dasl
     * @throws DaslProcessException
     */
    public abstract StringBuffer getDasl() throws DaslProcessException;

    /**
     * Construct a dasl fragment based on the provided query element.
     *
     * @param queryElement
     * @return The dasl
     * @throws DaslProcessException
     */
    public abstract StringBuffer getDaslFragment(QueryElement queryElement)
            throws DaslProcessException;

    public abstract void setElement(QueryElement queryElement);

    /**
     * Each entry pairs a tag id with its local name and the namespace whose prefix it gets. The
     * slide-specific search tags and OFFSET use the slide namespace, and the rest use DAV. No tag
     * in this table uses the Hippo id.
     */
    private static void initPropertiesMap() {
        Map<Integer,DaslTag> tagMap = daslPropertiesMap;
        tagMap.put(new Integer(SEARCHREQUEST), new DaslTag("searchrequest", NS_DAV_ID));
        tagMap.put(new Integer(BASICSEARCH), new DaslTag("basicsearch", NS_DAV_ID));
        tagMap.put(new Integer(SELECT), new DaslTag("select", NS_DAV_ID));
        tagMap.put(new Integer(PROP), new DaslTag("prop", NS_DAV_ID));
        tagMap.put(new Integer(FROM), new DaslTag("from", NS_DAV_ID));
        tagMap.put(new Integer(WHERE), new DaslTag("where", NS_DAV_ID));
        tagMap.put(new Integer(ORDERBY), new DaslTag("orderby", NS_DAV_ID));
        tagMap.put(new Integer(SCOPE), new DaslTag("scope", NS_DAV_ID));
        tagMap.put(new Integer(HREF), new DaslTag("href", NS_DAV_ID));
        tagMap.put(new Integer(DEPTH), new DaslTag("depth", NS_DAV_ID));
        tagMap.put(new Integer(MINIMUM_DEPTH), new DaslTag("minimum-depth", NS_DAV_ID));
        tagMap.put(new Integer(EXCLUDE), new DaslTag("exclude", NS_DAV_ID));
        tagMap.put(new Integer(EQ), new DaslTag("eq", NS_DAV_ID));
        tagMap.put(new Integer(GT), new DaslTag("gt", NS_DAV_ID));
        tagMap.put(new Integer(GTE), new DaslTag("gte", NS_DAV_ID));
        tagMap.put(new Integer(LT), new DaslTag("lt", NS_DAV_ID));
        tagMap.put(new Integer(LIKE), new DaslTag("like", NS_DAV_ID));
        tagMap.put(new Integer(NOT_EQ), new DaslTag("not-eq", NS_DAV_ID));
        tagMap.put(new Integer(NOT_GT), new DaslTag("not-gt", NS_DAV_ID));
        tagMap.put(new Integer(NOT_GTE), new DaslTag("not-gte", NS_DAV_ID));
        tagMap.put(new Integer(NOT_LT), new DaslTag("not-lt", NS_DAV_ID));
        tagMap.put(new Integer(NOT_LIKE), new DaslTag("not-like", NS_DAV_ID));
        tagMap.put(new Integer(IS_DEFINED), new DaslTag("is-defined", NS_DAV_ID));
        tagMap.put(new Integer(NOT_IS_DEFINED), new DaslTag("not-is-defined", NS_DAV_ID));
        tagMap.put(new Integer(IS_COLLECTION), new DaslTag("is-collection", NS_DAV_ID));
        tagMap.put(new Integer(NOT_IS_COLLECTION), new DaslTag("not-is-collection", NS_DAV_ID));
        tagMap.put(new Integer(CONTAINS), new DaslTag("contains", NS_DAV_ID));
        tagMap.put(new Integer(STRICT_PROPERTY_CONTAINS), new DaslTag("strict-property-contains", NS_SLIDE_ID));
        tagMap.put(new Integer(NOT_STRICT_PROPERTY_CONTAINS), new DaslTag("not-strict-property-contains", NS_SLIDE_ID));
        tagMap.put(new Integer(PROPERTY_CONTAINS), new DaslTag("property-contains", NS_SLIDE_ID));
        tagMap.put(new Integer(NOT_PROPERTY_CONTAINS), new DaslTag("not-property-contains", NS_SLIDE_ID));
        tagMap.put(new Integer(PROPSEARCH), new DaslTag("propsearch", NS_SLIDE_ID));
        tagMap.put(new Integer(PROPCONTAINS), new DaslTag("propcontains", NS_SLIDE_ID));
        tagMap.put(new Integer(NOT_PROPCONTAINS), new DaslTag("not-propcontains", NS_SLIDE_ID));
        tagMap.put(new Integer(LITERAL), new DaslTag("literal", NS_DAV_ID));
        tagMap.put(new Integer(OR), new DaslTag("or", NS_DAV_ID));
        tagMap.put(new Integer(AND), new DaslTag("and", NS_DAV_ID));
        tagMap.put(new Integer(NOT), new DaslTag("not", NS_DAV_ID));
        tagMap.put(new Integer(ORDER), new DaslTag("order", NS_DAV_ID));
        tagMap.put(new Integer(ASCENDING), new DaslTag("ascending", NS_DAV_ID));
        tagMap.put(new Integer(DESCENDING), new DaslTag("descending", NS_DAV_ID));
        tagMap.put(new Integer(LIMIT), new DaslTag("limit", NS_DAV_ID));
        tagMap.put(new Integer(NRESULTS), new DaslTag("nresults", NS_DAV_ID));
        tagMap.put(new Integer(OFFSET), new DaslTag("offset", NS_SLIDE_ID));
    }

    /**
     * Sets the prefix to use for the given name space.
     *
     * @param nsId
     * @param nsName
     */
    protected void setTagPrefix(String nsId, String nsName) {
        // The URI must match one of the three constants exactly; any other namespace is ignored. A
        // later call for the same URI overwrites the earlier prefix.
        if (NS_DAV.equals(nsName)) {
            tagPrefixMap.put(new Integer(NS_DAV_ID), nsId);
        } else if (NS_SLIDE.equals(nsName)) {
            tagPrefixMap.put(new Integer(NS_SLIDE_ID), nsId);
        } else if (NS_HIPPO.equals(nsName)) {
            tagPrefixMap.put(new Integer(NS_HIPPO_ID), nsId);
        }
    }

    /**
     * Assembles one tag as "<", an optional "/", the prefix, ":", the name, the optional args, an
     * optional "/" and then ">". Each call returns a new StringBuffer.
     */
    private StringBuffer getTag(int tagID, boolean isClosingTag, StringBuffer args, boolean isSingleTag)
            throws DaslProcessException {
        StringBuffer ret = new StringBuffer();
        ret.append('<');
        // For a single tag the closing flag is ignored, so the slash goes only at the end.
        if (isClosingTag && !isSingleTag) {
            ret.append('/');
        }

        DaslTag tag = daslPropertiesMap.get(new Integer(tagID));
        // An id with no table entry is reported as a DaslProcessException rather than producing a
        // tag.
        if (tag == null) {
            throw new DaslProcessException("No tag for id " + tagID);
        }

        // If no prefix was registered for the tag's namespace, the map returns null and
        // StringBuffer appends the text "null" as the prefix. This is why defineNameSpaces has to
        // run first.
        ret.append(tagPrefixMap.get(new Integer(tag.getNameSpace()))).append(':');
        ret.append(tag.getName());

        // Args are appended right after the name with no separator, so the caller's args must
        // begin with their own whitespace.
        if (args != null) {
            ret.append(args);
        }

        // Worked example, with the DAV prefix set to "d": getSingleTag(IS_COLLECTION) gives
        // "<d:is-collection/>", and getCloseTag(WHERE) gives "</d:where>".
        if (isSingleTag) {
            ret.append('/');
        }

        ret.append('>');
        return ret;
    }

    /**
     * Get the open tag identified by the id.
     * @param id
     * @return
     * @throws DaslProcessException
     */
    protected StringBuffer getOpenTag(int id)
            throws DaslProcessException {
        // Open tag without arguments; for example, getOpenTag(WHERE) gives "<d:where>" when the
        // DAV prefix is "d".
        return getTag(id, false, null, false);
    }


    /**
     * Get the open tag identified by the id.
     * @param id The id of the tag
     * @param args Arguments
     * @return
     * @throws DaslProcessException
     */
    protected StringBuffer getOpenTag(int id, StringBuffer args)
            throws DaslProcessException {
        // Open tag whose args text is placed between the tag name and ">".
        return getTag(id, false, args, false);
    }

    /**
     * Get the closing tag
     * @param id
     * @return
     * @throws DaslProcessException
     */
    protected StringBuffer getCloseTag(int id)
            throws DaslProcessException {
        // Closing form of the same tag, with the slash placed before the prefix.
        return getTag(id, true, null, false);
    }

    /**
     * Get the singular tag
     * @param id
     * @return
     * @throws DaslProcessException
     */
    protected StringBuffer getSingleTag(int id)
            throws DaslProcessException {
        // Empty element closed within itself, with the slash placed before ">".
        return getTag(id, false, null, true);
    }

    /**
     * Prepare the prefixes for the tags in the query.
     *
     * @param q
     */
    protected void defineNameSpaces(Query q) {
        // The list is walked in order, so for a repeated URI the last prefix wins. A Query adds
        // "dav" and then "d" for "DAV:", so DAV tags end up with the prefix "d".
        List<Query.NameSpace> nsList = q.getNameSpaces();
        // A null list leaves tagPrefixMap unchanged instead of failing.
        if (nsList != null) {
            Iterator<Query.NameSpace> it = nsList.iterator();
            while (it.hasNext()) {
                Query.NameSpace ns = it.next();
                // Prefixes from earlier calls stay in tagPrefixMap, so calling this again with
                // another query only overwrites the namespaces that query declares.
                setTagPrefix(ns.getId(), ns.getUri());
            }
        }
    }

}
