/*
 * Queries the repository for non-collection documents of one type and writes them as an HTML list.
 * createQuery builds the query: the type and date properties, an infinite-depth content scope, a
 * date order, a result limit, and an AND of a not-collection test with a type match. doTag turns
 * the query into DASL and fetches the matching collection under the base path plus repositoryMap.
 * Each result is wrapped in a DocumentBean whose URL, title, introduction and date fill the
 * markup. Subclasses can change the type default through getContentType and the sort direction
 * through getDateQueryOrder, because both are read through overridable methods.
 */
package nl.sydedex.client.jsp.content;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.dasl.DaslProcessException;
import nl.sydedex.client.dasl.Query;
import nl.sydedex.client.dasl.QueryCompoundExpression;
import nl.sydedex.client.dasl.QueryException;
import nl.sydedex.client.dasl.QueryExpression;
import nl.sydedex.client.dasl.QueryLimit;
import nl.sydedex.client.dasl.QueryOrder;
import nl.sydedex.client.dasl.QueryProperty;
import nl.sydedex.client.dasl.QueryScope;
import nl.sydedex.client.dasl.generator.DaslGenerator;
import nl.sydedex.client.dasl.generator.DaslGeneratorFactory;
import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.apiextension.ExtendedDocumentCollection;
import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.context.RepositoryContext;
import nl.sydedex.client.el.context.RepositoryContextHolder;
import nl.sydedex.client.jsp.content.bean.DocumentBean;

public class DocumentsByTypeTag extends SimpleTagSupport {

    /**
     * Fallbacks the getters return when the matching attribute was never set.
     */
    public static final String DEFAULT_CONTENT_TYPE     = "text";
    public static final String DEFAULT_DOCUMENT_PATH    = "/";
    public static final Integer DEFAULT_MAX_ITEMS       = new Integer(3);

    protected String repositoryMap;
    protected String location;
    protected String contentType;
    private Integer maxItems;


    public void doTag() throws JspException, IOException {

        // The generator is attached to the query before getDasl is read, so the DASL text reflects
        // everything createQuery added. Only the exception message is kept in the resulting
        // JspException.
        StringBuffer dasl = null;
        final Query query = createQuery();
        final DaslGenerator daslGenerator = DaslGeneratorFactory.getGenerator();
        try {
            query.setGenerator(daslGenerator);
            dasl = daslGenerator.getDasl();
        } catch (final DaslProcessException e) {
            throw new JspException("Unable to create query:" + e.getMessage());
        }
        final RepositoryContext context = RepositoryContextHolder.getRepositoryContext();
        final RepositoryBean repositoryBean = context.getRepositoryBean();
        // repositoryMap is taken relative to the repository base path. With no attribute,
        // getRepositoryMap yields "/".
        final DocumentPath documentPath = repositoryBean.getBasePath().createRelativePath(getRepositoryMap());
        ExtendedDocumentCollection documents = null;
        try {
            documents = repositoryBean.fetchCollection(documentPath, dasl.toString(), true);
        } catch (final ClientException e) {
            throw new JspException("Cannot execute query " + dasl);
        }


        // All item markup is built in memory first and then written to the page in a single
        // append.
        getJspContext().getOut().append(htmlOutput(createDocumentBeanList(documents, context)));
    }


    /**
     * Keeps the collection's order, which is the date order requested in the query. Each entry
     * must be an ExtendedDocument for the cast to succeed.
     */
    private List createDocumentBeanList(ExtendedDocumentCollection documents, RepositoryContext context) {
        List extDocs = documents.getDocuments();
        List documentBeans = new ArrayList();
        Iterator extDocIter = extDocs.iterator();
        while (extDocIter.hasNext()) {
            ExtendedDocument extendedDoc = (ExtendedDocument)extDocIter.next();
            DocumentBean documentBean = new DocumentBean(context, extendedDoc);
            documentBeans.add(documentBean);
        }
        return documentBeans;
    }


