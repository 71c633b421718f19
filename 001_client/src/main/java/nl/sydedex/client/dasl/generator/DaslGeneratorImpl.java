/*
 * Turns a Query tree into DASL basicsearch XML text, built up in a StringBuffer. getDasl renders
 * the Query kept through setElement, while getDaslFragment renders a whole query or just one of
 * its parts. Before each rendering, getDaslFragment clears the inherited tagPrefixMap and calls
 * defineNameSpaces, so the tag prefixes match the chosen query's namespaces. appendQuery writes
 * searchrequest and basicsearch around select, from, where, orderby and limit. To do so it calls
 * the scope, expression, order and limit helpers, and each helper appends into the buffer it is
 * given.
 */
package nl.sydedex.client.dasl.generator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.sydedex.client.dasl.DaslProcessException;
import nl.sydedex.client.dasl.Query;
import nl.sydedex.client.dasl.QueryCompoundExpression;
import nl.sydedex.client.dasl.QueryElement;
import nl.sydedex.client.dasl.QueryExpression;
import nl.sydedex.client.dasl.QueryLimit;
import nl.sydedex.client.dasl.QueryOrder;
import nl.sydedex.client.dasl.QueryProperty;
import nl.sydedex.client.dasl.QueryScope;
import nl.sydedex.client.dasl.QuerySimpleExpression;

/**
 * Renders a Query, or one of its elements, as a DASL basicsearch request. Tag prefixes come from
 * the namespaces of the query.
 */
public class DaslGeneratorImpl extends DaslBasicGenerator {

    /**
     * Pairs of expression type and tag id. A type not listed here has no tag.
     */
    private static final int[][] EXPRESSION_TAGS = {
        {QueryExpression.OR_EXPRESSION, OR}, {QueryExpression.AND_EXPRESSION, AND},
        {QueryExpression.NOT_EXPRESSION, NOT}, {QueryExpression.EQ_EXPRESSION, EQ},
        {QueryExpression.GT_EXPRESSION, GT}, {QueryExpression.GTE_EXPRESSION, GTE},
        {QueryExpression.LT_EXPRESSION, LT}, {QueryExpression.LIKE_EXPRESSION, LIKE},
        {QueryExpression.NOT_EQ_EXPRESSION, NOT_EQ}, {QueryExpression.NOT_GT_EXPRESSION, NOT_GT},
        {QueryExpression.NOT_GTE_EXPRESSION, NOT_GTE}, {QueryExpression.NOT_LT_EXPRESSION, NOT_LT},
        {QueryExpression.NOT_LIKE_EXPRESSION, NOT_LIKE},
        {QueryExpression.IS_DEFINED_EXPRESSION, IS_DEFINED},
        {QueryExpression.NOT_IS_DEFINED_EXPRESSION, NOT_IS_DEFINED},
        {QueryExpression.IS_COLLECTION_EXPRESSION, IS_COLLECTION},
        {QueryExpression.NOT_IS_COLLECTION_EXPRESSION, NOT_IS_COLLECTION},
        {QueryExpression.CONTAINS_EXPRESSION, CONTAINS},
        {QueryExpression.STRICT_PROPERTY_CONTAINS_EXPRESSION, STRICT_PROPERTY_CONTAINS},
        {QueryExpression.NOT_STRICT_PROPERTY_CONTAINS_EXPRESSION, NOT_STRICT_PROPERTY_CONTAINS},
        {QueryExpression.PROPERTY_CONTAINS_EXPRESSION, PROPERTY_CONTAINS},
        {QueryExpression.NOT_PROPERTY_CONTAINS_EXPRESSION, NOT_PROPERTY_CONTAINS},
        {QueryExpression.PROPCONTAINS_EXPRESSION, PROPCONTAINS},
        {QueryExpression.NOT_PROPCONTAINS_EXPRESSION, NOT_PROPCONTAINS},
        {QueryExpression.PROPSEARCH_EXPRESSION, PROPSEARCH}};

    /**
     * The element given through setElement.
     */
    private QueryElement element;

    /**
     * The element is not checked here; a value that is not a Query only fails later, in getDasl,
     * and otherwise only supplies prefixes to fragments.
     */
    public void setElement(QueryElement queryElement) {
        this.element = queryElement;
    }

    /**
     * Renders the kept element, which must be a Query, as a full searchrequest.
     */
    public StringBuffer getDasl() throws DaslProcessException {
        // A null element also fails here, because instanceof is false for null.
        if (!(element instanceof Query)) {
            throw new DaslProcessException("No query to generate DASL for: " + element);
        }
        // Goes through getDaslFragment so that the prefix map is rebuilt from this query before
        // anything is written.
        return getDaslFragment(element);
    }

