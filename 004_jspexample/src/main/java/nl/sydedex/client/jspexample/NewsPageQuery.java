package nl.sydedex.client.jspexample;

import javax.servlet.ServletRequest;

import nl.sydedex.client.dasl.QueryCompoundExpression;
import nl.sydedex.client.dasl.QueryException;
import nl.sydedex.client.dasl.QueryExpression;
import nl.sydedex.client.dasl.QueryOrder;
import nl.sydedex.client.dasl.QueryProperty;
import nl.sydedex.client.dasl.QueryScope;
import nl.sydedex.client.dasl.ext.PageQuery;

/**
 * The news items below the paging tag's location, newest first, a page at a time. The page
 * number, 1 for the first page, is read from the request parameter "page".
 */
public class NewsPageQuery extends PageQuery {

    private static final int PAGE_LENGTH = 2;

    public NewsPageQuery() throws QueryException {
        super(PAGE_LENGTH, 0);
        addProperty("h", "type");
        addProperty("h", "date");
        addScope(new QueryScope(null, "infinity"));

        QueryCompoundExpression and = (QueryCompoundExpression) QueryExpression.getQueryExpression(QueryExpression.AND_EXPRESSION);
        and.addExpression(QueryExpression.getQueryExpression(QueryExpression.NOT_IS_COLLECTION_EXPRESSION, null, null));
        and.addExpression(QueryExpression.getQueryExpression(QueryExpression.EQ_EXPRESSION, new QueryProperty("h", "type"), "news"));
        addExpression(and);

        addOrder(new QueryOrder(new QueryProperty("h", "date"), QueryOrder.DESCENDING));
    }

    /**
     * PagingTag hands the request over before the DASL is generated, so the offset is set here.
     */
    public void setRequest(ServletRequest request) {
        super.setRequest(request);
        setPage(getCurrentPage() - 1);
    }

    public int getCurrentPage() {
        if (pageLength == NO_PAGING) {
            return 0;
        }
        String page = request == null ? null : request.getParameter("page");
        return page == null ? 1 : Integer.parseInt(page);
    }
}