    private Query createQuery() throws JspException {

        // Query --------------------------------------------------------------

        final Query query = new Query();
        // The properties and the type comparison below use the "h" prefix declared here.
        query.addNameSpace("h", "http://sydedex.nl/cms/1.0");

        // select type property
        query.addProperty("h", "type");
        
        // search the content scope at infinite depth
        query.addScope(new QueryScope("content", "infinity"));

        // order by date
        final QueryProperty dateProperty = new QueryProperty("h", "date");
        query.addProperty(dateProperty);

        // The same date property object that is selected also serves as the sort key. The
        // direction comes from getDateQueryOrder, which is ascending unless a subclass overrides
        // it.
        QueryOrder queryOrder = new QueryOrder(dateProperty, getDateQueryOrder());

        query.addOrder(queryOrder);

        // set query limit, default is 3
        final QueryLimit queryLimit = new QueryLimit();
        // The limit is passed as text. With no maxItems attribute, getMaxItems yields 3, so the
        // string is "3".
        queryLimit.setNresults(getMaxItems().toString());


        try {
            query.setLimit(queryLimit);


            // One AND node holds both conditions: the result must not be a collection, and its
            // h:type must equal getContentType(). A subclass can override that getter, as NewsTag
            // does to get "news".
            final QueryCompoundExpression andExpression = (QueryCompoundExpression)QueryExpression
            .getQueryExpression(QueryExpression.AND_EXPRESSION);

            final QueryExpression notCollExpression = QueryExpression.getQueryExpression(
                    QueryExpression.NOT_IS_COLLECTION_EXPRESSION, null, null);
            andExpression.addExpression(notCollExpression);

            final QueryExpression typeEqExpression = QueryExpression.getQueryExpression(
                    QueryExpression.EQ_EXPRESSION, new QueryProperty("h", "type"), getContentType());
            andExpression.addExpression(typeEqExpression);

            query.addExpression(andExpression);
        } catch (final QueryException qe) {
            query.clearExpressions();
            throw new JspException(qe);
        }

        return query;
    }

    public void setRepositoryMap(String repositoryMap) {
        this.repositoryMap = repositoryMap;
    }

    public String getRepositoryMap() {
        return repositoryMap == null ? DEFAULT_DOCUMENT_PATH : repositoryMap;
    }

    public String getContentType() {
        return contentType == null ? DEFAULT_CONTENT_TYPE : contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Integer getMaxItems() {
        // Null means the attribute was not set. A value that was set explicitly, including zero,
        // is used as it stands.
        return maxItems != null ? maxItems : DEFAULT_MAX_ITEMS;
    }

    public void setMaxItems(Integer maxItems) {
        this.maxItems = maxItems;
    }

    // this should move to a tag extention class or use el:
    private StringBuffer htmlOutput(List documentBeans) {
        // Produces one outer div with class "list" and one listitem block per bean, in list order.
        // An empty list still yields the empty wrapper div.
        StringBuffer sb = new StringBuffer();
        sb.append("<div class=\"list\">\n");

        Iterator beanIter = documentBeans.iterator();
        while (beanIter.hasNext()) {
            DocumentBean documentBean = (DocumentBean) beanIter.next();
            sb.append(itemHtmlOutput(documentBean.getExternalUrl(),
                                     documentBean.getTitle(),
                                     documentBean.getIntroduction(),
                                     documentBean.getDate()));
        }

        sb.append("</div>\n");
        return sb;
    }

    // this should move to a tag extention class or use el:
    private StringBuffer itemHtmlOutput(String href, String title, String introduction, String date) {
        StringBuffer sb = new StringBuffer();

        sb.append("  <div class=\"listitem\">\n");
        sb.append("\t    <div class=\"listtext\">\n");
        sb.append("       <h3>\n");
        // The title is escaped both for the title attribute and for the link text, and the URL is
        // escaped for the href. This way a double quote in repository data does not end an
        // attribute early.
        sb.append("\t         <a title=\"").append(escapeHtml(title)).append("\" href=\"").append(escapeHtml(href)).append("\">").append(escapeHtml(title)).append("</a>\n");
        sb.append("\t      </h3>\n");
        sb.append("\t      <p class=\"date\">").append(escapeHtml(formattedDate(date))).append("</p>\n");
        sb.append("\t      <p>").append(escapeHtml(introduction)).append("</p>\n");
        sb.append("\t    </div>\n");
        sb.append("   </div>\n");

        return sb;
    }

    /**
     * Replaces the five characters that can close an attribute or open markup. For example, a<b &
     * "c" becomes a&lt;b &amp; &quot;c&quot;. Null input returns null.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    protected String formattedDate(String rawDate) {
        // Reorders the first ten characters: characters 8-9, then 5-6, then 0-3, joined by dashes.
        // A value shaped YYYY-MM-DD... therefore prints as DD-MM-YYYY, and anything past position
        // 10 is dropped. Null and strings shorter than ten characters are returned unchanged.
        if (rawDate!= null && rawDate.length() >= 10) {
            return new StringBuffer()
                    .append(rawDate.substring(8,10))
                    .append("-")
                    .append(rawDate.substring(5,7))
                    .append("-")
                    .append(rawDate.substring(0,4)).toString();
        } else {
            return rawDate;
        }
    }

    /**
     * Overridable hook for the sort direction that createQuery uses; the base class returns
     * ascending.
     */
    protected int getDateQueryOrder() {
        return QueryOrder.ASCENDING;
    }

}