    /**
     * Renders a query, scope, expression, order or limit. The prefixes come from the element when
     * it is a query, else from the kept query, else from the defaults of a new Query.
     */
    public StringBuffer getDaslFragment(QueryElement queryElement) throws DaslProcessException {
        // Example: rendering a QueryOrder after setElement(q) takes its prefixes from q; with no
        // kept query, the default namespaces of a fresh Query are used.
        Query query = queryElement instanceof Query ? (Query) queryElement
                : element instanceof Query ? (Query) element : new Query();
        // Clearing first keeps prefixes left over from an earlier call with another query out of
        // this one.
        tagPrefixMap.clear();
        defineNameSpaces(query);
        StringBuffer sb = new StringBuffer();
        // A null queryElement matches none of the branches and ends in the exception below.
        if (queryElement instanceof Query) {
            appendQuery(sb, query);
        } else if (queryElement instanceof QueryScope) {
            appendScope(sb, (QueryScope) queryElement);
        } else if (queryElement instanceof QueryExpression) {
            appendExpression(sb, (QueryExpression) queryElement);
        } else if (queryElement instanceof QueryOrder) {
            appendOrder(sb, (QueryOrder) queryElement);
        } else if (queryElement instanceof QueryLimit) {
            appendLimit(sb, (QueryLimit) queryElement);
        } else {
            throw new DaslProcessException("Unsupported query element: " + queryElement);
        }
        return sb;
    }

    private void appendQuery(StringBuffer sb, Query query) throws DaslProcessException {
        // One declaration per namespace; a prefix declared twice is only written once.
        StringBuffer args = new StringBuffer();
        // HashSet.add gives false for an id already seen, so the first URI listed for a prefix is
        // the one declared.
        Set<String> declared = new HashSet<String>();
        for (Query.NameSpace ns : query.getNameSpaces()) {
            if (declared.add(ns.getId())) {
                // The URI is escaped because it sits inside a double-quoted attribute; the id is
                // written as it is.
                args.append(" xmlns:").append(ns.getId()).append("=\"").append(escape(ns.getUri())).append('"');
            }
        }
        sb.append(getOpenTag(SEARCHREQUEST, args)).append(getOpenTag(BASICSEARCH));

        StringBuffer part = new StringBuffer();
        // Each selected property becomes an empty prefixed element; with no properties, the whole
        // select element is left out.
        for (QueryProperty property : query.getQueryProperties()) {
            appendProperty(part, property);
        }
        if (part.length() > 0) {
            sb.append(getOpenTag(SELECT)).append(getOpenTag(PROP)).append(part)
                    .append(getCloseTag(PROP)).append(getCloseTag(SELECT));
        }

        // The from element is always written, and is empty when the query has no scopes.
        sb.append(getOpenTag(FROM));
        for (QueryScope scope : query.getScopes()) {
            appendScope(sb, scope);
        }
        sb.append(getCloseTag(FROM));

        // Several expressions are and-ed.
        List<QueryExpression> expressions = query.getExpressions();
        // Reuses the buffer; setLength(0) drops the select content, which has already been copied
        // into sb.
        part.setLength(0);
        for (QueryExpression expression : expressions) {
            appendExpression(part, expression);
        }
        // Example: expressions A and B give <and>A B</and>, a single A is written bare, and none
        // leaves the where element out through wrap.
        if (expressions.size() > 1) {
            part.insert(0, getOpenTag(AND)).append(getCloseTag(AND));
        }
        wrap(sb, WHERE, part);

        part.setLength(0);
        for (QueryOrder order : query.getOrderElements()) {
            appendOrder(part, order);
        }
        // The orderby element is left out when there are no order elements.
        wrap(sb, ORDERBY, part);

        if (query.getLimit() != null) {
            appendLimit(sb, query.getLimit());
        }
        sb.append(getCloseTag(BASICSEARCH)).append(getCloseTag(SEARCHREQUEST));
    }

    /**
     * The href is written empty when null; minimum-depth and excludes only when set.
     */
    private void appendScope(StringBuffer sb, QueryScope scope) throws DaslProcessException {
        sb.append(getOpenTag(SCOPE));
        appendText(sb, HREF, scope.getHref());
        // Unlike minimum-depth, depth is always written, and is empty when it is null.
        appendText(sb, DEPTH, scope.getDepth());
        if (scope.getMinimumDepth() != null) {
            appendText(sb, MINIMUM_DEPTH, scope.getMinimumDepth());
        }
        // The exclude list is iterated directly, so a null list throws NullPointerException.
        for (String exclude : scope.getExcludeList()) {
            appendText(sb, EXCLUDE, exclude);
        }
        sb.append(getCloseTag(SCOPE));
    }

