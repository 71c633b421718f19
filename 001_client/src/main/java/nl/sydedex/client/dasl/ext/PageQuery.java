package nl.sydedex.client.dasl.ext;

import javax.servlet.ServletRequest;

import nl.sydedex.client.dasl.Query;
import nl.sydedex.client.dasl.QueryException;
import nl.sydedex.client.dasl.QueryLimit;

/**
 * A query whose limit comes from the page length and result offset rather than from setLimit.
 */
public abstract class PageQuery extends Query {

    protected static final int DEFAULT_PAGELENGTH = 10;
    protected static final int NO_PAGING = 0;
    protected int pageLength = DEFAULT_PAGELENGTH;
    protected int resultOffset = 0;

    protected ServletRequest request;

    /**
     * Constructor
     */
    public PageQuery() {
        // initialize default
        pageLength = NO_PAGING;

        // add default namespaces and properties
        addNameSpace("s", NameSpace.NS_SLIDE);

        addNameSpace("h", NameSpace.NS_HIPPO);

        // nrHits lives in the Slide namespace and relies on the "s" prefix registered above.
        addProperty("s", "nrHits");
    }

    /**
     * this version allows you to provide a pagelength and start-offset
     * 
     * @param pageLength
     * @param resultOffset
     */
    public PageQuery(int pageLength, int resultOffset) {
        // Runs the default constructor first for namespaces and nrHits, then replaces the paging
        // values. A pageLength of 0 still means no limit.
        this();
        // override defaults
        this.pageLength = pageLength;
        this.resultOffset = resultOffset;
    }

    /**
     * calculates and returns the current page of this query returns 0 if no
     * paging is used (pageLength=0)
     */
    public abstract int getCurrentPage();

    /**
     * Sets the servlet request that is used to determine the current page
     * 
     * @param request
     */
    public void setRequest(ServletRequest request) {
        this.request = request;
    }

    /**
     * setPageLength
     * 
     * @param pageLength
     */
    public void setPageLength(int pageLength) {
        this.pageLength = pageLength;
    }

    public int getPageLength() {
        return pageLength;
    }

    /**
     * this changes the page. to be precise: sets the resultOffset
     * 
     * @param page
     */
    public void setPage(int page) {
        // The offset is page times length, e.g. page 3 at length 10 gives 30. It is not recomputed
        // when the length changes later, so call this after setPageLength.
        resultOffset = page * pageLength;
    }

    /**
     * Override the setLimit method so that it cannot be used (will throw an
     * exception).
     * 
     * @param limit
     * @throws QueryException
     */
    @Override
    public final void setLimit(QueryLimit limit) throws QueryException {
        // Final so that subclasses cannot reopen it; the limit comes only from getLimit below.
        throw new QueryException("setLimit() not allowed. The <DAV:LIMIT> tag is set by the PagingQuery");
    }

    @Override
    public QueryLimit getLimit() {
        // Builds a new QueryLimit on every call. A pageLength of 0 means no paging, so null is
        // returned.
        if (pageLength != NO_PAGING) {
            QueryLimit ql = new QueryLimit();
            ql.setNresults(Integer.toString(pageLength));
            ql.setOffset(Integer.toString(resultOffset));
            return ql;
        }
        return null;
    }

}
