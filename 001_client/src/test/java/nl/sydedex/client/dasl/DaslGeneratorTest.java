/*
 * Tests DASL generation by rendering queries with the factory's generator and then comparing
 * either the exact XML string or values read back from a namespace-aware DOM parse. The cases
 * cover a full search request, paging through a page query's limit, query construction that is
 * refused, escaping of literals, expression and order codes that have no tag, rendering of single
 * fragments, and nested compound expressions.
 */
package nl.sydedex.client.dasl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import nl.sydedex.client.dasl.ext.PageQuery;
import nl.sydedex.client.dasl.generator.DaslGenerator;
import nl.sydedex.client.dasl.generator.DaslGeneratorFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Generates DASL the way the tags do: a generator from the factory, set on the query, then getDasl.
 */
public class DaslGeneratorTest {

    /**
     * Namespace of the d and dav prefixes in the expected output; it is used for the DOM lookups
     * of DAV elements.
     */
    private static final String DAV = "DAV:";
    /**
     * Namespace of the offset and nrHits elements that paging adds.
     */
    private static final String SLIDE = "http://jakarta.apache.org/slide/";
    /**
     * Namespace that cmsQuery binds to the prefix h.
     */
    private static final String CMS = "http://sydedex.nl/cms/1.0";

    /**
     * A page query whose current page follows from its offset.
     */
    public static class TestPageQuery extends PageQuery {
        /**
         * Integer division gives the zero-based page: with a page length of 10 and an offset of 20
         * it returns 2. A page length of zero returns 0 instead of dividing by zero.
         */
        public int getCurrentPage() {
            return pageLength == 0 ? 0 : resultOffset / pageLength;
        }
    }

    /**
     * The generator must be set on the query before getDasl, because getDasl renders the element
     * that was set on it.
     */
    private static String dasl(Query query) throws DaslProcessException {
        DaslGenerator generator = DaslGeneratorFactory.getGenerator();
        query.setGenerator(generator);
        return generator.getDasl().toString();
    }

    /**
     * Namespace awareness is needed for the getElementsByTagNameNS lookups in first; parsing also
     * shows that the output is well-formed XML.
     */
    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Returns null when there is no such element, because item(0) on an empty NodeList is null.
     */
    private static Element first(Document doc, String ns, String name) {
        return (Element) doc.getElementsByTagNameNS(ns, name).item(0);
    }

    /**
     * Binds h to the CMS namespace so that properties built with "h" render as h: elements.
     */
    private static Query cmsQuery() {
        Query query = new Query();
        query.addNameSpace("h", CMS);
        return query;
    }

    @Test
    public void documentsByTypeQueryGivesTheSearchRequest() throws Exception {
        Query query = cmsQuery();
        query.addProperty("h", "type");
        query.addScope(new QueryScope("content", "infinity"));
        QueryProperty date = new QueryProperty("h", "date");
        query.addProperty(date);
        query.addOrder(new QueryOrder(date, QueryOrder.ASCENDING));
        QueryLimit limit = new QueryLimit();
        limit.setNresults("3");
        query.setLimit(limit);
        // A type alone gives the compound form, whose operands are then added with addExpression.
        QueryCompoundExpression and = (QueryCompoundExpression) QueryExpression.getQueryExpression(
                QueryExpression.AND_EXPRESSION);
        // Property and value are null because not-is-collection renders as an empty element
        // without operands.
        and.addExpression(QueryExpression.getQueryExpression(QueryExpression.NOT_IS_COLLECTION_EXPRESSION, null, null));
        and.addExpression(QueryExpression.getQueryExpression(QueryExpression.EQ_EXPRESSION,
                new QueryProperty("h", "type"), "news"));
        query.addExpression(and);

        String xml = dasl(query);
        // The expected string fixes the namespace declaration order, the property order (h:type,
        // then h:date, from the two addProperty calls) and the element order: select, from, where,
        // orderby, limit.
        assertEquals("<d:searchrequest xmlns:dav=\"DAV:\" xmlns:d=\"DAV:\" xmlns:h=\"" + CMS + "\"><d:basicsearch>"
                + "<d:select><d:prop><h:type/><h:date/></d:prop></d:select>"
                + "<d:from><d:scope><d:href>content</d:href><d:depth>infinity</d:depth></d:scope></d:from>"
                + "<d:where><d:and><d:not-is-collection/><d:eq><d:prop><h:type/></d:prop>"
                + "<d:literal>news</d:literal></d:eq></d:and></d:where>"
                + "<d:orderby><d:order><d:prop><h:date/></d:prop><d:ascending/></d:order></d:orderby>"
                + "<d:limit><d:nresults>3</d:nresults></d:limit></d:basicsearch></d:searchrequest>", xml);
        Document doc = parse(xml);
        assertEquals(DAV, doc.getDocumentElement().getNamespaceURI());
        // h:type appears twice, once in select and once in the eq condition, so the count is 2.
        assertEquals(2, doc.getElementsByTagNameNS(CMS, "type").getLength());
    }

    @Test
    public void pageQueryPagesThroughItsLimit() throws Exception {
        PageQuery query = new TestPageQuery();
        query.addScope(new QueryScope("/", "1"));
        assertNull("no paging, no limit", first(parse(dasl(query)), DAV, "limit"));

        // Page 2 with a length of 10 gives offset 2 × 10 = 20 in the Slide namespace, and nresults
        // equals the page length.
        query.setPageLength(10);
        query.setPage(2);
        Document doc = parse(dasl(query));
        assertEquals("10", first(doc, DAV, "nresults").getTextContent());
        assertEquals("20", first(doc, SLIDE, "offset").getTextContent());
        // For nrHits, only the local name of its parent is checked, not the parent's namespace.
        assertEquals("prop", first(doc, SLIDE, "nrHits").getParentNode().getLocalName());
    }