    /**
     * Compound expressions wrap their operands. is-collection and not-is-collection are single
     * tags, contains holds its text, and the others hold a prop and a literal when these are set.
     */
    private void appendExpression(StringBuffer sb, QueryExpression expression) throws DaslProcessException {
        // -1 means no match. The loop does not stop at the first match, so if a type were listed
        // twice, the last pair would win.
        int tag = -1;
        for (int i = 0; i < EXPRESSION_TAGS.length; i++) {
            if (EXPRESSION_TAGS[i][0] == expression.getExpressionType()) {
                tag = EXPRESSION_TAGS[i][1];
            }
        }
        if (tag == -1) {
            throw new DaslProcessException("No tag for expression type " + expression.getExpressionType());
        }
        // This is checked before the simple cases, so a compound expression is rendered by its
        // class. For example, AND with operands A and B writes the and tag around A and B, and
        // nested operands are handled by recursion.
        if (expression instanceof QueryCompoundExpression) {
            sb.append(getOpenTag(tag));
            for (QueryExpression operand : ((QueryCompoundExpression) expression).getQueryExpressions()) {
                appendExpression(sb, operand);
            }
            sb.append(getCloseTag(tag));
        } else if (!(expression instanceof QuerySimpleExpression)) {
            throw new DaslProcessException("Unsupported expression: " + expression);
        } else if (tag == IS_COLLECTION || tag == NOT_IS_COLLECTION) {
            sb.append(getSingleTag(tag));
        } else {
            QuerySimpleExpression simple = (QuerySimpleExpression) expression;
            sb.append(getOpenTag(tag));
            if (simple.getProperty() != null) {
                sb.append(getOpenTag(PROP));
                appendProperty(sb, simple.getProperty());
                sb.append(getCloseTag(PROP));
            }
            // contains writes its escaped literal as direct text, and a null literal gives empty
            // text; the other tags wrap a non-null literal in a literal element.
            if (tag == CONTAINS) {
                sb.append(escape(simple.getLiteral()));
            } else if (simple.getLiteral() != null) {
                appendText(sb, LITERAL, simple.getLiteral());
            }
            sb.append(getCloseTag(tag));
        }
    }

    private void appendOrder(StringBuffer sb, QueryOrder order) throws DaslProcessException {
        int direction;
        // Any order value other than the two QueryOrder constants is rejected before anything is
        // appended, so sb is left unchanged.
        if (order.getOrder() == QueryOrder.ASCENDING) {
            direction = ASCENDING;
        } else if (order.getOrder() == QueryOrder.DESCENDING) {
            direction = DESCENDING;
        } else {
            throw new DaslProcessException("Unknown order " + order.getOrder());
        }
        sb.append(getOpenTag(ORDER)).append(getOpenTag(PROP));
        // The property is not checked, so a null property throws NullPointerException in
        // appendProperty.
        appendProperty(sb, order.getProperty());
        sb.append(getCloseTag(PROP)).append(getSingleTag(direction)).append(getCloseTag(ORDER));
    }

    /**
     * nresults and offset are written only when not null; a limit with neither is left out.
     */
    private void appendLimit(StringBuffer sb, QueryLimit limit) throws DaslProcessException {
        // Children go into a separate buffer first, so that wrap can leave out a limit element
        // that would be empty.
        StringBuffer part = new StringBuffer();
        if (limit.getNresults() != null) {
            appendText(part, NRESULTS, limit.getNresults());
        }
        if (limit.getOffset() != null) {
            appendText(part, OFFSET, limit.getOffset());
        }
        wrap(sb, LIMIT, part);
    }

    private void appendProperty(StringBuffer sb, QueryProperty property) {
        // The prefix and name are written unescaped. For example, nsId d and name displayname give
        // <d:displayname/>.
        sb.append('<').append(property.getNsId()).append(':').append(property.getName()).append("/>");
    }

    /**
     * Appends the tag holding the escaped text; null gives an empty tag.
     */
    private void appendText(StringBuffer sb, int tag, String text) throws DaslProcessException {
        sb.append(getOpenTag(tag)).append(escape(text)).append(getCloseTag(tag));
    }

    /**
     * Appends the tag around the content, or nothing when the content is empty.
     */
    private void wrap(StringBuffer sb, int tag, StringBuffer content) throws DaslProcessException {
        // An empty content buffer adds nothing at all, not even an empty pair of tags.
        if (content.length() > 0) {
            sb.append(getOpenTag(tag)).append(content).append(getCloseTag(tag));
        }
    }

    /**
     * XML-escapes text for element content and attribute values. Null gives an empty string.
     */
    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only &, <, > and the double quote are replaced; attribute values here are
            // double-quoted, so an apostrophe passes through. Example: a<b & "c" becomes a&lt;b
            // &amp; &quot;c&quot;.
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
