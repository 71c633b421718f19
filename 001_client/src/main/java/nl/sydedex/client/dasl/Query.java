package nl.sydedex.client.dasl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This object represents a DASL based query. This query is constructed from 
 * various parts, e.g: properties to search on, the scope of the search etc.
 * The Query object is converted into a Dasl string using the DaslGenerator 
 * class.
 * 
 */
public class Query extends QueryElement {
    
    /**
     * This list holds all namespaces for this query.
     */
    protected List<NameSpace> nameSpaces = new ArrayList<NameSpace>(); 
    
    /**
     * The properties the query should retrieve from the documents.
     */
    protected List<QueryProperty> queryProperties;
    
    /**
     * The scope(s) of the query.
     */
    protected List<QueryScope> scopes;
    
    /**
     * The expressions for the query.
     */
    protected List<QueryExpression> expressions;
    
    /**
     * The properties to order the results on
     */
    protected List<QueryOrder> orderElements;
    
    /**
     * The element that represents the limit of the query.
     */    
    protected QueryLimit limitElement;
    
    /**
     * map of search-parameters contained in the original request's query-string
     * 
     */
    protected Map queryParameters;
    
    /**
     * Constructor
     */
    public Query() {
        // DAV: is registered under two prefixes. DaslBasicGenerator.defineNameSpaces walks this
        // list in order and keeps the last prefix per URL, so "d", not "dav", prefixes DAV tags.
        nameSpaces.add(new NameSpace("dav", NameSpace.NS_DAV));
        nameSpaces.add(new NameSpace("d", NameSpace.NS_DAV));
        // The clear methods allocate the lists, so they must run before any add call; without them
        // the add methods would throw NullPointerException.
        clearQueryProperties();
        clearScopes();
        clearExpressions();
        clearOrderElements();
    }

    /**
     * Add a namespace to the query.
     * 
     * @param nameSpaceId The name space id to be used throughout this query for this
     * namespace.
     * @param nameSpaceUrl The name space url.
     */
    public void addNameSpace(String nameSpaceId, String nameSpaceUrl) {
        // Appends without a duplicate check. A second id for an already known URL takes over as
        // that URL's tag prefix in DaslBasicGenerator.
        nameSpaces.add(new NameSpace(nameSpaceId, nameSpaceUrl));
    }
    
    /**
     * Add a document property to the query. The properties that are added here
     * are the properties that are to be returned in the result set.
     * 
     * @param nsId The namespace id of the property. This MUST be one of the 
     * namespaces already added using addNameSpace(String,String) as this will
     * be used as the prefix of the property.
     * @param name The name of the property to be added. This MUST be in the 
     * namespace supplied in nsId. 
     */
    public void addProperty(String nsId, String name) {
        // TODO: add a check for the nsId?
        queryProperties.add(new QueryProperty(nsId, name));
    }    
    
    /**
     * Add a document property to the query. The properties that are added here
     * are the properties that are to be returned in the result set.
     * 
     * @param property {@link QueryProperty} to be added.
     */
    public void addProperty(QueryProperty property) {
        // Properties keep insertion order and duplicates are allowed.
        queryProperties.add(property);
    }

    /**
     * Add an order element to the query. The orders are respected in the order
     * they are added to the query.
     * 
     * @param orderElement The element to order by
     */
    public void addOrder(QueryOrder orderElement) {
        // List order is sort precedence: the first order element added sorts first.
        orderElements.add(orderElement);
    }

    /**
     * Add a scope element to the query.
     * 
     * @param scope
     */
    public void addScope(QueryScope scope) {
        scopes.add(scope);
    }

    /**
     * Add an expression to the query.
     * 
     * @param expression
     */
    public void addExpression(QueryExpression expression) {
        expressions.add(expression);
    }
    
    /**
     * Get the namespaces of this query.
     * 
     * @return
     */
    public List<NameSpace> getNameSpaces() {
        // Returns the live list; changes made through it alter this query.
        return nameSpaces;
    }
    
    /**
     * This method creates a query object based on some criteria.
     * 
     * @throws QueryException
     */
    public void construct() throws QueryException {
        throw new QueryException("construct() not implemented");
    }

    /**
     * This class represents a namespace for all elements within a query. All
     * namespaces in a query have an id and a url. The id is the id of the 
     * namespace and is used as the prefix in the DASL.
     */
    public class NameSpace { 
        
        /**
         * These strings are compared exactly with the URLs in DaslBasicGenerator, so both sets
         * must stay identical.
         */
        public static final String NS_SLIDE = "http://jakarta.apache.org/slide/";
        public static final String NS_DAV = "DAV:";
        public static final String NS_HIPPO = "http://sydedex.nl/cms/1.0";
        
        private String  identifier;
        private String  uri;
        
        /**
         * Neither value is checked. The uri must equal one of the NS_ constants exactly for
         * DaslBasicGenerator to use the id as a tag prefix.
         */
        public NameSpace(String id, String uri) {
            this.identifier = id;            
            this.uri = uri;
        }

        /**
         * Get the identifier of the namespace. This id is being used as a prefix.
         * 
         *  @return The id
         */
        public String getId() {
            return identifier;
        }

        /**
         * Get the uri of the namespace.
         * 
         * @return The uri of the namespace.
         */
        public String getUri() {
            return uri;
        }
    }    

    /**
     * Get the properties to return for the query.
     * 
     * @return List of the properties to return.
     */
    public List<QueryProperty> getQueryProperties() {
        return queryProperties;
    }
    
    /**
     * Get the list of defined scopes for this query.
     * 
     * @return List of scopes in the query
     */
    public List<QueryScope>  getScopes() {
        return scopes;
    }
    
    /**
     * Get the limit of this query.
     * 
     * @return QueryLimit defining the range result set of a query
     */
    public QueryLimit getLimit() {
        return limitElement;
    }
    
    /**
     * Set the limit of this query.
     * 
     * @param limitElement The limit for the query
     */
    public void setLimit(QueryLimit limitElement) throws QueryException {
        // Stored as given; null leaves getLimit returning null. PageQuery overrides this to forbid
        // the call.
        this.limitElement = limitElement;
    }
    
    /**
     * 
     * Get the column(s) to be sorted on
     * 
     * @return Column name(s) to be sorted on
     */
    public List<QueryOrder> getOrderElements() {
        return orderElements;
    }    
    
    /**
     * Get all the expressions for this query.
     * 
     * @return All the query expressions in this query.
     */
    public List<QueryExpression> getExpressions() {
        return expressions;
    }

    /**
     * Clear all expressions in the query.
     */
    public void clearExpressions() {
        // Replaces the list rather than emptying it. A list obtained earlier from getExpressions
        // keeps its old contents and is no longer attached to this query.
        expressions = new ArrayList<QueryExpression>();
    }

    /**
     * Clear all scopes from this query.
     */
    public void clearScopes() {
        scopes = new ArrayList<QueryScope>();
    }
    
    /**
     * Clear all Query Properties.
     */
    public void clearQueryProperties() {
        queryProperties = new ArrayList<QueryProperty>();
    }

    /**
     * Clear all Order elements from this Query
     */
    public void clearOrderElements() {
        orderElements = new ArrayList<QueryOrder>();
    }

    /**
     * provides a map of parameters contained in the original request to be used
     * in any search-query params is a mapping between paramName and paramValue
     * 
     * @param queryParameters
     *            the map of search-parameters
     */
    public void setParameters(Map queryParameters) {
        // Keeps a reference to the caller's map, not a copy.
        this.queryParameters = queryParameters;
    }
}