    @Test
    public void wrongQueryBuildingFails() throws Exception {
        // A valid simple expression, used below as a misplaced operand.
        QueryExpression eq = QueryExpression.getQueryExpression(QueryExpression.EQ_EXPRESSION,
                new QueryProperty("h", "type"), "news");
        try {
            // A simple type given without a property and a value is refused.
            QueryExpression.getQueryExpression(QueryExpression.EQ_EXPRESSION);
            fail("simple type accepted as merge type");
        } catch (QueryException expected) {
        }
        try {
            // A simple type with one expression operand is also refused; the single-operand form
            // is accepted for NOT, as compoundExpressionsHoldTheirOperands shows.
            QueryExpression.getQueryExpression(QueryExpression.EQ_EXPRESSION, eq);
            fail("simple type accepted as merge type around an operand");
        } catch (QueryException expected) {
        }
        try {
            // PageQuery builds its own limit from the page length and the page, so an explicit
            // limit is refused.
            new TestPageQuery().setLimit(new QueryLimit());
            fail("setLimit accepted on a PageQuery");
        } catch (QueryException expected) {
        }
    }

    @Test
    public void literalsAreEscaped() throws Exception {
        Query query = cmsQuery();
        // The literal holds < and &, which must be escaped for the output to parse; reading the
        // text back after parsing shows the original characters survive.
        query.addExpression(QueryExpression.getQueryExpression(QueryExpression.LIKE_EXPRESSION,
                new QueryProperty("h", "title"), "a<b&c"));
        Document doc = parse(dasl(query));
        assertEquals("a<b&c", first(doc, DAV, "literal").getTextContent());
    }

    @Test
    public void valuesWithoutTagRaiseDaslProcessException() throws Exception {
        Query unknownType = cmsQuery();
        // An expression type and an order direction that the generator has no tag for; both are
        // accepted when built and fail only when rendered.
        unknownType.addExpression(QueryExpression.getQueryExpression(99, new QueryProperty("h", "type"), "x"));
        Query unknownOrder = cmsQuery();
        unknownOrder.addOrder(new QueryOrder(new QueryProperty("h", "date"), 2));
        for (Query query : new Query[] {unknownType, unknownOrder}) {
            try {
                dasl(query);
                fail("no DaslProcessException");
            } catch (DaslProcessException expected) {
            }
        }
    }

    @Test
    public void fragmentsRenderOneElementAndRefuseOthers() throws Exception {
        DaslGenerator generator = DaslGeneratorFactory.getGenerator();
        cmsQuery().setGenerator(generator);
        // A null href renders as an empty d:href element, and the & in the exclude is escaped as
        // &amp; in the fragment text.
        QueryScope scope = new QueryScope(null, "infinity");
        scope.setMinimumDepth("1");
        scope.addExclude("a&b");
        assertEquals("<d:scope><d:href></d:href><d:depth>infinity</d:depth><d:minimum-depth>1</d:minimum-depth>"
                + "<d:exclude>a&amp;b</d:exclude></d:scope>", generator.getDaslFragment(scope).toString());
        try {
            // An anonymous QueryElement is not a kind the generator renders, so it is refused.
            generator.getDaslFragment(new QueryElement() { });
            fail("unsupported element rendered");
        } catch (DaslProcessException expected) {
        }
        try {
            // Setting a scope as the generator's element makes getDasl fail, since getDasl needs a
            // query there.
            scope.setGenerator(generator);
            generator.getDasl();
            fail("getDasl rendered a scope as a query");
        } catch (DaslProcessException expected) {
        }
    }

    @Test
    public void compoundExpressionsHoldTheirOperands() throws Exception {
        // or is nested under NOT; the two expressions added to the query are joined by the and
        // that the expected where clause shows.
        QueryCompoundExpression or = (QueryCompoundExpression) QueryExpression.getQueryExpression(
                QueryExpression.OR_EXPRESSION);
        or.addExpression(QueryExpression.getQueryExpression(QueryExpression.GT_EXPRESSION,
                new QueryProperty("h", "count"), "1"));
        // The value is null because is-defined renders only the property.
        or.addExpression(QueryExpression.getQueryExpression(QueryExpression.IS_DEFINED_EXPRESSION,
                new QueryProperty("h", "date"), null));
        Query query = cmsQuery();
        query.addExpression(QueryExpression.getQueryExpression(QueryExpression.NOT_EXPRESSION, or));
        query.addExpression(QueryExpression.getQueryExpression(QueryExpression.IS_COLLECTION_EXPRESSION, null, null));
        String xml = dasl(query);
        // Parsing checks well-formedness first. The substring then cuts out the where clause, and
        // 10 is the length of "</d:where>", so the closing tag is included.
        parse(xml);
        assertEquals("<d:where><d:and><d:not><d:or><d:gt><d:prop><h:count/></d:prop><d:literal>1</d:literal></d:gt>"
                + "<d:is-defined><d:prop><h:date/></d:prop></d:is-defined></d:or></d:not><d:is-collection/></d:and>"
                + "</d:where>", xml.substring(xml.indexOf("<d:where>"), xml.indexOf("</d:where>") + 10));
    }
}
